/*
 * Robolectric tests of AudioService, checked through the broadcasts it sends. setUp registers one
 * receiver for five actions, which appends every intent to a list, then builds the service and
 * takes it from the binder that onBind returns. received drains that list into short "ACTION
 * value" strings, so each test can compare the exact order since its last call. Tracks get a
 * duration through ShadowMediaPlayer, so the shadow player prepares and finishes them on the
 * scheduler's clock. One test serves ICY streams from a local HTTP server to check that
 * StreamTitle metadata becomes the now-playing text.
 */
package com.mivorio.dev236164.app241598;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    static final String PREFIX = "com.mivorio.dev236164.app241598.";

    /**
     * Filled on the main looper as broadcasts are delivered, and emptied by received or directly.
     */
    final List<Intent> broadcasts = new ArrayList<Intent>();
    ServiceController<AudioService> controller;
    AudioService service;

    @Before
    public void setUp() {
        IntentFilter filter = new IntentFilter(PREFIX + "broadcast.STATE_CHANGED");
        filter.addAction(PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED");
        filter.addAction(PREFIX + "broadcast.POSITION_CHANGED");
        filter.addAction(PREFIX + "broadcast.TRACK_CHANGED");
        filter.addAction(PREFIX + "broadcast.ERROR");
        // Registered before the service is created, so no broadcast sent from its start is missed.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        controller = Robolectric.buildService(AudioService.class).create();
        // The screen binds the service and hands it its playlist.
        service = (AudioService) ((ServiceBinder) controller.get().onBind(
                new Intent(PREFIX + "audio.action.START"))).getService();
    }

    /**
     * With a positive duration the shadow player learns that source and plays it for that long.
     * With 0 nothing is registered, so the shadow player has no info for that source, which one
     * test uses as an unplayable track.
     */
    static AudioItem item(String name, TrackType type, String url, int durationMillis) {
        if (durationMillis > 0) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
        }
        return new AudioItem(name, url, name, "", null, null, null, type);
    }

    void start(String action, int trackIndex) {
        Intent intent = new Intent(PREFIX + "audio.action." + action);
        // A negative index sends the action alone, as for PAUSE, SKIP, REWIND and STOP.
        if (trackIndex >= 0) {
            intent.putExtra(PREFIX + "extra.TRACK_INDEX", trackIndex);
            intent.putExtra(PREFIX + "extra.PLAYER_TYPE", 3);
        }
        controller.withIntent(intent).startCommand(0, 1);
        // Runs what the command posted to the main looper before the caller checks the broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The broadcasts since the last call, as "ACTION extra" strings. */
    List<String> received() {
        List<String> result = new ArrayList<String>();
        for (Intent intent : broadcasts) {
            String action = intent.getAction().substring((PREFIX + "broadcast.").length());
            if (action.equals("STATE_CHANGED")) {
                result.add(action + " " + intent.getStringExtra(PREFIX + "extra.STATE"));
            } else if (action.equals("NOW_PLAYING_TEXT_CHANGED")) {
                result.add(action + " " + intent.getStringExtra(PREFIX + "extra.NOW_PLAYING_TEXT"));
            } else if (action.equals("POSITION_CHANGED")) {
                // -5 shows up when the extra is missing.
                result.add(action + " " + intent.getIntExtra(PREFIX + "extra.SEEK_POSITION", -5));
            } else if (action.equals("ERROR")) {
                result.add(action + " " + intent.getStringExtra(PREFIX + "extra.ERROR_MESSAGE"));
            } else {
                result.add(action);
            }
        }
        // Cleared so that the next call returns only broadcasts sent after this one.
        broadcasts.clear();
        return result;
    }

    @Test
    public void playPauseSkipRewindAndStopBroadcastTheirStates() {
        Playlist playlist = new Playlist("p", "P", Arrays.asList(
                item("A", TrackType.FILE, "http://127.0.0.1/a.mp3", 60000),
                item("B", TrackType.FILE, "http://127.0.0.1/b.mp3", 60000),
                item("C", TrackType.FILE, "http://127.0.0.1/c.mp3", 60000)));
        service.setPlaylist(playlist);
        service.applyPlaylist();

        start("PLAY", 1);
        // A new track gives Preparing, then TRACK_CHANGED and its title, then Playing once the
        // shadow player is prepared.
        assertEquals(Arrays.asList("STATE_CHANGED Preparing", "TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED B",
                "STATE_CHANGED Playing"), received());
        assertTrue(service.isPlaying());
        assertEquals("B", service.getNowPlayingText());
        assertSame(playlist.getItem(1), service.getCurrentItem());
        assertTrue(service.isStreaming());
        assertEquals(PlaybackState.Playing, playlist.getPlayerState());
        assertEquals(FocusState.Focused, service.focusState);
        // Advancing the clock by 1000 ms gives exactly one position update, carrying 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Arrays.asList("POSITION_CHANGED 1000"), received());

        start("PAUSE", -1);
        // Pausing reports the state and then the position it stopped at.
        assertEquals(Arrays.asList("STATE_CHANGED Paused", "POSITION_CHANGED 1000"), received());
        // Playing the paused track again resumes it where it was.
        start("PLAY", 1);
        // Only the state changes; the track is not prepared again.
        assertEquals(Arrays.asList("STATE_CHANGED Playing"), received());

        start("SKIP", -1);
        // SKIP from index 1 moves to index 2.
        assertEquals(2, playlist.getCurrentIndex());
        assertEquals(Arrays.asList("STATE_CHANGED Preparing", "TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED C",
                "STATE_CHANGED Playing"), received());
        start("REWIND", -1);
        assertEquals("B", service.getCurrentItem().getTitle());

        // REWIND's broadcasts are not checked, so they are dropped here.
        broadcasts.clear();
        start("STOP", -1);
        assertEquals(Arrays.asList("STATE_CHANGED Stopped"), received());
        assertTrue(service.isStopped());
        assertFalse(service.hasCurrentTrack());
        // With no current track the position is -1.
        assertEquals(-1, service.getCurrentPosition());
        // Stopping gives up audio focus.
        assertEquals(FocusState.NoFocus, service.focusState);
    }

    @Test
    public void finishedTracksAdvanceUntilTheListEndsAndUnplayableTracksReportAnError() {
        Playlist playlist = new Playlist("p", "P", Arrays.asList(
                item("Broken", TrackType.FILE, "http://127.0.0.1/broken.mp3", 0),
                item("A", TrackType.FILE, "http://127.0.0.1/a.mp3", 2000),
                item("B", TrackType.FILE, "http://127.0.0.1/b.mp3", 2000)));
        service.setPlaylist(playlist);
        // Set before playing, so it decides what happens when B ends below.
        service.setRepeatMode(RepeatMode.OFF);

        start("PLAY", 1);
        broadcasts.clear();
        // A is 2000 ms long, so this much clock time finishes it and starts B.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(2, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());
        assertTrue(received().contains("NOW_PLAYING_TEXT_CHANGED B"));
        // The last track ends and repeat is off: playback stops there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(2, playlist.getCurrentIndex());
        assertTrue(service.isStopped());

        // A track without a playable source: an error, then Stopped.
        broadcasts.clear();
        start("PLAY", 0);
        // No Preparing or Playing state is sent for this track; the error comes first and then
        // Stopped.
        assertEquals(Arrays.asList("ERROR Unable to play Broken", "STATE_CHANGED Stopped"), received());
    }

    @Test
    public void streamTitleOfAnIcyStreamBecomesTheNowPlayingText() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A Shoutcast-style answer: the ICY header lines come first in the body, then 8
                // bytes of audio, a length byte (2 x 16) and the metadata block, padded on /live
                // and exactly filled on /full.
                byte[] metadata = new byte[32];
                // /full gets a title that fills all 32 bytes: 12 for StreamTitle=, 19 for the
                // quoted title and 1 for the semicolon. /live gets one of 28 bytes, followed by 4
                // zero bytes.
                byte[] title = (exchange.getRequestURI().getPath().equals("/full")
                        ? "StreamTitle='Artist - Song Two';" : "StreamTitle='Artist - Song';").getBytes("ISO-8859-1");
                System.arraycopy(title, 0, metadata, 0, title.length);
                // A length of 0 makes the server send the body chunked, with no fixed length.
                exchange.sendResponseHeaders(200, 0);
                OutputStream body = exchange.getResponseBody();
                // icy-metaint 8 tells the client that a metadata block follows every 8 audio
                // bytes.
                body.write("ICY 200 OK\r\nicy-name: Test FM\r\nicy-metaint: 8\r\n\r\n".getBytes("ISO-8859-1"));
                body.write(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 2});
                body.write(metadata);
                body.write(new byte[64]);
                body.close();
            }
        };
        server.createContext("/live", handler);
        server.createContext("/full", handler);
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            // The 600000 ms duration is registered for both URLs, so the shadow player can prepare
            // either stream.
            service.setPlaylist(new Playlist("p", "P", Arrays.asList(item("Test FM", TrackType.STREAM, url + "/live", 600000),
                    item("Full FM", TrackType.STREAM, url + "/full", 600000))));
            start("PLAY", 0);

            // The title arrives over the network, so the test waits in real time for up to 10
            // seconds and idles the main looper on each turn.
            long deadline = System.currentTimeMillis() + 10000;
            while (!service.getNowPlayingText().equals("Artist - Song") && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("Artist - Song", service.getNowPlayingText());
            assertTrue(received().contains("NOW_PLAYING_TEXT_CHANGED Artist - Song"));

            // Switching to the second stream checks a block filled to its last byte, with no zero
            // padding to end the text.
            start("PLAY", 1);
            deadline = System.currentTimeMillis() + 10000;
            while (!service.getNowPlayingText().equals("Artist - Song Two") && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("Artist - Song Two", service.getNowPlayingText());
        } finally {
            // Stops the server even when an assertion fails.
            server.stop(0);
        }
    }
}
