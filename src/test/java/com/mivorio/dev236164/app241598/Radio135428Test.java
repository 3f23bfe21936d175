/*
 * Drives the station activity end to end. launch creates one AudioService, hands its binder to the
 * screen's bind request, and starts the activity. After each user action, runStartedServices
 * replays the service intents the screen started: playlist manager jobs run synchronously, and
 * non-START AudioService intents go to that same service instance. Media sources are registered
 * with ShadowMediaPlayer so playback can begin. The tests check the service state, views,
 * preferences, dialogs and started intents, and they idle the main looper or use await so that
 * timers and background results run first.
 */
package com.mivorio.dev236164.app241598;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The station screen, started as the launcher activity with the real AudioService bound. */
@RunWith(RobolectricTestRunner.class)
public class Radio135428Test {
    /**
     * These two sources get media info below. FILE_URL belongs to row 1, the remote file.
     */
    static final String STREAM_URL = "http://localhost:8000/stream";
    static final String FILE_URL = "http://localhost:8000/placeholder.mp3";

    Application app;
    AudioService service;
    ActivityController<Radio135428> controller;
    Radio135428 screen;
    MenuBuilder menu;

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        // MediaInfo(600000, 0) gives a 600,000 ms duration and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM_URL), new ShadowMediaPlayer.MediaInfo(600000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILE_URL), new ShadowMediaPlayer.MediaInfo(600000, 0));
        // A single instance serves both the binding and the started commands, so the state the
        // screen sees through the binder is the state the tests assert on.
        service = Robolectric.buildService(AudioService.class).create().get();
        // The binder Android hands the screen's connection.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), service.onBind(null));
        // setup() takes the activity through create, start and resume and makes it visible.
        // runStartedServices then handles the playlist jobs this queued.
        controller = Robolectric.buildActivity(Radio135428.class).setup();
        screen = controller.get();
        runStartedServices();
        // The test inflates the options menu itself, so items can be found by id and passed to
        // onOptionsItemSelected.
        menu = new MenuBuilder(screen);
        screen.getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
    }

    /** Runs the services the screen started, the way Android runs them, until none is left. */
    void runStartedServices() {
        Intent intent;
        // Idles first, so services started by work posted during the triggering action are queued
        // before the loop reads them.
        shadowOf(Looper.getMainLooper()).idle();
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            // Playlist manager intents run synchronously on a freshly created manager.
            // AudioService intents whose action ends in .START are skipped because the test's
            // service already exists. Any other AudioService intent is passed to onStartCommand.
            if (name.equals(Radio135428_PlaylistManager.class.getName())) {
                Robolectric.buildService(Radio135428_PlaylistManager.class, intent).create().get().onHandleIntent(intent);
            }
            else if (name.equals(AudioService.class.getName()) && !intent.getAction().endsWith(".START")) {
                service.onStartCommand(intent, 0, 1);
            }
            // Idles after each intent so the job's broadcasts reach the screen. Any service the
            // screen starts in reply is picked up by the next turn of the loop.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    String text(int viewId) {
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    void tap(int row) {
        ListView list = screen.getListView();
        // Clicks the row by position, with its id equal to that position.
        list.performItemClick(null, row, row);
        runStartedServices();
    }

    void click(int viewId) {
        screen.findViewById(viewId).performClick();
        runStartedServices();
    }

    void selectOption(int itemId) {
        screen.onOptionsItemSelected(menu.findItem(itemId));
        runStartedServices();
    }

    void selectContextItem(int group, int row) {
        // The item's id is the row and its group selects the action. In these tests group 6 asks
        // for track info and group 4 shares the row.
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
    }

    /** Runs the main looper until the condition holds; background tasks post their results there. */
    static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds. Each poll idles the looper and sleeps 10 ms so results
        // posted from background threads can run, and the final assert fails if the condition
        // never held.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    @Test
    public void startsAndShowsTheStationList() {
        ListView list = screen.getListView();
        // Prints the list for inspection. The assertions follow.
        System.out.println("Started " + screen.getComponentName().getShortClassName()
                + " (" + screen.getSupportActionBar().getTitle() + "), " + list.getCount() + " rows:");
        for (int i = 0; i < list.getCount(); i++) {
            AudioItem item = (AudioItem) list.getAdapter().getItem(i);
            System.out.println("  " + i + ": " + item.getTitle() + " - " + item.getDescription());
        }
        // The feed row at localhost:8000 is not served here, so the expansion skips it.
        assertEquals(3, list.getCount());
        assertEquals("Placeholder live stream", ((AudioItem) list.getAdapter().getItem(0)).getTitle());
        // The ad manager ran with the stand-ins: its banner slot follows the list and the controls.
        assertEquals(3, ((ViewGroup) screen.findViewById(R.id.contentLayout)).getChildCount());
        // At phone size the list, not the banner slot, takes the room left by the controls.
        View decor = screen.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        assertTrue(list.getHeight() > 0);
        assertTrue(list.getChildCount() > 0 && list.getChildAt(0).getHeight() > 0);

        // Tapping row 0 plays the live stream. The service must hold a playlist with the screen's
        // id and be at index 0.
        tap(0);
        System.out.println("Tap on row 0: service " + service.getPlaybackState() + " '"
                + service.getNowPlayingText() + "', title label '" + text(R.id.track_title)
                + "', time " + text(R.id.time_current));
        assertEquals(PlaybackState.Playing, service.getPlaybackState());
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        assertTrue(service.getPlaylist().isSamePlaylist(screen.playlist));
        assertEquals("Placeholder live stream", text(R.id.track_title));
    }

    @Test
    public void controlsFollowTheServiceAndTheTimeBlinksWhilePaused() {
        tap(1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        // Advances looper time by 2.1 seconds, so the elapsed-time label reads 0:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("0:02", text(R.id.time_current));

        click(R.id.pause);
        assertEquals(PlaybackState.Paused, service.getPlaybackState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        View time = screen.findViewById(R.id.time_current);
        int before = time.getVisibility();
        // While paused, the time label changes visibility on every timer interval, so one interval
        // must flip it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ProgressTimer.INTERVAL_MILLIS));
        assertTrue(before != time.getVisibility());

        click(R.id.play);
        assertEquals(PlaybackState.Playing, service.getPlaybackState());
        // Resuming leaves the label visible whatever phase the blinking was in.
        assertEquals(View.VISIBLE, time.getVisibility());

        click(R.id.stop);
        assertEquals(PlaybackState.Stopped, service.getPlaybackState());
        // Stopping resets the elapsed time to 0:00.
        assertEquals("0:00", text(R.id.time_current));

        tap(1);
        // The options menu's stop item also stops playback.
        selectOption(R.id.stop);
        assertEquals(PlaybackState.Stopped, service.getPlaybackState());
    }

    @Test
    public void repeatAndShuffleItemsSetPlaylistServiceAndPreferences() {
        tap(1);
        // Each choice must reach three places: the screen's playlist, the service, and the
        // preferences file named after AudioActivity, stored as enum names.
        selectOption(R.id.repeat_mode_all);
        selectOption(R.id.shuffle_mode_on);
        assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        android.content.SharedPreferences prefs = screen.getSharedPreferences(
                "com.mivorio.dev236164.app241598.AudioActivity", Context.MODE_PRIVATE);
        assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));

        selectOption(R.id.repeat_mode_single);
        selectOption(R.id.shuffle_mode_off);
        assertEquals(RepeatMode.ONE_TRACK, service.getPlaylist().getRepeatMode());
        assertEquals(PlaylistMode.SEQUENTIAL, screen.playlist.getPlaylistMode());
    }

    @Test
    public void trackInfoShowsTheRowsTagsAndSurvivesARestart() throws Exception {
        // Tags for the remote-file row are registered before the info fetch starts.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(FILE_URL),
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "Placeholder Artist");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(FILE_URL),
                MediaMetadataRetriever.METADATA_KEY_YEAR, "2013");

        tap(1);
        // Requests track info for row 1. A progress dialog is shown while the fetch runs in the
        // background.
        selectContextItem(6, 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        await(() -> screen.showingTrackInfo);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Placeholder Artist", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
        // The artist text shows with its heading, while the album, which has no tag, stays hidden.
        assertEquals("Artist", ((TextView) info.findViewById(R.id.artist_heading)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.artist_heading).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.album_text).getVisibility());

        // Recreating the activity must restore the fetched info fields, along with the list
        // position and player state that were saved on pause.
        controller.recreate();
        screen = controller.get();
        runStartedServices();
        assertEquals("Placeholder Artist", screen.trackInfoArtist);
        assertEquals("2013", screen.trackInfoYear);
        // The list position and the player state went to the preferences on pause.
        android.content.SharedPreferences prefs = screen.getPreferences(Context.MODE_PRIVATE);
        assertEquals(1, prefs.getInt("currentTrack", -1));
        assertEquals("Playing", prefs.getString("playerState", null));
        assertEquals(3, screen.getListView().getCount());
    }

    void closeTrackInfo(AlertDialog info) {
        // Closes the dialog through its positive button, which must clear showingTrackInfo.
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.showingTrackInfo);
        // Android prepares a managed dialog on every show; Robolectric only when it creates one.
        screen.removeDialog(2);
    }

    @Test
    public void streamAndAssetInfoFallBackToTheRowAndCancelStopsTheFetch() throws Exception {
        // The status page of localhost:8000 is not served: the error path still shows the dialog.
        selectContextItem(6, 0);
        await(() -> screen.showingTrackInfo);
        Dialog info = ShadowDialog.getLatestDialog();
        // With no status page to read, the stream's title comes from the row and the shoutcast
        // field is hidden.
        assertEquals("Placeholder live stream", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
        closeTrackInfo((AlertDialog) info);

        // The bundled track has no tags: the dialog shows the row's description.
        selectContextItem(6, 2);
        await(() -> screen.showingTrackInfo);
        info = ShadowDialog.getLatestDialog();
        assertEquals(screen.playlist.getItem(2).getDescription(),
                ((TextView) info.findViewById(R.id.description_text)).getText().toString());
        closeTrackInfo((AlertDialog) info);

        // Cancelling the progress dialog cancels the fetch before it runs.
        final List<Runnable> held = new ArrayList<Runnable>();
        // Tasks are collected here instead of running, so the cancel happens before the fetch.
        // Running them afterwards must not show the dialog.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        selectContextItem(6, 1);
        // Kept as an AsyncTask so its cancelled flag can still be checked after the screen clears
        // infoTask.
        AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) screen.infoTask;
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.infoTask);
        assertTrue(task.isCancelled());
        for (Runnable runnable : held) {
            runnable.run();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.showingTrackInfo);
    }

    @Test
    public void aRestartWhileABundledTracksInfoIsFetchedShowsTheRowBeforeTheListLoads() throws Exception {
        // This executor drops every task, so no background fetch ever completes. The info shown
        // after the restart has to come from the row itself.
        ShadowPausedAsyncTask.overrideExecutor(runnable -> { });
        selectContextItem(6, 2);
        String title = screen.playlist.getItem(2).getTitle();
        controller.recreate();
        screen = controller.get();
        // The recreated screen has no playlist yet, but the title shown must still be row 2's.
        assertNull(screen.playlist);
        // Android shows and prepares the restored progress dialog again; Robolectric does not.
        screen.showDialog(3);
        await(() -> screen.showingTrackInfo);
        assertEquals(title, screen.trackInfoTitle);
    }

    @Test
    public void shareGotoSettingsAndAboutItems() {
        // Sharing row 1 starts an ACTION_SEND whose text is "Listening to" followed by the row's
        // title and its URL.
        selectContextItem(4, 1);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Placeholder remote file " + FILE_URL, share.getStringExtra(Intent.EXTRA_TEXT));

        selectOption(R.id.goto_current_track);
        // Nothing is playing in this test, so the goto item only shows a toast.
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());

        selectOption(R.id.settings);
        assertEquals(new ComponentName(screen, PodcastPreferences.class),
                shadowOf(screen).getNextStartedActivity().getComponent());
        selectOption(R.id.about);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.about_message), message.getText().toString());
    }

    /** Whether the refresh item's spinner, an indeterminate progress bar, is in the window. */
    static boolean spinnerShown(View view) {
        // Searches the view tree depth first and returns true as soon as it finds any
        // indeterminate ProgressBar.
        if (view instanceof ProgressBar && ((ProgressBar) view).isIndeterminate()) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (spinnerShown(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void refreshExpandsThePlaylistAgain() {
        // Calls onOptionsItemSelected directly, so the queued EXPAND can be peeked at before
        // runStartedServices consumes it.
        screen.onOptionsItemSelected(menu.findItem(R.id.refresh));
        Intent expand = shadowOf(app).peekNextStartedService();
        assertTrue(expand.getAction().endsWith("PlaylistManager.action.EXPAND"));
        // The spinner must be visible while the expansion is pending and gone once its broadcasts
        // have been handled.
        assertTrue(spinnerShown(screen.getWindow().getDecorView()));
        Playlist before = screen.playlist;
        runStartedServices();
        assertFalse(spinnerShown(screen.getWindow().getDecorView()));
        // After the refresh the screen holds a new playlist object, and the stored status is
        // SAVED.
        assertFalse(before == screen.playlist);
        assertEquals(PlaylistStatus.SAVED, Radio135428_PlaylistManager.readStatus(screen));
    }
}
