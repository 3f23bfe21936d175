package com.mivorio.dev236164.app241598;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The playlist manager's jobs, run as Android runs the IntentService. The EXPAND intent carries
 * the placeholder arrays, whose feed row is http://localhost:8000/feed.xml; those tests serve it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Action, broadcast and extra names are built from these prefixes plus a suffix such as LOAD,
     * PLAYLIST_SAVED or FILENAME. The extra prefix has no Radio135428 segment, unlike the other
     * two.
     */
    private static final String ACTION = "com.mivorio.dev236164.app241598.Radio135428.PlaylistManager.action.";
    private static final String BROADCAST = "com.mivorio.dev236164.app241598.Radio135428.PlaylistManager.broadcast.";
    private static final String EXTRA = "com.mivorio.dev236164.app241598.PlaylistManager.extra.";
    /**
     * This id is also the asset folder. MetadataTaskTest opens a file under it, and the expansion
     * test expects the expanded playlist's folder to equal it.
     */
    private static final String ID = "Radio135428/radio_playlist_241598_236164_135428";
    private static final String FILENAME = "Radio135428_playlist.json";
    /**
     * The feed has three items: one with an absolute enclosure, one with a relative enclosure, and
     * one with none. The first item's title and description use named entities (eacute, hellip,
     * ndash) to check HTML decoding. The CDATA description must come through as literal markup,
     * the relative enclosure must be resolved against the feed URL, and the item without audio
     * must be dropped.
     */
    private static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>Cast</title>"
            + "<item><title>Caf&eacute; &amp; talk&hellip;</title><description>First &ndash; one</description>"
            + "<enclosure url=\"http://localhost:8000/one.mp3\" type=\"audio/mpeg\"/></item>"
            + "<item><title>Second</title><description><![CDATA[<p>Two</p>]]></description>"
            + "<enclosure url=\"two.mp3\" type=\"audio/mpeg\"/></item>"
            + "<item><title>No audio</title></item></channel></rss>";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates the service with the intent, as Android would, then handles the intent on the
     * calling thread rather than on the IntentService worker.
     */
    private Radio135428_PlaylistManager run(Intent intent) {
        Radio135428_PlaylistManager manager = Robolectric.buildService(Radio135428_PlaylistManager.class, intent).create().get();
        manager.onHandleIntent(intent);
        return manager;
    }

    private Intent intent(String action, String filename) {
        return new Intent(ACTION + action, null, app, Radio135428_PlaylistManager.class)
                .putExtra(EXTRA + "FILENAME", filename);
    }

    private Intent load(String filename) {
        // The maximum age is one day: 24 × 3600 × 1000 = 86,400,000 ms. A file modified longer ago
        // than that is reported as STALE.
        return intent("LOAD", filename).putExtra(EXTRA + "MAX_AGE_MILLISECS", 86400000L);
    }

    /**
     * Sets the current playlist to a bare one built from ID before expanding. The resource arrays
     * list the tracks, and one of them is the feed row. SAVE_AFTER_EXPANDING makes the job also
     * write the file and send PLAYLIST_SAVED after PLAYLIST_EXPANDED.
     */
    private Intent expand() {
        Radio135428_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(app).setId(ID).build());
        return intent("EXPAND", FILENAME)
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Radio135428_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Radio135428_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Radio135428_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Radio135428_track_types)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    /**
     * Broadcasts pile up in the test's application across runs, so the last one belongs to the job
     * that just ran.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void savesThePlaylistAndLoadsItBackWhileFresh() {
        // Two rows, a live stream and a bundled asset, so the reload can be checked for both track
        // types.
        Playlist playlist = new PlaylistExpander(ID, "Stations").setLists(
                new String[] {"http://localhost:8000/stream", "placeholder.wav"},
                new String[] {"Live", "Bundled"}, new String[] {"a stream", "a file"},
                new String[] {"STREAM", "ASSET"}).build();
        // Uses a mode and index other than the defaults, so the save and load round trip has
        // something to preserve.
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        playlist.setCurrentIndex(1);
        Radio135428_PlaylistManager.setCurrentPlaylist(playlist);

        run(intent("SAVE", FILENAME));
        assertEquals(BROADCAST + "PLAYLIST_SAVED", lastBroadcast().getAction());
        assertTrue(app.getFileStreamPath(FILENAME).isFile());

        // Clearing the current playlist ensures that what follows was read from the file by LOAD.
        Radio135428_PlaylistManager.setCurrentPlaylist(null);
        run(load(FILENAME));
        assertEquals(BROADCAST + "PLAYLIST_LOADED", lastBroadcast().getAction());
        // The status is FRESH because the file was written moments earlier, well inside the
        // one-day maximum age.
        assertEquals(PlaylistStatus.FRESH, Radio135428_PlaylistManager.readStatus(app));
        Playlist loaded = Radio135428_PlaylistManager.getCurrentPlaylist();
        // LOAD builds a new instance. isSamePlaylist compares by id, so it still matches the saved
        // playlist.
        assertNotSame(playlist, loaded);
        assertTrue(loaded.isSamePlaylist(playlist));
        assertEquals("Stations", loaded.getTitle());
        assertEquals(2, loaded.size());
        assertEquals(1, loaded.getCurrentIndex());
        assertEquals(PlaylistMode.SHUFFLE, loaded.getPlaylistMode());
        assertEquals("Bundled", loaded.getCurrentItem().getTitle());
        assertTrue(loaded.getCurrentItem().isAsset());
        assertTrue(loaded.getItem(0).getTrackType().isLiveStream());
    }

    @Test
    public void staleMissingOrBrokenFilesAreNotLoaded() throws Exception {
        Radio135428_PlaylistManager.setCurrentPlaylist(null);
        new PlaylistStore(new PlaylistExpander(app).setId(ID).build()).write(app, FILENAME);
        // Backdates the file by 25 × 3600 × 1000 = 90,000,000 ms, one hour past the 86,400,000 ms
        // maximum, so LOAD reports STALE.
        assertTrue(app.getFileStreamPath(FILENAME).setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L));
        run(load(FILENAME));
        assertEquals(BROADCAST + "PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
        assertEquals("STALE", lastBroadcast().getStringExtra(EXTRA + "STATUS"));

        run(load("missing.json"));
        assertEquals(BROADCAST + "PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
        assertEquals("NOT_FOUND", lastBroadcast().getStringExtra(EXTRA + "STATUS"));

        // The JSON is cut off inside the items array, so parsing fails. The status becomes
        // ERROR_LOADING and the current playlist stays null.
        FileOutputStream out = app.openFileOutput("broken.json", 0);
        out.write("{\"items\": [".getBytes("UTF-8"));
        out.close();
        run(load("broken.json"));
        assertEquals("ERROR_LOADING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
        assertNull(Radio135428_PlaylistManager.getCurrentPlaylist());
    }

    @Test
    public void expandsFeedRowsIntoTheirEpisodesAndSaves() throws Exception {
        // Binds the fixed port 8000 because the feed row in the resource arrays points there.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
        server.createContext("/feed.xml", exchange -> {
            byte[] body = FEED.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/rss+xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The feed is fetched while the expansion runs, so the server can stop as soon as run
            // returns.
            run(expand());
        } finally {
            server.stop(0);
        }
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The second-to-last broadcast is PLAYLIST_EXPANDED and the last is PLAYLIST_SAVED, which
        // checks that the save happens after the expansion.
        assertEquals(BROADCAST + "PLAYLIST_EXPANDED", sent.get(sent.size() - 2).getAction());
        assertEquals(BROADCAST + "PLAYLIST_SAVED", sent.get(sent.size() - 1).getAction());
        assertEquals(PlaylistStatus.SAVED, Radio135428_PlaylistManager.readStatus(app));
        assertTrue(app.getFileStreamPath(FILENAME).isFile());

        Playlist expanded = Radio135428_PlaylistManager.getCurrentPlaylist();
        assertEquals(ID, expanded.getFolder());
        // Five rows result: the three non-feed rows from the arrays plus the two feed items that
        // have enclosures. The feed row itself does not appear, and the item without audio is
        // skipped.
        assertEquals(5, expanded.size());
        assertEquals(TrackType.STREAM, expanded.getItem(0).getTrackType());
        assertEquals(TrackType.FILE, expanded.getItem(1).getTrackType());
        assertEquals(TrackType.ASSET, expanded.getItem(2).getTrackType());
        assertEquals("Caf\u00e9 & talk\u2026", expanded.getItem(3).getTitle());
        assertEquals("First \u2013 one", expanded.getItem(3).getDescription());
        assertEquals("http://localhost:8000/one.mp3", expanded.getItem(3).getUri());
        // A feed episode is marked as cacheable.
        assertTrue(expanded.getItem(3).isCacheable());
        assertEquals("<p>Two</p>", expanded.getItem(4).getDescription());
        // The relative enclosure "two.mp3" is resolved against the feed's own URL.
        assertEquals("http://localhost:8000/two.mp3", expanded.getItem(4).getUri());
    }

    @Test
    public void cancelStopsARunningExpansionAndLaterLoads() throws Exception {
        // requested is counted down once part of the feed has been sent, proving the expansion is
        // mid-read. release lets the server finish the body only after the cancel has been issued.
        final CountDownLatch requested = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
        server.createContext("/feed.xml", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            OutputStream body = exchange.getResponseBody();
            // Sends only the first 80 characters and flushes, so the reader sees incomplete XML
            // and waits for more.
            body.write(FEED.substring(0, 80).getBytes("UTF-8"));
            body.flush();
            requested.countDown();
            try {
                release.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            body.write(FEED.substring(80).getBytes("UTF-8"));
            exchange.close();
        });
        server.start();
        try {
            final Intent intent = expand();
            final Radio135428_PlaylistManager manager = Robolectric.buildService(Radio135428_PlaylistManager.class, intent).create().get();
            // Runs the job on its own thread, as the IntentService worker would, leaving the test
            // thread free to send CANCEL while the job is blocked.
            Thread worker = new Thread(() -> manager.onHandleIntent(intent));
            worker.start();
            assertTrue(requested.await(10, TimeUnit.SECONDS));
            assertTrue(Radio135428_PlaylistManager.isExpanding(app));
            assertTrue(Radio135428_PlaylistManager.isLoadingOrExpanding(app));
            assertTrue(Radio135428_PlaylistManager.isSavingOrExpanding(app));

            // Calls onStartCommand directly, so the cancel reaches the manager while
            // onHandleIntent is still busy on the worker thread.
            manager.onStartCommand(intent("CANCEL", null), 0, 2);
            release.countDown();
            // The join is bounded, so a job that ignores the cancel fails the assertion below
            // instead of hanging the test.
            worker.join(10000);
            assertFalse(worker.isAlive());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(BROADCAST + "ERROR", lastBroadcast().getAction());
            assertEquals("CANCELLED_EXPANDING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
            assertFalse(Radio135428_PlaylistManager.isLoadingOrExpanding(app));
            // A cancelled expansion must not save, so no playlist file exists afterwards.
            assertFalse(app.getFileStreamPath(FILENAME).exists());

            // The next LOAD on the same manager is also reported as cancelled, with status
            // CANCELLED_LOADING.
            manager.onHandleIntent(load(FILENAME));
            assertEquals(PlaylistStatus.CANCELLED_LOADING, Radio135428_PlaylistManager.readStatus(app));

            // A cancel that comes before any expansion is reported once, as a cancel.
            Radio135428_PlaylistManager idle = Robolectric.buildService(Radio135428_PlaylistManager.class).create().get();
            // A fresh manager receives CANCEL before any job has run. The following EXPAND is then
            // reported as CANCELLED_EXPANDING with exactly one new broadcast.
            idle.onStartCommand(intent("CANCEL", null), 0, 1);
            int sent = shadowOf(app).getBroadcastIntents().size();
            idle.onHandleIntent(expand());
            assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Radio135428_PlaylistManager.readStatus(app));
            assertEquals(sent + 1, shadowOf(app).getBroadcastIntents().size());
        } finally {
            // Releases the latch again in case an assertion failed before the earlier countDown,
            // so the handler thread is not left waiting out its 20 seconds.
            release.countDown();
            server.stop(0);
        }
    }
}
