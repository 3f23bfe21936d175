/*
 * Runs the radio playlist screen: a list of stations or tracks, play, pause and stop buttons, a
 * seek bar and a title, backed by an audio service reached both by binding and by intents.
 * onCreate builds the views and loads, expands or builds the playlist; onStart binds the service
 * and registers three receivers that call the package-private methods here; onStop saves, unbinds
 * and unregisters. playlist, audioService, statusText and the track info fields are shared with
 * those receivers and with the saved state. Track info runs from a context menu choice through a
 * progress dialog, a background task and postMetadata.
 */
package com.mivorio.dev236164.app241598;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio135441 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Theme slot for the action bar; -1 means not yet resolved, and onCreate then asks
     * ActionBarHelper for it.
     */
    int themeIndex = -1;

    private static boolean autoInit = true;

    /**
     * Static, so every instance shares one helper; onCreate asks it for the list style.
     */
    private static ActionBarHelper2 themeHelper = new ActionBarHelper2();
    /**
     * Overwritten in onStart with the default play mode from PodcastPreferences.
     */
    private PlayerType streamType = PlayerType.STREAM;

    /**
     * One toast is reused by showToast, so quick repeated mode changes replace its text instead of
     * queuing several toasts.
     */
    private Toast toast = null;

    // Playlist data

    Playlist playlist;
    ItemLoadTask pendingLoader;

    // GUI elements

    private TextView trackTitleView;
    /**
     * Looked up lazily by setTimeText; updateNowPlaying also posts progressUpdater on it, so
     * without this view no periodic update is posted.
     */
    TextView timeView;
    /**
     * Package-private because the audio receiver moves it; cleared in onStop and found again by
     * resetProgress.
     */
    SeekBar seekBar;
    private ImageView backgroundImage;
    private ImageButton playButton, pauseButton, stopButton;

    // Music services

    AudioService audioService;
    /**
     * Passed to bindService in onStart and playTrack and to unbindService in onStop.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnection(this);
    private Radio135441$AudioServiceReceiver audioServiceReceiver;
    private Radio135441$SetRingtoneReceiver setRingtoneReceiver;
    private Radio135441$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * bindRequested marks a bind already issued, so onStart and playTrack do not bind twice;
     * onStop unbinds when either flag is set and then clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    AudioCacheService audioCacheService;
    private ServiceConnection cacheConnection = new CacheServiceConnection(this);

    // Playlist and menu descriptions

    private int listOffset = 0;
    /**
     * These flags gate the ringtone, notification, alarm and share entries in the context menu and
     * their handlers; of the four, only sharing starts enabled.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of wiring a
     * ShareActionProvider.
     */
    private boolean shareProviderEnabled = false;
    private boolean playlistExpandable; // pre-loaded or expanded?

    // Player state

    String statusText;
    /**
     * Compared with a live item's URL by isNewTrackHtml and saved under LastBad7Html. Declared
     * volatile, so a write on one thread is seen by reads on another.
     */
    volatile String lastHtml;
    /**
     * Started and stopped by startProgressTimer and stopProgressTimer as the playback state
     * changes.
     */
    ProgressTimer progressTimer = new ProgressTimer(new ProgressTimerListener(this));
    /**
     * Posted on timeView one second later by updateNowPlaying while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable(this);
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int lastRotation = -1;
    /**
     * Whether the track info dialog is open, and its scroll offset; both are saved and restored so
     * the dialog comes back at the same spot.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    private Parcelable listState; // for orientation change restore

    // Track info dialog data

    private View trackInfoView;
    /**
     * Item whose info is being fetched: set by the track info context entry, cleared by
     * postMetadata or an asset error, and saved as GettingTrackInfo.
     */
    AudioItem pendingItem;
    /**
     * Running info task; onDestroy cancels it.
     */
    TrackInfoTask infoTask;
    /**
     * Refresh menu item, or null when the menu has none or is not built yet; showRefreshProgress
     * then falls back to progressVisible.
     */
    private MenuItem refreshItem;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    /**
     * Pending spinner request: set when showRefreshProgress runs before the refresh item exists,
     * applied in onCreateOptionsMenu, and saved as StartProgressWhenActionReady.
     */
    private boolean progressVisible;
    /**
     * Keeps the refresh item in the options menu; onCreate sets it when the playlist can be
     * expanded.
     */
    private boolean needRefreshAction;

    /**
     * Track info dialog contents, filled by applyStreamInfo, shown by onPrepareDialog and written
     * to the saved state.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Created with the activity, so it posts to the thread that built it; track info results and
     * errors are delivered through it.
     */
    private final Handler uiHandler = new Handler();
    boolean finishing = false;
    boolean ready;
    /**
     * When true, the next refreshList may start track 0; onCreate resets it to false.
     */
    boolean pendingSync;
    /**
     * Cancelled and dropped in onStop.
     */
    private RefreshCacheTask metadataTask;

    /**
     * Builds the "listening to" text for an item. Empty fields are skipped, along with their
     * separators. Examples: title "Song", artist "A", year "1999" gives "Song (A, 1999)". Title
     * "Song", album "B", year "1999" gives "Song (B, 1999)". With no title the URL is used alone.
     * A null item, or one with no title and no URL, yields an empty string. A non-empty name is
     * wrapped in the format string.
     */
    private String describeItem(final AudioItem item) {
        String trackName = "";
        String url = "";

        if (item != null) {
            trackName = item.getTitle();
            if ((trackName != null) && (trackName.length() > 0)) {
                final String artist = item.getArtist();
                final String album = item.getAlbum();
                final String year = item.getYear();
                final boolean hasArtist = (artist != null && artist.length() > 0);
                final boolean hasAlbum = (album != null && album.length() > 0);
                final boolean hasYear = (year != null && year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    // With all three fields present the result is Song (A, B, 1999): the album
                    // follows the artist and the year comes last.
                    trackName = trackName + " (";
                    if (hasArtist) {
                        trackName = trackName + artist;
                        if (hasAlbum) {
                            trackName = trackName + ", " + album;
                        }
                        if (hasYear) {
                            trackName = trackName + ", " + year;
                        }
                    } else if (hasAlbum) {
                        trackName = trackName + album;
                        if (hasYear) {
                            trackName = trackName + ", " + year;
                        }
                    } else if (hasYear) {
                        trackName = trackName + year;
                    }
                    trackName = trackName + ")";
                }
                // URL-showing items get the URL after a space, for example Song (A) followed by
                // the item's URL.
                if (item.showsUrl()) {
                    if (trackName.length() > 0) {
                        trackName = trackName + " ";
                    }
                    trackName = trackName + item.getUrl();
                }
            } else {
                url = item.getUrl();
                if ((url != null) && (url.length() > 0)) {
                    trackName = item.getUrl();
                } else {
                    trackName = "";
                }
            }
        }

        // A non-empty name is returned as the formatted string; an empty one stays empty.
        return trackName.length() > 0 ? getString(R.string.listening_to, trackName) : "";
    }

    /**
     * Asks SetRingtoneService to use the item at a playlist index as a ringtone, notification or
     * alarm sound. Checks run in order: external storage mounted, playlist present, item found at
     * a valid index, item not live, and for the ringtone type a phone radio present. Each failure
     * shows a long toast naming the problem; on success the service reports back through the
     * ringtone receiver.
     */
    private void setRingtone(final int position, final int type) {
        final String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            // The message names the sound type through getRingtoneTypeName.
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = null;

        if (playlist != null) {
            // An out-of-range index leaves item null, which reports that the selection could not
            // be read.
            if (playlist.isValidIndex(position)) {
                item = playlist.getItem(position);
            }
            if (item != null) {
                if (!item.getPlayerType().isLive()) {
                    // Notification and alarm sounds may be set without a phone; only the ringtone
                    // type needs one.
                    if (hasPhoneService() || (type != RingtoneManager.TYPE_RINGTONE)) {
                        // The intent carries the item, the playlist folder and the sound type.
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The lifecycle helper sees the back press before the default handling runs.
     */
    @Override
    public void onBackPressed() {
        LifecycleHelper.handleBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing the file name and a
     * maximum age in milliseconds (86400000 is 24 hours). The answer comes as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED to the playlist receiver.
     */
    private void loadPlaylist(final long maxAgeInMillisec) {
        Intent intent = new Intent("com.mivorio.dev236164.app241598.Radio135441.PlaylistManager.action.LOAD", null,
                this, Radio135441_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135441_playlist.json");
        intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillisec);
        startService(intent);
    }

    /**
     * Shows the current playlist in the list, creating the adapter on first use and otherwise
     * swapping its playlist. It then restores the scroll position that saveListPosition stored,
     * and if a sync is pending it starts track 0 when the service has finished, or when it is
     * stopped on a playlist not derived from this one.
     */
    void refreshList(final ListView list) {
        if (list != null) {
            final ListAdapter adapter = getListAdapter();
            if (adapter == null) {
                // The adapter gets this screen's row layout and the current playlist, which can
                // still be null here when expansion failed.
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio135441));
            } else {
                final PlaylistAdapter pa = (PlaylistAdapter) getListAdapter();
                if (pa != null) {
                    pa.setPlaylist(playlist);
                }
            }
            final SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
            if (sp != null) {
                // With nothing saved, index 0 and top 0 scroll to the start of the list.
                final int lastIndex = sp.getInt("listIndex", 0);
                final int lastTop = sp.getInt("listTop", 0);
                getListView().setSelectionFromTop(lastIndex, lastTop);
            }
            if (pendingSync && (playlist != null) && (audioService != null)) {
                final boolean sync = playlist.isSourceOf(audioService.getPlaylist());
                // Example: a finished service starts track 0 whatever its playlist; a stopped
                // service on this playlist's source does not.
                if (audioService.isFinished() || ((audioService.isStopped()) && !sync)) {
                    playTrack(0);
                }
                pendingSync = false;
            }
        }
    }

    /**
     * Null never counts as new; with lastHtml null, any non-null URL does.
     */
    boolean isNewTrackHtml(final String html) {
        return (html != null) && (!html.equals(lastHtml));
    }

    /** Copies shoutcast stream info, or the item's own title, into the track info fields. */
    void applyStreamInfo(final AudioItem item, final StreamInfo2 info) {
        // The second test compares by reference with the value that empty() returns.
        if ((info != null) && (info != StreamInfo2.empty())) {
            final String separator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                // The item title and the song are separated by a blank line, for example Station,
                // two line separators, then Song.
                trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()),
                            Integer.valueOf(info.getUniqueListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.getPeakListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.getMaxListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(info.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always blank on this path, so those rows are hidden when the
        // dialog is prepared.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    void postMetadata(final AudioItem item, final StreamInfo2 info) {
        // Clearing infoTask and pendingItem first lets a new request start and keeps a finished
        // item out of the saved state; the result is then posted as TrackInfoReadyRunnable to run
        // on the activity's thread.
        infoTask = null;
        pendingItem = null;
        if (uiHandler != null) {
            uiHandler.post(new TrackInfoReadyRunnable(this, item, info));
        }
    }

    /** Returns true if the given url has already been downloaded into the audio cache. */
    boolean isCachedFile(final String url) {
        return (audioCacheService != null) && (url != null) && (url.length() > 0)
                && new File(audioCacheService.getCacheFilename(url)).exists();
    }

    /**
     * Hands the new playlist to the audio service, keeping the service's current track selected in it
     * when both lists come from the same source.
     */
    void syncServicePlaylist(final Playlist newPlaylist) {
        if ((audioService != null) && (newPlaylist != null)) {
            final Playlist svc = audioService.getPlaylist();
            // With no service playlist the new one is handed over directly.
            if (svc != null) {
                Playlist.checkState();
                // When the service already holds the activity's current playlist, only the
                // playback state is copied.
                if (!svc.sameAs(playlist)) {
                    // A service playing an unrelated source keeps its own playlist; nothing is
                    // handed over.
                    if (!svc.isSourceOf(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only if it points at the item the service is
                    // playing; otherwise that item is looked up in the new list, first as an item
                    // and then by URL. Example: index 3 holding a different item, which is found
                    // at 5 in the new list, gives 5; not found gives -1.
                    int index = svc.getCurrentIndex();
                    if ((index == -1) || !AudioItem.isSame(svc.getItem(index), audioService.getCurrentItem())) {
                        final AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            index = newPlaylist.indexOf(audioItem);
                            if (index == -1) {
                                index = newPlaylist.indexOf(audioItem.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 leaves the new playlist's current item as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrent(index);
                    }
                }
                // Copying the state lets the list rows show whether the current item is playing.
                newPlaylist.setPlaybackState(audioService.getPlaybackState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Applies the shuffle mode to both the activity's and the service's playlists and persists it
     * as PLAYLIST_MODE in the shared AudioActivity preferences; a toast appears only for a
     * non-empty message.
     */
    private void setPlaylistMode(final PlaylistMode mode, final String notification) {
        if (playlist != null) {
            playlist.setMode(mode);
        }
        final Playlist plist =
                (audioService != null) ? audioService.getPlaylist() : null;
        if (plist != null) {
            plist.setMode(mode);
        }

        final SharedPreferences prefs =
                getSharedPreferences(
                        "com.mivorio.dev236164.app241598.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes the preference synchronously before the toast is shown.
                editor.commit();
            }
        }

        if ((notification != null) && (notification.length() > 0)) {
            showToast(notification);
        }
    }

    /**
     * Same pattern for repeat mode; the stored REPEAT_MODE is what the repeat button reads to
     * choose the next mode.
     */
    private void setRepeatMode(RepeatMode mode, final String notification) {

        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        final SharedPreferences prefs =
                getSharedPreferences(
                        "com.mivorio.dev236164.app241598.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if ((notification != null) && (notification.length() > 0)) {
            showToast(notification);
        }

    }

    private void showToast(final String notification) {
        if ((notification != null) && (notification.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(notification);
                toast.show();
            }
        }
    }

    /**
     * Starts playback of a playlist index: marks it current, hands the playlist to the service
     * with auto-start off, and sends the service's play action with the index. The item is read
     * from the adapter, and when it is null only the current index changes.
     */
    void playTrack(final int index) {
        if (playlist != null) {
            playlist.setCurrent(index);
        }
        final ListAdapter adapter = getListAdapter();
        final AudioItem item = (AudioItem) adapter.getItem(index);

        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoStart(false);

                final String action = audioService.getPlayAction();
                final Intent intent = new Intent(action, null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX", index);
                startService(intent);

                // updateNowPlaying sets the title only when this cached view is null, so clearing
                // it makes the new track's title appear.
                trackTitleView = null;

                // If the service is not bound yet, the same play intent is used to bind; otherwise
                // the display is updated at once.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    /**
     * Starts a rebuild of the playlist from the packaged resource arrays. A skeleton playlist is
     * built and put in the manager's static holder, then the EXPAND request names the arrays and
     * the save file and asks for a save afterwards; the result returns as PLAYLIST_EXPANDED. If no
     * skeleton can be built, a toast is shown and the current playlist is redisplayed.
     */
    final void expandPlaylist() {

        final Intent intent = new Intent("com.mivorio.dev236164.app241598.Radio135441.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio135441_PlaylistManager.class);

        final Playlist pl = new PlaylistExpander(this)
                .setPath("Radio135441/radio_playlist_241598_236164_135441")
                .setLoadMode(PlaylistSource.AUTOMATIC)
                .setMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();

        if (pl != null) {
            // The static holder is set before the service starts because the intent carries no
            // playlist.
            Radio135441_PlaylistManager.setPlaylist(pl);

            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio135441_track_files);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio135441_track_titles);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio135441_track_descriptions);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio135441_track_types);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME",
                    "Radio135441_playlist.json");
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until the playlist receiver sees PLAYLIST_EXPANDED or an expansion
            // error.
            showRefreshProgress();

        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
                    .show();
            refreshList(getListView());
        }
    }

    final PlaylistMode getPlaylistMode() {
        // Mode comes from the activity's playlist, else from the service, else SEQUENTIAL.
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Any type other than the three ringtone manager types throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(final int type) {
        final String name;
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;

        case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;

        case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;

        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Stores the first visible row and the pixel top of its view, for example row 12 scrolled 30
     * pixels up gives listIndex 12 and listTop -30, which refreshList restores; it also records
     * the playlist status and current index.
     */
    private void saveListPosition() {
        final int position = getListView().getFirstVisiblePosition();
        final View listItem = getListView().getChildAt(0);
        final int offset = (listItem == null) ? 0 : listItem.getTop();

        final SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        if (sp != null) {
            final SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putInt("listIndex", position);
                editor.putInt("listTop", offset);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getStatus().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when the service's playlist comes from this activity's playlist; the receivers and the
     * prev and next buttons use it to tell this screen's playback from any other.
     */
    final boolean isPlaylistPlaying() {
        return ((audioService != null) && (playlist != null) && playlist.isSourceOf(audioService
                .getPlaylist()));
    }

    /**
     * Without the time view the timer is not started.
     */
    void startProgressTimer() {
        if ((progressTimer != null) && (timeView != null)) {
            progressTimer.start();
            timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Assumes a phone when no telephony manager is available; otherwise any phone type other than
     * NONE counts.
     */
    private boolean hasPhoneService() {
        boolean phoneEnabled = true;

        final TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (manager != null) {
            phoneEnabled = (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }
        return phoneEnabled;
    }

    /**
     * Builds the share text: the service's track title unless it is the no-track string, plus the
     * URL for URL-showing items; otherwise the description of the playlist's current item; failing
     * both, the listening-to text with the screen title.
     */
    private Intent createShareIntent() {
        String text = "";
        if ((audioService != null) && audioService.hasTrack()) {
            String trackName = audioService.getTrackTitle();
            if ((trackName != null) && (trackName.length() > 0)
                    && (!trackName.equals(getString(R.string.no_track)))) {
                text = getString(R.string.listening_to, trackName);
            }
            final AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.showsUrl()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUrl();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            text = describeItem(playlist.getCurrentItem());
        }
        if (text.length() == 0) {
            text =
                    getString(R.string.listening_to,
                            ActionBarHelper.getTitle(this, themeIndex));
        }
        // The result is a plain text send intent; callers either start it or give it to the share
        // provider.
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * The seek bar is looked up again if onStop cleared it.
     */
    void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * When the refresh item does not exist yet, the request is remembered in progressVisible for
     * onCreateOptionsMenu to apply.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        } else {
            progressVisible = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressVisible = false;
    }

    /**
     * The playlist goes through the manager's static holder, which is set before the SAVE request
     * starts.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev236164.app241598.Radio135441.PlaylistManager.action.SAVE",
                null, this, Radio135441_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135441_playlist.json");
        Radio135441_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.stop();
        }
    }

    /**
     * Handles the transport buttons and the shuffle and repeat indicators.
     */
    @Override
    public void onClick(final View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands over the playlist first so the service plays this list, starting
                    // at its current index or at 0 without a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    final String action = audioService.getPlayAction();
                    final Intent intent = new Intent(action, null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX",
                            ((playlist != null) ? playlist.getCurrentIndex() : 0));
                    intent.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }

            } else if (id == R.id.pause) {
                if (audioService != null) {
                    final String action = audioService.getPauseAction();
                    final Intent intent = new Intent(action, null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    final String action = audioService.getStopAction();
                    final Intent intent = new Intent(action, null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // With the service on this playlist, previous and next are sent to it; otherwise
                // only the list's current item moves and the rows are redrawn.
                if (isPlaylistPlaying()) {
                    final String action = audioService.getPreviousAction();
                    final Intent intent = new Intent(action, null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    final String action = audioService.getNextAction();
                    final Intent intent = new Intent(action, null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SHUFFLE and SEQUENTIAL and shows which one is now on.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles from the stored mode: OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS,
                // ALL_TRACKS to OFF; nothing stored counts as OFF.
                final RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
                        "com.mivorio.dev236164.app241598.AudioActivity", Context.MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (mode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * The menu item's id holds the list position and its group the action, and listOffset turns
     * the position into a playlist index. Ringtone, notification and alarm entries run only when
     * enabled; share builds a text from the item; group 6 remembers the item and opens the track
     * info progress dialog; the other groups download, cancel, play, pause, stop, rewind or delete
     * the cached copy. Every listed group returns true, even when its flag is off.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        final int id = item.getItemId();
        if (id != -1) {
            final int position = id + listOffset;
            switch (item.getGroupId()) {
            default:
                return super.onContextItemSelected(item);

            case 1:
                if (ringtoneEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                if (shareEnabled) {
                    Intent intent;
                    if (playlist != null) {
                        final AudioItem selection = playlist.getItem(position);
                        if (selection != null) {
                            final String description = describeItem(selection);
                            // An item with no description falls back to the listening-to text with
                            // the screen title.
                            final String text = (description.length() == 0)
                                    ? getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeIndex))
                                    : description;
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                .show();
                        intent = null;
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 6:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        final boolean isLive = audioItem.getPlayerType().isLive();
                        pendingItem = audioItem;
                        // Preparing this dialog starts the fetch for pendingItem.
                        showDialog(TRACK_INFO_PROGRESS_DIALOG_ID);
                    }
                }
                break;
            case 11: // save and play
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(position);
                    // Live items and those not marked downloadable are skipped. With a bound cache
                    // service the download is queued directly; otherwise the cache service is
                    // started with a DOWNLOAD intent. Group 11 asks for playback after the
                    // download, group 12 does not.
                    if ((audioItem != null) && audioItem.isDownloadable()
                            && !audioItem.getPlayerType().isLive()) {
                        if (audioCacheService != null) {
                            audioCacheService
                                    .queueDownload(audioItem.getUrl(), false, true);
                        } else {
                            final Intent intent =
                                    new Intent(
                                            "com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra(
                                    "com.mivorio.dev236164.app241598.extra.FROM_URI", audioItem.getUrl());
                            intent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY",
                                    true);
                            startService(intent);
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(position);
                    if ((audioItem != null) && audioItem.isDownloadable()
                            && !audioItem.getPlayerType().isLive()) {
                        if (audioCacheService != null) {
                            audioCacheService.queueDownload(audioItem.getUrl(), false, false);
                        } else {
                            final Intent intent =
                                    new Intent(
                                            "com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra(
                                    "com.mivorio.dev236164.app241598.extra.FROM_URI", audioItem.getUrl());
                            intent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY",
                                    false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13:
                if (playlist != null) {
                    if (audioCacheService != null) {
                        final AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUrl());
                        }
                    }
                }
                break;
            case 14:
                playTrack(position);
                break;
            case 15:
                playTrack(position);
                break;
            case 16:
                if (audioService != null) {
                    if (playlist != null) {
                        final Playlist svc = audioService.getPlaylist();
                        // Pause and stop act only when the service plays this playlist and the
                        // position is playable.
                        final boolean playing = playlist.isSourceOf(svc) && playlist.isPlayable(position);
                        if (playing) {
                            audioService.refresh();
                            audioService.setAutoStart(false);
                            final String action = audioService.getPauseAction();
                            final Intent intent =
                                    new Intent(action, null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;
            case 17:
                if (audioService != null) {
                    if (playlist != null) {
                        final Playlist svc = audioService.getPlaylist();
                        final boolean playing = playlist.isSourceOf(svc) && playlist.isPlayable(position);
                        if (playing) {
                            audioService.refresh();
                            audioService.setAutoStart(false);
                            final String action = audioService.getStopAction();
                            final Intent intent =
                                    new Intent(action, null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;
            case 18:
                if (audioService != null) {
                    if (playlist != null) {
                        final Playlist svc = audioService.getPlaylist();
                        boolean updated = false;

                        final boolean playing = playlist.isSourceOf(svc) && playlist.isPlayable(position);
                        // Rewind resets the service position when it plays this list, and in both
                        // cases stores position 0 for the URL in the cache service; rows are
                        // redrawn only if something changed.
                        if (playing) {
                            audioService.refresh();
                            audioService.setAutoStart(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUrl(position), 0);
                            }
                            updated = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUrl(position), 0);
                                updated = true;
                            }
                        }

                        if (updated) {
                            final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            // Without a bound cache service the delete goes out as a DELETE intent
                            // instead.
                            audioCacheService.deleteCache(audioItem.getUrl());
                        } else {
                            final Intent intent =
                                    new Intent(
                                            "com.mivorio.dev236164.app241598.AudioCache.action.DELETE",
                                            null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra(
                                    "com.mivorio.dev236164.app241598.extra.FROM_URI", audioItem.getUrl());
                            startService(intent);
                        }
                    }
                }
                break;
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // An inflated id of -1 keeps the inflated layout's own root id.
            stub.setInflatedId(-1);
            final View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            } else {
                final TextView tv = (TextView) view.findViewById(R.id.track_title);
                if (tv != null) {
                    try {
                        // A color the helper rejects leaves the default text color.
                        tv.setTextColor(ColorHelper.parseColor("#bebebe"));
                    } catch (final IllegalArgumentException e) {
                    }
                }
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeIndex(this);
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        final ListView list = getListView();
        registerForContextMenu(list);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BitmapLoader.setScaledBitmap(backgroundImage, getResources(),
                    R.drawable.radio135441_background_image);
        }
        final View background = findViewById(R.id.background_frosting);
        if (background != null) {
            background.setBackgroundColor(0x7F333333);
        }

        boolean album = false;

        // Restores the track info dialog state, the title and the spinner flags; a pending or open
        // track info sets album, which later lowers the playlist load's maximum age to 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String txt = "got mLastBad7Html: " + lastHtml;
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            album = showingTrackInfo || (pendingItem != null);

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingSync = false;

        // Without a playlist in the manager, an expandable playlist is loaded from its saved file
        // (maximum age 24 hours, or 0 when track info is involved) and gets the refresh action;
        // otherwise one is built from the resource arrays and shown at once.
        if (!Radio135441_PlaylistManager.hasPlaylist(this)) {
            playlistExpandable = Playlist
                    .canExpand(this, R.array.Radio135441_track_types,
                            R.array.Radio135441_track_files);
            if (playlistExpandable) {
                this.needRefreshAction = true;
                loadPlaylist(album ? 0 : 86400000L);
            } else {
                playlist = new PlaylistExpander(this)
                .setPath("Radio135441/radio_playlist_241598_236164_135441")
                .setResources(
                        this,
                        R.array.Radio135441_track_files,
                        R.array.Radio135441_track_titles,
                        R.array.Radio135441_track_descriptions,
                        R.array.Radio135441_track_types)
                        .setLoadMode(PlaylistSource.AUTOMATIC)
                        .setMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                refreshList(list);
            }
        } else {
            // When the manager already holds a playlist, expandability is recomputed only on a
            // fresh start, since it was restored otherwise, and a running expansion shows the
            // spinner.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.canExpand(this, R.array.Radio135441_track_types,
                        R.array.Radio135441_track_files);
                this.needRefreshAction = playlistExpandable;
            }
            if (Radio135441_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.attachLayout(this, (LinearLayout) findViewById(R.id.contentLayout));

        AppInitializer.initialize(this);

        final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Entries carry the adapter position, not the playlist index, as their id;
     * onContextItemSelected adds listOffset again. Only a valid index gets entries, and the track
     * info entry only when the item exists.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
            final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int position = info.position + listOffset;

        if ((playlist != null) && playlist.isValidIndex(position)) {
            final AudioItem currentItem = playlist.getItem(position);
            if (currentItem != null) {
                menu.setHeaderTitle(currentItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);

            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 comes from DialogFactory; the track info dialog keeps its view in trackInfoView for
     * onPrepareDialog; the progress dialog gets a cancel listener built with this activity.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
        case 0:
            return DialogFactory.create(this);

        case TRACK_INFO_DIALOG_ID: {
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ClickDismissListener(this))
                    .setOnCancelListener(new CancelFlagListener(this)).create();
            return dialog;
        }

        case TRACK_INFO_PROGRESS_DIALOG_ID: {
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.getting_track_info));
            dialog.setIndeterminate(true);
            dialog.setOnCancelListener(new CancelTaskListener(this));
            return dialog;
        }

        default:
            return super.onCreateDialog(id);
        }
    }

    /**
     * The share item is kept only with a share provider, which is seeded with the current share
     * intent. The refresh item is kept only when needRefreshAction is set, and a spinner requested
     * before the menu existed is applied now.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareProviderEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                final ShareActionProvider sap = (ShareActionProvider) shareItem.getActionProvider();
                if (sap != null) {
                    sap.setHistoryFileName("share_history.xml");
                    sap.recordChosenIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressVisible) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any info fetch and drops the service and background image references, clearing the
     * image's drawables first.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.handleDestroy(this);
        super.onDestroy();

        AudioService audioService = this.audioService;
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;

        this.audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Adds listOffset to the tapped position; negative indices are ignored.
     */
    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        final int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items that set handled return true at once; the shuffle items leave it false, so they also
     * reach ActionBarHelper and the default handler. Repeat items count as handled only with a
     * playlist.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.stop: {
            final AudioService audioService = this.audioService;
            if (audioService != null) {
                final String action = audioService.getStopAction();
                final Intent intent = new Intent(action, null, this, audioService.getClass());
                startService(intent);
            }
            handled = true;
            break;
        }

        case R.id.refresh:
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;

        case R.id.share: {
            startActivity(createShareIntent());
            handled = true;
            break;
        }

        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;

        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;

        case R.id.goto_current_track:
            if (playlist != null) {
                final AudioService audioService = this.audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;

        default:
            break;
        }

        if (handled) {
            return true;
        }

        if (ActionBarHelper.handleMenuItem(this, item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position so refreshList can restore it, and ends the retained-instance
     * window.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.handlePause(this);
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * For the info dialog, fills each section: the title falls back to the no-title text, and
     * artist, album, year, stream status and description each show heading, divider and text when
     * non-empty and hide all three otherwise. For the progress dialog, starts the fetch that fits
     * pendingItem, since this runs every time the dialog is shown.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG_ID) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    final TextView tv1 = (TextView) trackInfoView
                            .findViewById(R.id.title_text);
                    if (tv1 != null) {
                        if ((trackInfoTitle != null)
                                && (trackInfoTitle.length() > 0)) {
                            tv1.setText(trackInfoTitle);
                        } else {
                            tv1.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    final View vw3 = trackInfoView
                            .findViewById(R.id.artist_heading);
                    final View vw4 = trackInfoView
                            .findViewById(R.id.artist_line);
                    final TextView tv3 = (TextView) trackInfoView
                            .findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null)
                            && (trackInfoArtist.length() > 0)) {
                        if (vw3 != null) {
                            vw3.setVisibility(View.VISIBLE);
                        }
                        if (vw4 != null) {
                            vw4.setVisibility(View.VISIBLE);
                        }
                        if (tv3 != null) {
                            tv3.setText(trackInfoArtist);
                            tv3.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (vw3 != null) {
                            vw3.setVisibility(View.GONE);
                        }
                        if (vw4 != null) {
                            vw4.setVisibility(View.GONE);
                        }
                        if (tv3 != null) {
                            tv3.setVisibility(View.GONE);
                        }
                    }

                    final View vw5 = trackInfoView
                            .findViewById(R.id.album_heading);
                    final View vw6 = trackInfoView.findViewById(R.id.album_line);
                    final TextView tv5 = (TextView) trackInfoView
                            .findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null)
                            && (trackInfoAlbum.length() > 0)) {
                        if (vw5 != null) {
                            vw5.setVisibility(View.VISIBLE);
                        }
                        if (vw6 != null) {
                            vw6.setVisibility(View.VISIBLE);
                        }
                        if (tv5 != null) {
                            tv5.setText(trackInfoAlbum);
                            tv5.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (vw5 != null) {
                            vw5.setVisibility(View.GONE);
                        }
                        if (vw6 != null) {
                            vw6.setVisibility(View.GONE);
                        }
                        if (tv5 != null) {
                            tv5.setVisibility(View.GONE);
                        }
                    }

                    final View vw7 = trackInfoView.findViewById(R.id.year_heading);
                    final View vw8 = trackInfoView.findViewById(R.id.year_line);
                    final TextView tv7 = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null)
                            && (trackInfoYear.length() > 0)) {
                        if (vw7 != null) {
                            vw7.setVisibility(View.VISIBLE);
                        }
                        if (vw8 != null) {
                            vw8.setVisibility(View.VISIBLE);
                        }
                        if (tv7 != null) {
                            tv7.setText(trackInfoYear);
                            tv7.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (vw7 != null) {
                            vw7.setVisibility(View.GONE);
                        }
                        if (vw8 != null) {
                            vw8.setVisibility(View.GONE);
                        }
                        if (tv7 != null) {
                            tv7.setVisibility(View.GONE);
                        }
                    }

                    final View vw9 = trackInfoView.findViewById(R.id.shoutcast_heading);
                    final View vw10 = trackInfoView.findViewById(R.id.shoutcast_line);
                    final TextView tv9 = (TextView) trackInfoView
                            .findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null)
                            && (trackInfoShoutcast.length() > 0)) {
                        if (vw9 != null) {
                            vw9.setVisibility(View.VISIBLE);
                        }
                        if (vw10 != null) {
                            vw10.setVisibility(View.VISIBLE);
                        }
                        if (tv9 != null) {
                            tv9.setText(trackInfoShoutcast);
                            tv9.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (vw9 != null) {
                            vw9.setVisibility(View.GONE);
                        }
                        if (vw10 != null) {
                            vw10.setVisibility(View.GONE);
                        }
                        if (tv9 != null) {
                            tv9.setVisibility(View.GONE);
                        }
                    }

                    final View vw11 = trackInfoView
                            .findViewById(R.id.description_heading);
                    final View vw12 = trackInfoView
                            .findViewById(R.id.description_line);
                    final TextView tv11 = (TextView) trackInfoView
                            .findViewById(R.id.description_text);
                    if ((trackInfoDescription != null)
                            && (trackInfoDescription.length() > 0)) {
                        if (vw11 != null) {
                            vw11.setVisibility(View.VISIBLE);
                        }
                        if (vw12 != null) {
                            vw12.setVisibility(View.VISIBLE);
                        }
                        if (tv11 != null) {
                            tv11.setText(trackInfoDescription);
                            tv11.setVisibility(View.VISIBLE);
                            final ScrollView sv = (ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);
                            if (sv != null) {
                                // The scroll restore is posted to run later on the UI thread
                                // rather than during preparation.
                                sv.post(new ScrollToPositionRunnable(this, sv));
                            }
                        }
                    } else {
                        if (vw11 != null) {
                            vw11.setVisibility(View.GONE);
                        }
                        if (vw12 != null) {
                            vw12.setVisibility(View.GONE);
                        }
                        if (tv11 != null) {
                            tv11.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == TRACK_INFO_PROGRESS_DIALOG_ID) {
            final AudioItem item = pendingItem;
            if (item != null) {
                // Live items fetch stream info only when their URL differs from lastHtml;
                // otherwise empty info is delivered at once through postMetadata.
                if (item.getPlayerType().isLive()) {
                    if (isNewTrackHtml(item.getUrl())) {
                        pendingItem = item;
                        final TrackCallbackListener callback = new TrackCallbackListener(this, item);
                        final StreamInfoTask task = new StreamInfoTask(callback);
                        // infoTask keeps the task so onDestroy can cancel it.
                        infoTask = task;
                        task.execute(item.getUrl());
                    } else {
                        postMetadata(item, StreamInfo2.empty());
                    }
                } else {
                    pendingItem = item;
                    final TrackInfoCallback callback = new TrackInfoCallback(this, item);
                    // Local items are read from the app's assets, under the playlist folder when
                    // there is one; remote items are fetched by URL.
                    if (item.isLocal()) {
                        final MetadataTask task = new MetadataTask(callback);
                        infoTask = task;
                        try {
                            String filename = item.getUrl();
                            // Uses the playlist's folder when a playlist is set. A non-empty
                            // folder is prefixed, as in "folder/file".
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if ((folder != null) && !"".equals(folder)) {
                                filename = folder + '/' + filename;
                            }
                            final AssetFileDescriptor afd = getAssets().openFd(filename);
                            task.execute(afd);

                        } catch (final IOException e) {

                            // A missing or unreadable asset clears the pending request and posts
                            // an error runnable instead of a result.
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new TrackInfoErrorRunnable(this, item));
                            }
                        }

                    } else {
                        final StreamFetchTask task = new StreamFetchTask(callback);
                        infoTask = task;
                        task.execute(item.getUrl());
                    }
                }
            } else {
                // With no pending item a no-info runnable is posted, so the progress dialog still
                // gets an outcome.
                if (uiHandler != null) {
                    uiHandler.post(new NoTrackInfoRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only for expandable playlists: an EXPANDED status rebuilds the list, and a SAVED status
     * reloads it with a 24-hour maximum age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.handleRestart();
            final PlaylistStatus status = Radio135441_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * The list state is held until onResume, which applies and clears it.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.handleResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Keys match those read in onCreate and onRestoreInstanceState. The scroll offset is written
     * only while the dialog is open; otherwise onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        final AudioItem item = pendingItem;
        if (item != null) {
            outState.putParcelable("GettingTrackInfo", item);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        View scroller;
        if (showingTrackInfo && (trackInfoView != null)
                && ((scroller = trackInfoView.findViewById(R.id.scrollview)) != null)) {
            trackInfoScrollY = scroller.getScrollY();
            outState.putInt("TrackInfoScrollY", trackInfoScrollY);
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressVisible);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service unless a bind is done or pending, registers the three receivers, and
     * refreshes the now-playing display. Receivers are created only when null, and onStop
     * unregisters and nulls them, so each start registers them once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.handleStart(this);

        ActionBarHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);

        streamType = PodcastPreferences.getDefaultPlayMode(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            final Intent intent = new Intent(
                    "com.mivorio.dev236164.app241598.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            final IntentFilter filter =
                    new IntentFilter("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236164.app241598.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio135441$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            final IntentFilter filter =
                    new IntentFilter("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio135441$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            final IntentFilter filter =
                    new IntentFilter("com.mivorio.dev236164.app241598.Radio135441.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev236164.app241598.Radio135441.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev236164.app241598.Radio135441.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev236164.app241598.Radio135441.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev236164.app241598.Radio135441.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio135441$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving it.
        if (playlistExpandable && !Radio135441_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        // Unbinds if bound or still binding, and resets bindRequested so the next onStart binds
        // again.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Cached views are dropped so they are looked up again after a restart, and the spinner is
        // hidden.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleHelper.handleStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService audioService = this.audioService;
    }

    /**
     * statusText is updated even when the title view cannot be found, so it is still saved and
     * compared.
     */
    final void setTrackTitle(final String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Does nothing unless the service plays this playlist. With a track, the title is set only
     * when no title view is cached, and the time shows the service position, or 0:00 for -1; while
     * playing, progressUpdater is posted for one second later.
     */
    final void updateNowPlaying() {

        if ((audioService != null) && isPlaylistPlaying()) {
            int pos;

            final boolean hasTrackName = audioService.hasTrack();
            if (hasTrackName) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getTrackTitle());
                }

                pos = audioService.getPosition();
                if (pos != -1) {
                    setTimeText(TimeFormatter.formatTime(pos));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying() && (timeView != null)) {
                    timeView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    void updatePlayPauseButtons(final boolean playing) {
        // When both buttons exist exactly one is visible: pause only while playing this activity's
        // playlist, play otherwise.
        final boolean showPause = playing && isPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

    void setTimeText(final String textValue) {
        if (timeView == null) {
            timeView = (TextView) findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(textValue);
        }
    }

    /**
     * Dialog ids for showDialog; 0 is taken by the DialogFactory dialog, so these two must stay
     * different from it.
     */
    static final int TRACK_INFO_DIALOG_ID = 2;
    static final int TRACK_INFO_PROGRESS_DIALOG_ID = 3;
}
