/*
 * Runs SoundboardService through the intents it accepts and checks the player state after each
 * one. A two-item playlist is set on the AudioService reached through the service's binder. Each
 * start call then sends one soundboard action and drains the main looper, so the command has taken
 * effect before the next assertion. The sequence depends on order: the pause states feed the
 * conditional actions, and SKIP and REWIND move between the two items.
 */
package com.mivorio.dev236164.app241598;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {
    /**
     * Shared by start and the test; it must be created before start is called.
     */
    ServiceController<SoundboardService> controller;

    void start(String action, Uri data) {
        Intent intent = new Intent("com.mivorio.dev236164.app241598.soundboard.action." + action, data);
        // Delivers the intent with no flags and start id 1.
        controller.withIntent(intent).startCommand(0, 1);
        // Idling runs the work posted by onStartCommand, so the state reads that follow see its
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void soundboardActionsDriveThePlayer() {
        controller = Robolectric.buildService(SoundboardService.class).create();
        SoundboardService service = controller.get();
        Playlist playlist = new Playlist("board", "Board", Arrays.asList(
                AudioServiceTest.item("Horn", TrackType.FILE, "http://127.0.0.1/horn.mp3", 5000),
                AudioServiceTest.item("Bell", TrackType.FILE, "http://127.0.0.1/bell.mp3", 5000)));
        ((AudioService) ((ServiceBinder) service.onBind(null)).getService()).setPlaylist(playlist);

        start("PLAY", null);
        assertTrue(service.isPlaying());
        // Main-looper time drives the playback position, so idling 1500 ms yields a position of
        // exactly 1500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1500, service.getCurrentPosition());
        // PLAY while the sound plays starts it again from the beginning.
        start("PLAY", null);
        assertTrue(service.isPlaying());
        assertEquals(0, service.getCurrentPosition());

        start("PAUSE", null);
        assertTrue(service.isPaused());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Pausing posts a notification with id 2.
        assertNotNull(shadowOf(manager).getNotification(2));
        // Already paused, so PAUSE_IF_PLAYING leaves the state unchanged; the next pair shows that
        // each conditional action acts when its condition holds.
        start("PAUSE_IF_PLAYING", null);
        assertTrue(service.isPaused());
        start("PLAY_IF_PAUSED", null);
        assertTrue(service.isPlaying());
        start("PAUSE_IF_PLAYING", null);
        assertTrue(service.isPaused());

        start("SKIP", null);
        assertEquals("Bell", service.getCurrentItem().getTitle());
        assertTrue(service.isPlaying());
        start("REWIND", null);
        assertEquals("Horn", service.getCurrentItem().getTitle());

        AudioServiceTest.item("Whistle", TrackType.FILE, "http://127.0.0.1/whistle.mp3", 5000);
        // URL takes the stream address from the intent data and plays it.
        start("URL", Uri.parse("http://127.0.0.1/whistle.mp3"));
        assertEquals("http://127.0.0.1/whistle.mp3", service.getCurrentItem().getUri());
        assertTrue(service.isPlaying());

        start("STOP", null);
        assertTrue(service.isStopped());
        // Once stopped, the position reads -1 rather than 0.
        assertEquals(-1, service.getCurrentPosition());
    }
}
