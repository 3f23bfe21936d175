/*
 * Robolectric tests of the audio cache against a local HTTP server with three paths: a complete
 * 20000-byte MP3, a short HTML page, and a body that stalls after its first part until the test
 * releases it. runStartedServices takes each queued start intent, calls the matching service's
 * onHandleIntent on the test thread and then idles the main looper. The tests cover a full
 * download with the cache map saved and loaded back, cancelling a running download, deleting a
 * cached file and three downloads that end in error.
 */
package com.mivorio.dev236164.app241598;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix of every action and extra name the tests build.
     */
    private static final String P = "com.mivorio.dev236164.app241598.";
    /**
     * Shared by all tests and refilled in setUp with each index cast to a byte, so the content
     * repeats every 256 bytes.
     */
    static final byte[] BODY = new byte[20000];

    private Application app;
    private HttpServer server;
    private String base;
    /**
     * Holds the slow handler after its first chunk; tearDown counts it down so that a handler
     * still waiting lets the server stop.
     */
    final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (int i = 0; i < BODY.length; i++) {
            BODY[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/track.mp3", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, BODY.length);
            exchange.getResponseBody().write(BODY);
            exchange.close();
        });
        server.createContext("/page.mp3", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("<p/>\n".getBytes());
            exchange.close();
        });
        // Sends part of the body, then waits for the test before sending the rest.
        server.createContext("/slow.mp3", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
            // Announces four copies of BODY, 80000 bytes, but sends only one before waiting, so
            // the client sees a download that is under way and not complete.
            exchange.sendResponseHeaders(200, BODY.length * 4);
            OutputStream out = exchange.getResponseBody();
            try {
                out.write(BODY);
                out.flush();
                // Waits up to 10 seconds; once released it sends the remaining three copies, and a
                // write to a client that has gone away ends in the catch.
                release.await(10, TimeUnit.SECONDS);
                for (int i = 0; i < 3; i++) {
                    out.write(BODY);
                }
            } catch (IOException | InterruptedException e) {
                // The client went away.
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        release.countDown();
        server.stop(0);
    }

    /** Runs the IntentServices the app started, as Android would, and delivers their broadcasts. */
    static void runStartedServices(Application app) {
        Intent intent;
        // Loops until the queue is empty, so a service started while another one is handled is
        // also run.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.equals(FileDownloader.class.getName())) {
                Robolectric.buildService(FileDownloader.class, intent).get().onHandleIntent(intent);
            } else if (name.equals(AudioCacheSaver.class.getName())) {
                Robolectric.buildService(AudioCacheSaver.class, intent).get().onHandleIntent(intent);
            } else {
                // Any class other than the two above is taken to be AudioCacheLoader.
                Robolectric.buildService(AudioCacheLoader.class, intent).get().onHandleIntent(intent);
            }
            // Delivers broadcasts and posted work before the next service runs, since later steps
            // read the state they set.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns the named extra of each broadcast with that action, in the order the broadcasts were
     * sent.
     */
    private List<String> broadcasts(String action, String extra) {
        List<String> values = new ArrayList<String>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                values.add(i.getStringExtra(P + "extra." + extra));
            }
        }
        return values;
    }

    private static Intent action(String action, String uri) {
        Intent intent = new Intent(P + "AudioCache.action." + action);
        intent.putExtra(P + "extra.FROM_URI", uri);
        return intent;
    }

    private static byte[] read(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        byte[] data = new byte[(int) file.length()];
        int done = 0;
        // read may return fewer bytes than asked for, so it is repeated until the whole file is
        // in.
        while (done < data.length) {
            done += in.read(data, done, data.length - done);
        }
        in.close();
        return data;
    }

    @Test
    public void downloadLandsInCacheAndTheMapIsSavedAndLoadedBack() throws IOException {
        String uri = base + "/track.mp3";
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        AudioCacheService service = controller.get();
        // Naming the map file here is what lets onDestroy save it under the same name later.
        service.queueLoad("test_cache.dat");
        runStartedServices(app);

        // Called directly with the DOWNLOAD intent; the work it queues runs on the next line.
        service.onStartCommand(action("DOWNLOAD", uri), 0, 1);
        runStartedServices(app);

        String path = service.getFilePath(uri);
        assertTrue(path.startsWith(service.getCacheDirPath() + "/") && path.endsWith(".mp3"));
        assertArrayEquals(BODY, read(new File(path)));
        assertFalse(new File(service.getPartialPath(uri)).exists());
        assertTrue(service.hasFile(uri));
        assertEquals(CacheState.DOWNLOADED, service.getStatus(uri));
        assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED"), broadcasts(P + "AudioCache.broadcast.STATUS_CHANGE", "STATUS"));
        assertEquals(List.of(path), broadcasts(P + "AudioCache.broadcast.DOWNLOADED", "TO_PATH"));

        // onDestroy saves the loaded file; a new service loads it back.
        controller.destroy();
        // Runs the saving work that destroy queued, which reports the file name in a SAVED
        // broadcast.
        runStartedServices(app);
        assertEquals(List.of("test_cache.dat"), broadcasts(P + "AudioCacheSaver.broadcast.SAVED", "FILENAME"));
        AudioCacheService reloaded = Robolectric.buildService(AudioCacheService.class).create().get();
        reloaded.queueLoad("test_cache.dat");
        runStartedServices(app);
        assertTrue(reloaded.hasFile(uri));
        assertEquals(path, reloaded.getFilePath(uri));
        assertEquals(CacheState.DOWNLOADED, reloaded.getStatus(uri));

        // The file is there, so a second download request reports it without fetching.
        assertTrue(reloaded.download(uri, false, true));
        assertEquals(List.of(path), broadcasts(P + "AudioCache.broadcast.ALREADY_IN_CACHE", "TO_PATH"));
        // Reporting the cached file leaves the entry READY, not DOWNLOADED.
        assertEquals(CacheState.READY, reloaded.getStatus(uri));
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        String uri = base + "/slow.mp3";
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        assertTrue(service.download(uri, false, false));
        // Taken off the queue by hand, because this download has to run on its own thread while
        // the test thread cancels it.
        Intent start = shadowOf(app).getNextStartedService();
        final FileDownloader downloader = Robolectric.buildService(FileDownloader.class, start).create().get();
        Thread worker = new Thread(() -> downloader.onHandleIntent(start));
        worker.start();
        // Polls up to 500 times at 10 ms each, idling the main looper every turn so that status
        // changes reach the service.
        for (int i = 0; i < 500 && service.getStatus(uri) != CacheState.DOWNLOADING; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(CacheState.DOWNLOADING, service.getStatus(uri));

        service.cancelDownload(uri);
        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals(P + "FileDownloader.action.CANCEL", cancel.getAction());
        // Delivered through onStartCommand while the worker is still inside onHandleIntent; the
        // test expects this to stop the transfer rather than wait behind it.
        downloader.onStartCommand(cancel, 0, 2);
        // Lets the server's handler finish, so neither side stays blocked.
        release.countDown();
        worker.join(10000);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(CacheState.CANCELLED, service.getStatus(uri));
        // A cancelled download leaves neither the partial file nor the final file.
        assertFalse(new File(service.getPartialPath(uri)).exists());
        assertFalse(new File(service.getFilePath(uri)).exists());
        assertFalse(service.hasFile(uri));
    }

    @Test
    public void deleteRemovesTheFileAndUncachesItsEntry() throws IOException {
        String uri = base + "/track.mp3";
        // Runs every AsyncTask inline on the thread that executes it, so any work the service
        // hands to one is finished when onStartCommand returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        // The file and its cache entry are set up directly instead of through a download.
        File file = new File(service.generatePath(uri));
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        service.setPath(uri, file.getPath());
        service.setCached(uri, true);

        service.onStartCommand(action("DELETE", uri), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(file.exists());
        assertFalse(service.hasFile(uri));
        assertEquals(CacheState.READY, service.getStatus(uri));
        assertEquals(List.of(uri), broadcasts(P + "AudioCache.broadcast.DELETED", "FROM_URI"));
        // Nothing cached is left to delete.
        assertFalse(service.deleteCache(uri));
    }

    @Test
    public void missingFileUnreachableServerAndHtmlPageEndInError() throws IOException {
        // Bound only to learn a free port and then closed, so the URL built on that port refuses
        // connections.
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        String unreachable = "http://127.0.0.1:" + closed.getLocalPort() + "/track.mp3";
        closed.close();
        // /missing.mp3 matches no context, so the server answers 404; /page.mp3 answers 200 with
        // an HTML content type.
        String[] uris = { base + "/missing.mp3", unreachable, base + "/page.mp3" };
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        for (String uri : uris) {
            service.onStartCommand(action("DOWNLOAD", uri), 0, 1);
            runStartedServices(app);
            assertEquals(uri, CacheState.ERROR, service.getStatus(uri));
            assertFalse(uri, new File(service.getFilePath(uri)).exists());
            assertFalse(uri, service.hasFile(uri));
        }
        List<String> messages = broadcasts(P + "AudioCache.broadcast.ERROR", "FILE");
        assertEquals(3, messages.size());
        // The messages come in the order of uris, so index 0 is the 404 and index 2 is the HTML
        // page.
        assertTrue(messages.get(0), messages.get(0).startsWith("HTTP 404"));
        assertTrue(messages.get(2), messages.get(2).contains("text/html"));
    }
}
