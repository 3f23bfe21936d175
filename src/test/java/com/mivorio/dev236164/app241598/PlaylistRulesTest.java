/*
 * Checks Playlist navigation and identity rules and the feed-expansion helpers without the
 * service. The playlists are built with PlaylistExpander. One test walks the current index through
 * manual and completed moves under each repeat mode and shuffle. The other serves RSS from a local
 * HttpServer on a free port, to show that failing feeds are skipped and that EntityDecodingReader
 * replaces only the named HTML entities it knows.
 */
package com.mivorio.dev236164.app241598;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.StringReader;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistRulesTest {

    /**
     * Each file also serves as its own title and description, and every row is typed "file".
     * Passing no files gives an empty playlist.
     */
    private static Playlist playlist(String id, String... files) {
        String[] types = new String[files.length];
        java.util.Arrays.fill(types, "file");
        return new PlaylistExpander(id, null).setLists(files, files, files, types).build();
    }

    @Test
    public void selectionFollowsModesAndListsCompareById() {
        Playlist list = playlist("a", "u0", "u1", "u2");
        assertEquals(0, list.getCurrentIndex());
        // With the default repeat mode, completing track 0 advances and returns true. At the last
        // index, a completed move returns false and stays at 2, while a manual move wraps to 0.
        assertTrue(list.moveToNext(AdvanceReason.COMPLETED));
        list.setCurrentIndex(2);
        assertFalse(list.moveToNext(AdvanceReason.COMPLETED));
        assertEquals(2, list.getCurrentIndex());
        assertTrue(list.moveToNext(AdvanceReason.MANUAL));
        assertEquals(0, list.getCurrentIndex());
        // Moving back from index 0 wraps to the last index, 2.
        list.moveToPrevious();
        assertEquals(2, list.getCurrentIndex());
        list.setRepeatMode(RepeatMode.ALL_TRACKS);
        list.moveToNext(AdvanceReason.COMPLETED);
        assertEquals(0, list.getCurrentIndex());
        // ONE_TRACK keeps index 0 when a track completes, but a manual move still advances it,
        // from 0 to 1.
        list.setRepeatMode(RepeatMode.ONE_TRACK);
        list.moveToNext(AdvanceReason.COMPLETED);
        assertEquals(0, list.getCurrentIndex());
        list.moveToNext(AdvanceReason.MANUAL);
        assertEquals(1, list.getCurrentIndex());
        list.setPlaylistMode(PlaylistMode.SHUFFLE);
        // In shuffle mode each manual move must land on a different, valid index. Twenty rounds
        // over three rows make a repeated index likely to show up if the rule were broken.
        for (int i = 0; i < 20; i++) {
            int before = list.getCurrentIndex();
            list.moveToNext(AdvanceReason.MANUAL);
            assertNotEquals(before, list.getCurrentIndex());
            assertTrue(list.isValidIndex(list.getCurrentIndex()));
        }
        // Setting index 7 on three rows still leaves a valid current index, while getItem(3)
        // returns null rather than throwing.
        list.setCurrentIndex(7);
        assertTrue(list.isValidIndex(list.getCurrentIndex()));
        assertNull(list.getItem(3));
        // A playlist with no rows has current index -1.
        assertEquals(-1, playlist("e").getCurrentIndex());

        assertEquals(2, list.indexOf(list.getItem(2)));
        assertEquals(-1, list.indexOf(AudioItem.empty()));
        assertEquals(1, list.indexOfUri("u1"));
        assertEquals(-1, list.indexOfUri(null));
        // A playlist with the same id "a" but different rows counts as the same playlist but not
        // as identical.
        Playlist reloaded = playlist("a", "u0");
        assertTrue(list.isSamePlaylist(reloaded));
        assertFalse(list.isIdentical(reloaded));
        assertFalse(list.isSamePlaylist(playlist("b")));
        assertFalse(list.isSamePlaylist(null));

        Context context = RuntimeEnvironment.getApplication();
        // isExpandable expects the types array first. Passing the titles array in its place gives
        // false.
        assertTrue(Playlist.isExpandable(context, R.array.Radio135428_track_types, R.array.Radio135428_track_files));
        assertFalse(Playlist.isExpandable(context, R.array.Radio135428_track_titles, R.array.Radio135428_track_files));
        // No feed server is listening at this point, so building from the resources leaves the
        // three rows that are not the feed row.
        Playlist direct = new PlaylistExpander(context).setResources(context, R.array.Radio135428_track_files,
                R.array.Radio135428_track_titles, R.array.Radio135428_track_descriptions,
                R.array.Radio135428_track_types).build();
        assertEquals(3, direct.size());
    }

    @Test
    public void failingFeedsAreSkippedAndOnlyHtmlEntitiesAreDecoded() throws Exception {
        // Port 0 asks the system for a free port, which is read back below to build the URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only good.xml gets a complete feed. Any other path gets an unclosed feed containing
            // an unknown entity, and missing.xml is also answered with status 404.
            byte[] body = (path.equals("/good.xml")
                    ? "<rss><channel><item><title>A&nbsp;&amp;&#66;</title><enclosure url=\"a.mp3\"/></item></channel></rss>"
                    : "<rss><channel><item><title>Broken &bogus;</title><enclosure url=\"b.mp3\"/></item>").getBytes("UTF-8");
            exchange.sendResponseHeaders(path.equals("/missing.xml") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Playlist expanded;
        try {
            expanded = new PlaylistExpander("p", null).setLists(
                    new String[] {base + "missing.xml", base + "bad.xml", base + "good.xml"},
                    new String[3], new String[3], new String[] {"FEED", "FEED", "FEED"}).build();
        } finally {
            server.stop(0);
        }
        // Only the good feed's item remains, so the 404 feed and the malformed feed are skipped
        // without failing the build.
        assertEquals(1, expanded.size());
        // &nbsp; becomes U+00A0 through the reader. &amp; and &#66; pass through the reader and
        // are decoded later to & and B.
        assertEquals("A\u00a0&B", expanded.getItem(0).getTitle());
        assertEquals(base + "a.mp3", expanded.getItem(0).getUri());

        StringBuilder text = new StringBuilder();
        // The input mixes known names, XML's own &amp; and a numeric reference, an unknown name, a
        // bare & before a known name, an over-long name, and references with no semicolon.
        EntityDecodingReader reader = new EntityDecodingReader(new StringReader(
                "&eacute;&amp;&#233; &bogus; &&rsquo; &averyverylongname; &x &nbsp"));
        for (int c = reader.read(); c != -1; c = reader.read()) {
            text.append((char) c);
        }
        // Only é and ’ are replaced. &amp; and &#233; are left for the XML parser, and unknown,
        // over-long or unterminated references stay as written.
        assertEquals("\u00e9&amp;&#233; &bogus; &\u2019 &averyverylongname; &x &nbsp", text.toString());
    }
}
