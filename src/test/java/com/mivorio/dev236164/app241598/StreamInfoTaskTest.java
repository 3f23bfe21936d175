/*
 * Tests StreamInfoTask against a local HTTP server whose handler records the requested path and
 * User-Agent, can block on a latch before answering, and returns whatever page the test has set.
 * Callbacks are appended to calls and infos in the order they arrive on the main looper, so one
 * list records the whole sequence of ready and error events. One test checks the parsed fields of
 * a status page. The other checks the error codes and empty info for a bad page and a closed port,
 * and that a task cancelled during its request delivers nothing.
 */
package com.mivorio.dev236164.app241598;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class StreamInfoTaskTest {
    private HttpServer server;
    /**
     * Written on the test thread and read on the server's thread, hence volatile; it must be set
     * before each fetch so the handler has a body to send.
     */
    private volatile String page;
    private volatile String requested;
    /**
     * While null, the handler answers at once; once set, it holds the response until counted down
     * or ten seconds pass.
     */
    private volatile CountDownLatch hold;
    private final CountDownLatch entered = new CountDownLatch(1);
    private final List<String> calls = new ArrayList<String>();
    private final List<StreamInfo2> infos = new ArrayList<StreamInfo2>();

    /**
     * Records each call as a string such as "error -3 <url>", so ordering across both callback
     * methods is checked with one list.
     */
    private final LoadCallback callback = new LoadCallback() {
        @Override
        public void onStreamReady(StreamInfo2 info) {
            calls.add("ready");
            infos.add(info);
        }

        @Override
        public void onError(String url, int code) {
            calls.add("error " + code + " " + url);
        }
    };

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requested = exchange.getRequestURI().getPath() + " "
                        + exchange.getRequestHeaders().getFirst("User-Agent");
                entered.countDown();
                try {
                    if (hold != null) {
                        hold.await(10, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and still answers, so the client is not left
                    // waiting.
                    Thread.currentThread().interrupt();
                }
                byte[] body = page.getBytes("UTF-8");
                // Sends the exact byte length of the UTF-8 body.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String streamUrl() {
        // The task still requests /7.html on the same host and port for this ;stream.mp3 URL, as
        // the first test checks.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
    }

    private void fetch(String url) throws Exception {
        // get waits up to 20 seconds for the background work; idling the main looper afterwards
        // delivers the callback.
        new StreamInfoTask(callback).execute(url).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void parsesTheStatusPageOnTheStreamsHostAndPort() throws Exception {
        // The body holds seven comma-separated fields: current listeners 12, status 1, peak 40,
        // max 100, unique 10, bitrate 128, then the song title. The title keeps its own comma, so
        // everything after the sixth comma counts as the title.
        page = "<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head>"
                + "<body>12,1,40,100,10,128,Artist - Song, Live</body></html>";
        fetch(streamUrl());

        // The request goes to /7.html and carries a User-Agent that starts with Mozilla.
        assertTrue(requested, requested.startsWith("/7.html Mozilla"));
        assertEquals("[ready]", calls.toString());
        StreamInfo2 info = infos.get(0);
        assertEquals(12, info.getCurrentListeners());
        assertEquals(1, info.getStatus());
        assertEquals(40, info.getPeakListeners());
        assertEquals(100, info.getMaxListeners());
        assertEquals(10, info.getUniqueListeners());
        assertEquals(128, info.getBitrate());
        assertEquals("Artist - Song, Live", info.getSongTitle());
    }

    @Test
    public void failuresReportTheUrlThenDeliverEmptyInfoAndCancelDeliversNothing() throws Exception {
        // A page that is not a status page.
        page = "<html><body>Not found, sorry</body></html>";
        String url = streamUrl();
        fetch(url);
        // A failure still delivers ready, after the error, with the one shared StreamInfo2.empty()
        // instance.
        assertSame(StreamInfo2.empty(), infos.get(0));

        // No server on the port.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        String gone = "http://127.0.0.1:" + closed.getLocalPort() + "/stream";
        closed.close();
        fetch(gone);
        // An unparseable page reports -3 with the stream URL as given; a refused connection
        // reports -1; each error is followed by ready.
        assertEquals("[error -3 " + url + ", ready, error -1 " + gone + ", ready]", calls.toString());
        assertSame(StreamInfo2.empty(), infos.get(1));

        // Cancelled while the server is still answering.
        page = "1,1,1,1,1,1,x";
        // Keeps the server from answering until after the task is cancelled.
        hold = new CountDownLatch(1);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Runs the background work on a real thread, so cancel can happen while the request is in
        // flight.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        StreamInfoTask task = new StreamInfoTask(callback);
        task.execute(url);
        assertTrue(entered.await(10, TimeUnit.SECONDS));
        task.cancel(true);
        // Releases the server so the background work can finish and the executor can terminate.
        hold.countDown();
        executor.shutdown();
        assertTrue(executor.awaitTermination(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        // The list still holds only the four entries from the earlier fetches, so the cancelled
        // task reported neither ready nor error.
        assertEquals(4, calls.size());
    }
}
