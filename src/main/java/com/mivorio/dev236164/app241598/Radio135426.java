/*
 * Activity that lists a radio playlist and drives a bound audio service. It binds and registers
 * three broadcast receivers in onStart, and unbinds and unregisters them in onStop. The playlist
 * is either built straight from array resources or, when expandable, requested from the playlist
 * manager service, whose broadcasts lead the receivers to copy the manager's static current
 * playlist into mPlaylist. Row taps, context menu items and player buttons become intents or calls
 * to the audio and cache services, while the audio receiver pushes state, position and title
 * changes back into the title, time and button views. Track info is fetched in the background when
 * its progress dialog is prepared, and onPrepareDialog fills the info dialog from fields that
 * survive restarts through the saved instance state; scroll position and playback modes go to
 * shared preferences.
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

public class Radio135426 extends SherlockListActivity implements View.OnClickListener {
    private static boolean sLogEnabled = true;

    /**
     * Shared by all instances; onCreate uses its lookup for the action bar display options.
     */
    private static ActionBarHelper2 sActionBarHelper = new ActionBarHelper2();

    /**
     * Listens for service state changes
     */
    private Radio135426$AudioServiceReceiver mReceiver;

    /**
     * Listens for set-ringtone service events
     */
    private Radio135426$SetRingtoneReceiver mSetRingtoneReceiver;

    /**
     * Listens for playlist manager events
     */
    private Radio135426$PlaylistManagerReceiver mPlaylistManagerReceiver;

    /**
     * The current playlist
     */
    Playlist mPlaylist;

    /**
     * The player type read from the preferences
     */
    private PlayerType mPlayerType = PlayerType.STREAM;

    /**
     * Dialog ids for onCreateDialog and onPrepareDialog: DOWNLOAD_TRACK_INFO is the progress
     * dialog whose preparation starts the info fetch, and TRACK_INFO lays out the fetched info
     * fields.
     */
    private static final int INFO_DIALOG_ID = 0;
    private static final int TRACK_INFO = 2;
    private static final int DOWNLOAD_TRACK_INFO = 3;

    /**
     * Context menu group ids. onContextItemSelected switches on the group and takes the list
     * position from the item id, so the values must stay distinct.
     */
    private static final int CTX_MENU_RINGTONE = 1;
    private static final int CTX_MENU_NOTIFICATION = 2;
    private static final int CTX_MENU_ALARM = 3;
    private static final int CTX_MENU_SHARE = 4;
    private static final int CTX_MENU_TRACK_INFO = 6;
    private static final int CTX_MENU_CACHE_AND_PLAY = 11;
    private static final int CTX_MENU_CACHE = 12;
    private static final int CTX_MENU_CANCEL_CACHE = 13;
    private static final int CTX_MENU_PLAY = 14;
    private static final int CTX_MENU_DEFAULT = 15;
    private static final int CTX_MENU_PAUSE = 16;
    private static final int CTX_MENU_STOP = 17;
    private static final int CTX_MENU_RESET_CACHE = 18;
    private static final int CTX_MENU_CLEAR_CACHE = 19;

    /**
     * The theme used for the action bar, or -1 if not known yet
     */
    int themeId = -1;

    /**
     * Tracks the ringtone types that are allowed
     */
    private boolean mRingtoneAllowed = false;
    /**
     * Like mRingtoneAllowed, each flag gates both the context menu entry in onCreateContextMenu
     * and its action in onContextItemSelected.
     */
    private boolean mNotificationAllowed = false;
    private boolean mAlarmAllowed = false;

    /**
     * Tracks whether tracks can be shared or not
     */
    private boolean mShareAllowed = true;

    /**
     * True if the Share action is shown in the action bar
     */
    private boolean mShareEnabled = false;

	boolean dirty = false;

    /**
     * The view displaying the progress of the current track. Cached as an
     * instance variable for sake of speed
     */
    SeekBar seekBar;

    /**
     * The view displaying the current position of the track. Cached as an
     * instance variable for sake of speed
     */
    TextView timeView;

    /**
     * Helper for updating the seek bar and time display
     */
    ProgressTimer mProgressTimer = new ProgressTimer(new ProgressTimerCallback135426(this));

    /**
     * Runnable posted to update the progress display. Cached as an instance
     * variable as an optimization.
     */
    Runnable progressUpdater = new ProgressUpdater135426(this);

    /**
     * Cached views
     */
    private TextView titleView;
    private ImageView backgroundView;

    /**
     * The player buttons
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * The current status
     */
    String statusText;

    /**
     * The audio service
     */
    AudioService audioService;

    /**
     * The cache service
     */
    AudioCacheService cacheService;

    boolean serviceConnected;

    /**
     * True if the audio service is bound to us
     */
    boolean serviceBound = false;

    /**
     * True if binding is in progress
     */
    private boolean bindRequested = false;

    /**
     * Display rotation at the time the activity was created
     */
    private int rotation = -1;

    /**
     * True when showing track info
     */
    boolean showingTrackInfo;

    /**
     * Track info title
     */
    String infoTitle;

	/**
	 * Track info album
	 */
	String infoAlbum;

	/**
	 * Track info artist
	 */
	String infoArtist;

	/**
	 * Track info year
	 */
	String infoYear;

	/**
	 * Track info shoutcast info
	 */
	String infoShoutcast;

	/**
	 * Track info description
	 */
	String infoDescription;

	/**
	 * Track info ScrollView position
	 */
	int infoScrollY;

	/**
	 * The track info view
	 */
	private View infoView;

    /**
     * True if a track should be played once the list has been updated
     */
    boolean refreshPending;

    /**
     * The scroll position in the list
     */
    private Parcelable listState;

	/**
	 * True if the refresh menu action should be shown
	 */
	private boolean needRefreshAction;

	/**
	 * True if we should show the refresh icon as progress
	 */
	private boolean refreshProgress;

	/**
	 * The refresh menu item
	 */
	private MenuItem refreshItem;

	/**
	 * The last URL for which the stream metadata could not be fetched
	 */
	volatile String lastBadHtml;

    /**
     * The item we are getting info for
     */
    AudioItem pendingItem;

    /**
     * The track info fetching task
     */
    PendingTask pendingTask;

	/**
	 * The track info handler
	 */
	InfoHandler infoTask;

    /**
     * Offset added to list positions to get playlist positions
     */
    private int listOffset;

    /**
     * True if the playlist can be expanded
     */
    private boolean expandable;

    /**
     * Used to cache the toast message
     */
    private Toast toast = null;

    /**
     * Cache sync task, cancelled when the activity stops
     */
    private CacheSyncTaskB cacheSyncTask;

    /**
     * Handler used to post messages from background thread to UI thread
     */
    private final Handler handler = new Handler();

    /**
     * True when the instance is retained for a configuration change
     */
    private boolean retainedInstance;

    /**
     * Connects the audio service to this activity
     */
    private ServiceConnection audioConnection = new AudioServiceConnection135426(this);

    /**
     * Connects the cache service to this activity
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection135426(this);

    /**
     * Builds share text for one item: the title, then whichever of artist, album and year are
     * non-empty in parentheses, then the URI if it is shareable. An item with no title falls back
     * to its URI. Used by the Share context item and by buildShareIntent when the service is not
     * prepared.
     */
    private String describeItem(AudioItem item) {
        String webPageTitle = "";
        if (item != null) {
            webPageTitle = item.getTitle();
            if (webPageTitle != null && webPageTitle.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // Example: title Song, artist A, no album and year 1999 give Song (A, 1999); with
                // only a year the result is Song (1999).
                if (hasArtist || hasAlbum || hasYear) {
                    String info = webPageTitle + " (";
                    if (hasArtist) {
                        info += artist;
                        if (hasAlbum)
                            info += ", " + album;
                        if (hasYear)
                            info += ", " + year;
                    } else if (hasAlbum) {
                        info += album;
                        if (hasYear)
                            info += ", " + year;
                    } else if (hasYear) {
                        info += year;
                    }
                    info += ")";
                    webPageTitle = info;
                }
                // The URI is joined with a single space; webPageTitle is non-empty here because a
                // title was required to get this far.
                if (item.hasShareableUri()) {
                    if (webPageTitle.length() > 0)
                        webPageTitle += " ";
                    webPageTitle += item.getUri();
                }
            } else {
                webPageTitle = item.getUri();
                // A null URI becomes the empty string so the length test at the end cannot throw.
                if (webPageTitle == null || webPageTitle.length() <= 0)
                    webPageTitle = "";
                else
                    webPageTitle = item.getUri();
            }
        }
        // A non-empty result is run through the listening_to format. When item is null or nothing
        // describes it, the result stays empty.
        String progressMsg = webPageTitle.length() > 0 ? getString(R.string.listening_to, webPageTitle) : "";
        return progressMsg;
    }

    /**
     * Starts SetRingtoneService for the item at a playlist position after checking, in order, that
     * external storage is mounted, that a playlist exists, that the position holds an item, that
     * the item is not a live stream and, for TYPE_RINGTONE, that the device has a phone. Each
     * failed check shows a long toast instead. type must be one of the three RingtoneManager
     * types, since typeName throws for anything else.
     */
    private void setRingtone(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (mPlaylist != null) {
                // Get the item at the selected position in the list
                AudioItem item = null;
                // An out-of-range position leaves item null, which leads to the could-not-get-item
                // toast instead of a getItem call.
                if (mPlaylist.isValidPosition(position))
                    item = mPlaylist.getItem(position);
                if (item != null) {
                    if (item.getUriType().isStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                typeName(type)), Toast.LENGTH_LONG).show();
                    } else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                        // The ringtone option needs a phone
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_FOLDER",
                                mPlaylist.getFolder());
                        intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_TYPE", type);

                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Error: could not get selected item from list
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // External storage is not mounted so we can't set any tones
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            typeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing the largest age in
     * milliseconds it may accept. PlaylistManagerReceiver handles the manager's PLAYLIST_LOADED
     * and PLAYLIST_NOT_LOADED broadcasts.
     */
    private void requestPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev236164.app241598.Radio135426.PlaylistManager.action.LOAD", null,
                this, Radio135426_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME",
                "Radio135426_playlist.json");
        intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Binds mPlaylist to the list. The first call creates the PlaylistAdapter, and later calls
     * swap the playlist into it. It then restores the scroll saved by savePosition and, if a
     * refresh asked for it, starts track 0. A null listView does nothing, which leaves
     * refreshPending set for a later call.
     */
    void updateList(ListView listView) {
        if (listView != null) {
            ListAdapter adapter = getListAdapter();
            if (adapter == null) {
                adapter = new PlaylistAdapter(this, mPlaylist, R.layout.audio_list_row_radio135426);
                setListAdapter(adapter);
            } else {
                // Assumes the existing adapter is the PlaylistAdapter created above; any other
                // ListAdapter type would throw ClassCastException here.
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(mPlaylist);
                }
            }
            // Set the list to its old position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Keys match savePosition; with nothing saved both default to 0, the top of the
                // list.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // We can try playing again
            if (refreshPending && mPlaylist != null && audioService != null) {
                // Playback restarts at track 0 only if the service is stopped, or is busy with a
                // different playlist; a service already busy with this list keeps playing. The
                // flag is cleared either way.
                boolean isSame = mPlaylist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isBusy() && !isSame)) {
                    playTrack(0);
                }
                refreshPending = false;
            }
        }
    }

    /**
     * Fills in the track info fields from the item and its stream info
     */
    void setTrackInfo(AudioItem item, StreamInfo2 streamInfo) {
        // Fills the info fields read by onPrepareDialog. Empty stream info is detected by identity
        // with StreamInfo2.empty(). item must not be null.
        if (streamInfo != null && streamInfo != StreamInfo2.empty()) {
            String newline = System.getProperty("line.separator");
            // A known song title goes under the station title after a blank line: station title,
            // empty line, song title.
            if (streamInfo.getSongTitle().length() > 0) {
                infoTitle = item.getTitle() + newline + newline + streamInfo.getSongTitle();
            } else {
                infoTitle = item.getTitle();
            }
            // Any non-zero status reads as online and 0 as offline, followed by one line each for
            // current and unique listeners, peak listeners, maximum listeners and bitrate.
            infoShoutcast = new StringBuilder()
                    .append(streamInfo.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(streamInfo.getCurrentListeners()),
                            Integer.valueOf(streamInfo.getUniqueListeners()))).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(streamInfo.getPeakListeners()))).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(streamInfo.getMaxListeners()))).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(streamInfo.getBitrate()))).toString();
        } else {
            infoTitle = item.getTitle();
            infoShoutcast = "";
        }
        // Artist, album and year are blanked, so onPrepareDialog hides those sections for every
        // item set here.
        infoArtist = "";
        infoAlbum = "";
        infoYear = "";
        infoDescription = item.getDescription();
    }

    /**
     * Called when an info fetch finishes. pendingItem and pendingTask are cleared first so
     * onSaveInstanceState no longer saves the item and onDestroy has nothing to cancel. The result
     * is then posted to the UI thread through the handler.
     */
    void postTrackInfo(AudioItem item, StreamInfo2 streamInfo) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null)
            handler.post(new PlayTrackRunnable135426(this, item, streamInfo));
    }

    /**
     * Returns true if the cached copy of the given URI exists
     */
    boolean isCached(String uri) {
        // Short-circuits to false without a cache service or with a null or empty URI. Otherwise
        // the answer is whether a file exists at the service's cache path for that URI.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * Returns the display name of a ringtone type
     *
     * @param type One of the RingtoneManager types
     * @throws IllegalArgumentException If type is an invalid value
     */
    private String typeName(int type) {
        String name = null;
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
     * Sets the time next to the seek bar
     * @param timeStr The text to set
     */
    void setTimeText(String timeStr) {
        // Looked up lazily and cached; while the layout has no time_current view the call does
        // nothing.
        if (timeView == null) {
            timeView = (TextView) findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(timeStr);
        }
    }

    /**
     * Sets the status label
     *
     * @param text The new text
     */
    final void setTitleText(String text) {
        // statusText is set even if the view is missing, so the receivers and onSaveInstanceState
        // still see the latest text.
        statusText = text;

        // Make sure we have the view or no changes will be visible
        if (titleView == null) {
            // onStop and playTrack clear titleView, so the next call looks it up again.
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null)
            titleView.setText(text);
    }

    /**
     * Builds a placeholder playlist for the fixed path and hands it to the playlist manager
     * through its static current-playlist slot. It then sends EXPAND with the resource arrays for
     * files, titles, descriptions and types, asking for a save afterwards. The refresh spinner
     * runs until PlaylistManagerReceiver gets PLAYLIST_EXPANDED or an ERROR with ERROR_EXPANDING.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev236164.app241598.Radio135426.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio135426_PlaylistManager.class);

        PlaylistExpander pe = new PlaylistExpander(this);
        Playlist playlist = pe
                .setPath("Radio135426/radio_playlist_241598_236164_135426")
                .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setActivityClassName(getClass().getName()).build();
        // If no placeholder could be built, the user gets a toast and the list is rebuilt from
        // whatever mPlaylist already holds.
        if (playlist != null) {
            Radio135426_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio135426_track_files);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio135426_track_titles);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio135426_track_descriptions);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio135426_track_types);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME",
                    "Radio135426_playlist.json");
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Picks the mode from the activity's playlist first, then from the audio service, and falls
     * back to SEQUENTIAL when neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (mPlaylist != null) {
                mode = mPlaylist.getPlaylistMode();
            } else if (audioService != null)
                mode = audioService.getPlaylistMode();
            else
                mode = PlaylistMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Sets the playlist mode (shuffle, sequential, etc.) and saves it to
     * preferences. Can optionally show a toast message.
     *
     * @param mode     One of the PlaylistMode values
     * @param message  The toast message to show, or null to skip
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        // Applies the mode to the activity's playlist and, separately, to the service's playlist,
        // which can be a different object. It then stores the mode name under PLAYLIST_MODE. mode
        // must not be null, since mode.name() is called.
        if (mPlaylist != null) {
            mPlaylist.setPlaylistMode(mode);
        }

        Playlist p = null;
        if (audioService != null) {
            p = audioService.getPlaylist();
        }
        if (p != null) {
            p.setPlaylistMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev236164.app241598.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes the preferences before returning, on the calling thread.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Save current position for faster startup
     */
    private void savePosition() {
        // Records the first visible row and its top offset in pixels for updateList to restore,
        // plus the player state name and current track of mPlaylist. Called from onPause and
        // before a refresh. Example: with row 12 first and scrolled 30 pixels past its top, index
        // 12 and top -30 are saved, and setSelectionFromTop(12, -30) later puts it back.
        ListView listView = getListView();
        int index = listView.getFirstVisiblePosition();
        View itemView = listView.getChildAt(0);
        // With no child views, as in an empty list, the offset is 0.
        int top = (itemView == null) ? 0 : itemView.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (mPlaylist != null) {
                    editor.putString("playerState", mPlaylist.getPlayerState().name());
                    editor.putInt("currentTrack", mPlaylist.getCurrentTrack());
                }

                editor.commit();
            }
        }
    }

    /**
     * True only when the service's playlist is the same as mPlaylist, whether or not audio is
     * playing. Receivers, button updates and refreshPlayerUi all gate on it.
     */
    final boolean isPlayingPlaylist() {
        boolean isPlaying = audioService != null && mPlaylist != null
                && mPlaylist.isSameAs(audioService.getPlaylist());
        return isPlaying;
    }

    /**
     * Makes sure the time view is shown
     */
    void showTimeView() {
        // Does nothing until setTimeText has looked up timeView; after that it restarts the
        // progress timer and makes the time visible.
        if (mProgressTimer != null && timeView != null) {
            mProgressTimer.restart();
            timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the progress timer
     */
    void stopProgressTimer() {
        if (mProgressTimer != null) {
            mProgressTimer.cancel();
        }
    }

    /**
     * Returns false on devices without a phone
     */
    private boolean hasTelephony() {
        // A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE means no
        // phone.
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Creates the intent used for the Share action.
     *
     * @return The intent for the Share action
     */
    private Intent buildShareIntent() {
        // Share text comes from the prepared service's now-playing text and current item. Without
        // a prepared service it comes from the playlist's current item via describeItem, and as a
        // last resort from the app title. The no_track placeholder is never shared as a title.
        // Example: now playing Track A with a shareable URI gives the listening_to text for Track
        // A, a space, then the URI.
        String webPageTitle = "";
        if (audioService != null && audioService.isPrepared()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0) {
                if (!title.equals(getString(R.string.no_track)))
                    webPageTitle = getString(R.string.listening_to, title);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.hasShareableUri()) {
                if (webPageTitle.length() > 0)
                    webPageTitle += " ";
                webPageTitle += audioItem.getUri();
            }
        } else if (mPlaylist != null && mPlaylist.getCurrentTrack() != -1) {
            webPageTitle = describeItem(mPlaylist.getCurrentItem());
        }
        if (webPageTitle.length() == 0)
            webPageTitle = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, webPageTitle);
        return intent;
    }

    /**
     * Shows indeterminate progress in place of the refresh actionbar item, or
     * tells onCreateOptionsMenu() to do so
     */
    private void showRefreshProgress() {
        // Before the options menu exists this only sets the flag. onCreateOptionsMenu calls it
        // again once refreshItem is found, which shows the spinner and clears the flag.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgress = false;
        } else {
            refreshProgress = true;
        }
    }

    /**
     * Resets the seek bar and the time text
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Turns off the refresh progress and shows the static icon instead
     */
	final void hideRefreshProgress() {
        // Clears the flag even without a menu item, so a later onCreateOptionsMenu does not bring
        // the spinner back.
        if (refreshItem != null)
            refreshItem.setActionView(null);
        refreshProgress = false;
    }

    /**
     * Catches up the UI with the current playing state, in case the activity is
     * paused or stopped and is out of sync with the service.
     */
    final void refreshPlayerUi() {
        // Only acts when the service is playing this activity's playlist. The title is set only
        // when titleView is not cached yet, as after onStop or playTrack cleared it.
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.isPrepared()) {
                // Set title if not set already
                if (titleView == null)
                    setTitleText(audioService.getNowPlayingText());

                // Set the time
                int seekPosition = audioService.getPosition();
                // -1 means the service has no position; it shows as 0:00.
                if (seekPosition != -1)
                    setTimeText(TimeFormatter.format(seekPosition));
                else
                    setTimeText("0:00");

                // The progress updater is scheduled one second out, and only while audio is
                // playing and the time view is known.
                if (audioService.isPlaying() && timeView != null) {
                    // Make sure progress updater is running
                    timeView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Writes out the current playlist to a new file
     */
    final void savePlaylist() {
        // Puts mPlaylist in the manager's static slot before sending SAVE with the fixed file
        // name, so the slot already holds this playlist when the intent goes out.
        Intent intent = new Intent("com.mivorio.dev236164.app241598.Radio135426.PlaylistManager.action.SAVE", null,
                this, Radio135426_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME",
                "Radio135426_playlist.json");

        // Send the playlist object directly to the service
        Radio135426_PlaylistManager.setCurrentPlaylist(mPlaylist);

        startService(intent);
    }

    /**
     * Applies the mode to the service and the playlist, then stores its name under REPEAT_MODE,
     * the key the repeat toggle in onClick reads to pick the next mode.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (mPlaylist != null)
            mPlaylist.setRepeatMode(mode);

        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev236164.app241598.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Shows the pause button while this playlist is playing and the play
     * button otherwise.
     *
     * @param visible True if playing
     */
    void updatePlayButtons(boolean visible) {
        // A true argument only counts while this playlist is the one the service plays. In that
        // case pause shows and play hides; otherwise it is the reverse.
        visible = visible && isPlayingPlaylist();
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (visible) {
                // Show only the pause button
                playButton.setVisibility(View.GONE);
            } else {
                // Show only the play button
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (visible) {
                // Show only the pause button
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                // Show only the play button
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * lastBadHtml holds the last stream URI whose info fetch failed. That URI, or a null one, is
     * not new, so onPrepareDialog skips fetching it again.
     */
    boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Play an item from the list at the given position
     *
     * @param position The playlist position
     */
    void playTrack(int position) {
        // Makes position current, hands the playlist to the service and starts its play action
        // with TRACK_INDEX; position indexes both the playlist and the list adapter. Without a
        // connected service only the current track changes.
        if (mPlaylist != null) {
            mPlaylist.setCurrentTrack(position);
        }
        ListAdapter listAdapter = getListAdapter();
        AudioItem item = (AudioItem) listAdapter.getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(mPlaylist);
                audioService.refresh();
                audioService.setResumeAfterCall(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                intent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX", position);
                startService(intent);
                titleView = null; // A new title will be coming in shortly...
                // The play intent doubles as the bind intent when no binding exists yet.
                // bindRequested keeps onStart from binding again and lets onStop unbind.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshPlayerUi();
                }
            }
        }
    }

    /**
     * Associates the audio service with the given playlist
     *
     * @param playlist The current playlist
     */
    void syncPlaylistWithService(Playlist playlist) {
        // We must associate the playlist with the audio service
        if (audioService != null && playlist != null) {
            // Keeps the service in step with a newly loaded list. With no service playlist, the
            // new one is simply handed over. If the service playlist equals mPlaylist, only the
            // playback state is copied. If it differs and is not the same list, the method returns
            // and the service keeps its own playlist; otherwise the current track is carried over
            // by index, item or URI.
            Playlist servicePlay = audioService.getPlaylist();
            if (servicePlay != null) {
                Playlist.reset();
                if (!servicePlay.isEqualTo(mPlaylist)) {
                    if (!servicePlay.isSameAs(playlist)) {
                        // New playlist is not the same as the old one
                        return;
                    }

                    // The two playlists match, so now set the current track
                    // the same in the new playlist
                    int trackIndex = servicePlay.getCurrentTrack();
                    // The service's index is trusted only if its item matches the item playing;
                    // otherwise the playing item is looked up in the new list, first as an item
                    // and then by URI. Example: service index 3 holds another item and the playing
                    // item sits at 5 in the new list, so track 5 becomes current.
                    if (trackIndex == -1
                            || !AudioItem.isSame(servicePlay.getItem(trackIndex),
                            audioService.getCurrentItem())) {
                        // Look the current song up in the new playlist by item
                        // and URI
                        trackIndex = -1;
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            trackIndex = playlist.indexOf(audioItem);
                            if (trackIndex == -1)
                                trackIndex = playlist.indexOfUri(audioItem.getUri());
                        }
                    }
                    // An index of -1, or one out of range, leaves the new list's current track
                    // unchanged.
                    if (playlist.isValidPosition(trackIndex)) {
                        playlist.setCurrentTrack(trackIndex);
                    }
                }
                playlist.setPlaybackState(audioService.getPlaybackState());
            }

            audioService.setPlaylist(playlist);
            audioService.refresh();
        }
    }

    /**
     * Shows a toast message, reusing the cached toast
     *
     * @param text The message
     */
    private void showToast(String text) {
        // Creates one Toast on first use and reuses it, changing its text before each show; null
        // or empty text shows nothing.
        if (text != null && text.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the player buttons and mode toggles. Play hands mPlaylist to the service and starts
     * it at the playlist's current track, or at 0 without a playlist; pause and stop only send
     * their actions. Prev and next go to the service when it plays this list; otherwise they move
     * the playlist's own cursor and redraw the rows.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(mPlaylist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = mPlaylist != null ? mPlaylist.getCurrentTrack() : 0;
                    intent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {

                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(
                            audioService.getPrevAction(), null, this,
                            audioService.getClass()));
                } else {
                    if (mPlaylist != null) {
                        mPlaylist.previous();
                        BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                        if (baseAdapter != null)
                            baseAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(
                            audioService.getNextAction(), null, this,
                            audioService.getClass()));
                } else {
                    if (mPlaylist != null) {
                        mPlaylist.next(AdvanceReason.MANUAL);
                        BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                        if (baseAdapter != null)
                            baseAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, OFF, starting from the stored
                // REPEAT_MODE (OFF if none). A stored name that is not a RepeatMode constant makes
                // valueOf throw.
                RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
                        "com.mivorio.dev236164.app241598.AudioActivity", Context.MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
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
     * Item ids carry the raw list position from onCreateContextMenu, and group ids pick the
     * action. Every known group reports handled, even when its checks stop it from acting; unknown
     * groups and INVALID_POSITION go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        int itemId = item.getItemId();
        if (itemId != AdapterView.INVALID_POSITION) {
            // Adds listOffset back to get the playlist position; with an offset of 2, list row 5
            // is playlist item 7.
            int position = listOffset + itemId;
            switch (item.getGroupId()) {
                case CTX_MENU_RINGTONE:
                    if (mRingtoneAllowed)
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case CTX_MENU_NOTIFICATION:
                    if (mNotificationAllowed)
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case CTX_MENU_ALARM:
                    if (mAlarmAllowed)
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;
                case CTX_MENU_SHARE:
                    // Shares the selected row's item, not the playing one; an item that describes
                    // to nothing shares the app title instead.
                    if (mShareAllowed) {
                        // Use the currently selected track, not the playing
                        // track
                        Intent intent = null;

                        if (mPlaylist != null) {
                            // Get the item at the selected position in the list
                            AudioItem item2 = mPlaylist.getItem(position);
                            if (item2 != null) {
                                String webPageTitle = describeItem(item2);
                                if (webPageTitle.length() == 0)
                                    webPageTitle = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeId));
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, webPageTitle);
                            } else {
                                // Error: could not get selected item from list
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Stores the item in pendingItem and shows the progress dialog; onPrepareDialog
                // starts the fetch for that item.
                case CTX_MENU_TRACK_INFO:
                    if (mPlaylist != null) {
                        AudioItem audioItem = mPlaylist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getUriType().isStream();
                            pendingItem = audioItem;
                            showDialog(DOWNLOAD_TRACK_INFO);
                        }
                    }
                    break;
                // Only cacheable non-stream items are downloaded. With a connected cache service
                // the download is called directly; otherwise the DOWNLOAD intent starts the
                // service with AUTOPLAY true. CTX_MENU_CACHE below differs only in passing false.
                case CTX_MENU_CACHE_AND_PLAY:
                    if (mPlaylist != null) {
                        // Get the item at the selected position in the list
                        AudioItem audioItem = mPlaylist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable()
                                && !audioItem.getUriType().isStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY",
                                        true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CTX_MENU_CACHE:
                    if (mPlaylist != null) {
                        // Get the item at the selected position in the list
                        AudioItem audioItem = mPlaylist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable()
                                && !audioItem.getUriType().isStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY",
                                        false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CTX_MENU_CANCEL_CACHE:
                    // Cancelling needs a connected cache service; there is no intent path.
                    if (mPlaylist != null && cacheService != null) {
                        // Get the item at the selected position in the list
                        AudioItem audioItem = mPlaylist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Play and the default item both play the chosen position.
                case CTX_MENU_PLAY:
                    playTrack(position);
                    break;
                case CTX_MENU_DEFAULT:
                    playTrack(position);
                    break;
                // Pause and stop act only on the track the service is playing from this playlist;
                // other rows are ignored.
                case CTX_MENU_PAUSE:
                    if (audioService != null && mPlaylist != null
                            && mPlaylist.isSameAs(audioService.getPlaylist())
                            && mPlaylist.isCurrentTrack(position)) {
                        audioService.refresh();
                        audioService.setResumeAfterCall(false);
                        startService(new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass()));
                    }
                    break;
                case CTX_MENU_STOP:
                    if (audioService != null && mPlaylist != null
                            && mPlaylist.isSameAs(audioService.getPlaylist())
                            && mPlaylist.isCurrentTrack(position)) {
                        audioService.refresh();
                        audioService.setResumeAfterCall(false);
                        startService(new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass()));
                    }
                    break;
                case CTX_MENU_RESET_CACHE:
                    if (audioService != null && mPlaylist != null) {
                        boolean changed;
                        // If the row is the track being played, the player is released before its
                        // download progress is set back to 0. For any other row the progress is
                        // reset only with a cache service, and changed then decides whether rows
                        // are redrawn.
                        if (mPlaylist.isSameAs(audioService.getPlaylist())
                                && mPlaylist.isCurrentTrack(position)) {
                            // Stop the player before touching its cached file
                            audioService.refresh();
                            audioService.setResumeAfterCall(false);
                            audioService.releasePlayer();
                            if (cacheService != null) {
                                cacheService.setDownloadProgress(mPlaylist.getTrackUri(position), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setDownloadProgress(mPlaylist.getTrackUri(position), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null)
                                listAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case CTX_MENU_CLEAR_CACHE:
                    // Deletes the cached file through the service when it is connected, otherwise
                    // through the DELETE intent.
                    if (mPlaylist != null) {
                        // Get the item at the selected position in the list
                        AudioItem audioItem = mPlaylist.getItem(position);
                        if (audioItem != null) {
                            if (cacheService != null)
                                cacheService.deleteCache(audioItem.getUri());
                            else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev236164.app241598.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Sets up the layout and player controls, then restores the fields saved by
     * onSaveInstanceState. It then gets a playlist: an expandable one is requested from the
     * playlist manager unless the manager is already loading or expanding, and a static one is
     * built straight from the array resources.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

		ViewStub playerStub = (ViewStub) findViewById(R.id.music_controls);
		if (playerStub != null) {
			// The radio controls layout replaces the stub; NO_ID keeps the inflated view's own id.
			playerStub.setLayoutResource(R.layout.radio_controls);
			playerStub.setInflatedId(View.NO_ID);
			View playerInclude = playerStub.inflate();
			if (playerInclude == null) {
				playerStub.setVisibility(View.GONE);
			} else {
				// Apply the title text color
				TextView trackTitle = (TextView) playerInclude.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// An unparseable color throws IllegalArgumentException, and the title
						// keeps its layout color.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Ignore an invalid color
					}
				}
			}
		}

        // Play button
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        // Pause button
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        // Stop button
        if (stopButton == null)
            stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);

        // -1 marks the theme as not read yet.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setDisplayOptions(actionBar, false, sActionBarHelper.lookup(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // A long press on a row opens the menu built by onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundView = (ImageView) findViewById(R.id.background_image);
        if (backgroundView != null) {
            BitmapLoader.setScaledBitmap(backgroundView, getResources(), R.drawable.radio135426_background_image);
        }
        View backgroundFrost = findViewById(R.id.background_frosting);
		if (backgroundFrost != null) {
			// The color is ARGB: alpha 0x7f, about half opaque, over dark gray 0x333333.
			backgroundFrost.setBackgroundColor(0x7f333333);
		}

        boolean openedTrackInfo = false;
        if (savedInstanceState != null) {
            // Was the track info dialog showing?
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            // Keys must match those written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastBadHtml;

			// Was it paused while we were checking for track info?
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // Set when a fetch was in progress or the info dialog was open, which makes the
            // playlist request below use a max age of 0.
            openedTrackInfo = pendingItem != null || showingTrackInfo;

            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTitleText(statusText);

            // Was it showing the Refresh icon as progress?
            refreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");

            // Should we show the Refresh action?
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            // Can the playlist be expanded?
            expandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        refreshPending = false;
        // Skipped while the playlist manager is loading or expanding, so a second request is not
        // started.
        if (!Radio135426_PlaylistManager.isLoadingOrExpanding(this)) {
            expandable = Playlist.isExpandable(this,
                    R.array.Radio135426_track_types, R.array.Radio135426_track_files);
            if (expandable) {
                needRefreshAction = true;

                // Reload right away if track info was showing, else accept a
                // playlist up to a day old
                long maxAgeMillis = (!showingTrackInfo && !openedTrackInfo) ? 24 * 60 * 60 * 1000L : 0L;
                requestPlaylist(maxAgeMillis);
            } else {
                // List is static, so just load from array resources
                PlaylistExpander pe = new PlaylistExpander(this);
                // A static list is built synchronously and shown at once, without the playlist
                // manager.
                mPlaylist = pe
                        .setPath("Radio135426/radio_playlist_241598_236164_135426")
                        .setResources(this, R.array.Radio135426_track_files,
								R.array.Radio135426_track_titles,
                                R.array.Radio135426_track_descriptions,
                                R.array.Radio135426_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setActivityClassName(getClass().getName()).build();
                updateList(listView);
            }
        } else {
            // The loader or expander is running, so wait so we don't start another one
            if (savedInstanceState == null) {
                // Only on a fresh start; a restored state already carries expandable and
                // needRefreshAction.
                expandable = Playlist.isExpandable(this, R.array.Radio135426_track_types,
						R.array.Radio135426_track_files);
                needRefreshAction = expandable;
            }

            // If the manager is mid-expansion, the spinner is shown, or queued until the menu
            // exists.
            if (Radio135426_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		Tracker.init(this);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		// The rotation at creation time is kept in rotation; it stays -1 if no display is found.
		if (display != null)
			rotation = display.getRotation();
	}

    /**
     * Builds the long-press menu for a row. The playlist position adds listOffset, but each item
     * id keeps the raw list position, which onContextItemSelected offsets again. Rows outside the
     * playlist get no items from here, and the ringtone entry also needs a phone.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;

		if (mPlaylist != null &&
				mPlaylist.isValidPosition(position)) {
			AudioItem audioItem = mPlaylist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// Track info is only offered for rows that have an item.
				menu.add(CTX_MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (mRingtoneAllowed && hasTelephony()) // Needs a phone
                menu.add(CTX_MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            if (mNotificationAllowed)
                menu.add(CTX_MENU_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
            if (mAlarmAllowed)
                menu.add(CTX_MENU_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
            if (mShareAllowed )
                menu.add(CTX_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
		}
    }

    /**
     * TRACK_INFO keeps its inflated view in infoView for onPrepareDialog and onSaveInstanceState.
     * DOWNLOAD_TRACK_INFO is an indeterminate progress dialog whose cancel goes to
     * DownloadCancelListener135426. Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg = null;
        switch (id) {
            case INFO_DIALOG_ID:
                dlg = DialogFactory.create(this);
                break;
            case TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                infoView = factory.inflate(R.layout.audio_track_info, null);
                dlg = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(infoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener135426(this))
                        .setOnCancelListener(new DialogCancelListener135426(this))
                        .create();
                break;
            case DOWNLOAD_TRACK_INFO:
                dlg = new ProgressDialog(this);
                ((ProgressDialog) dlg).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dlg).setIndeterminate(true);
                ((ProgressDialog) dlg).setOnCancelListener(new DownloadCancelListener135426(this));
                break;
            default:
                dlg = super.onCreateDialog(id);
                break;
        }
        return dlg;
    }

    /**
     * Inflates the radio menu, then the default one. The Share action provider gets the current
     * share intent only when mShareEnabled. The Refresh item is kept only when needRefreshAction,
     * and a spinner requested earlier is applied now that refreshItem exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (mShareEnabled) {
			// Set up the Share action
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			// Remove the Share action
			menu.removeItem(R.id.share);
		}

        inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshProgress) {
				showRefreshProgress();
			}
		} else {
			// Remove the Refresh action
			refreshItem = null;
			// refreshItem is nulled when the item is removed, so later show and hide calls fall
			// back to the flag.
			menu.removeItem(R.id.refresh);
		}

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info fetch and drops the service reference, then frees the background
     * image drawables.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        // Release the audio service
        AudioService audioService = this.audioService;
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
        pendingItem = null;
        this.audioService = null;

        // Help the garbage collector
        if (backgroundView != null) {
            // Both the image and background drawables are dropped so the bitmap set in onCreate is
            // no longer held by the view.
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }

    }

    @Override
    protected void onListItemClick(ListView listView, View view, int listPosition, long id) {
        // List rows map to playlist positions by adding listOffset; negative results are not
        // played.
        int playlistPosition = listOffset + listPosition;
        if (playlistPosition >= 0) {
            playTrack(playlistPosition);
        }
        super.onListItemClick(listView, view, listPosition, id);
    }

    /**
     * Shuffle items set the mode but report unhandled, so ActionBarHelper and the superclass still
     * see them. Repeat items act only with a playlist. Anything not handled here goes to
     * ActionBarHelper, then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.shuffle_mode_on:
                handled = false;
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                handled = false;
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (mPlaylist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else
                    handled = false;
                break;
            case R.id.repeat_mode_single:
                if (mPlaylist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else
                    handled = false;
                break;
            case R.id.repeat_mode_all:
                if (mPlaylist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else
                    handled = false;
                break;

            case R.id.goto_current_track:
                if (mPlaylist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            case R.id.refresh:
                // The scroll position is saved first so updateList restores it after the
                // expansion.
                savePosition();
                expandPlaylist();
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            case R.id.share:
                Intent intent = buildShareIntent();
                startActivity(intent);
                break;

            default:
                handled = false;
        }

        return handled || ActionBarHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();

        // Saving on every pause gives updateList a recent scroll position and the playlist's
        // current state.
        savePosition();
        retainedInstance = false;
    }

    /**
     * For TRACK_INFO, each of the five sections is shown only when its field is non-empty, and a
     * placeholder replaces a missing title. For DOWNLOAD_TRACK_INFO, the fetch for pendingItem
     * starts: stream info for a stream URI not known to fail, metadata from an asset file
     * descriptor, or a stream fetch for any other URI. With no pending item, an error toast is
     * posted instead.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO) {
			// Fields are filled only while showingTrackInfo is set and the view exists.
			if (showingTrackInfo && infoView != null) {
                TextView textView = (TextView) infoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (infoTitle != null && infoTitle.length() > 0)
                        textView.setText(infoTitle);
                    else
                        textView.setText(getString(R.string.track_has_no_title));
                }

                View headingView = infoView.findViewById(R.id.artist_heading);
                View lineView = infoView.findViewById(R.id.artist_line);
                textView = (TextView) infoView.findViewById(R.id.artist_text);
                if (infoArtist != null && infoArtist.length() > 0) {
                    if (headingView != null)
                        headingView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(infoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null)
                        headingView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                headingView = infoView.findViewById(R.id.album_heading);
                lineView = infoView.findViewById(R.id.album_line);
                textView = (TextView) infoView.findViewById(R.id.album_text);
                if (infoAlbum != null && infoAlbum.length() > 0) {
                    if (headingView != null)
                        headingView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(infoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null)
                        headingView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                headingView = infoView.findViewById(R.id.year_heading);
                lineView = infoView.findViewById(R.id.year_line);
                textView = (TextView) infoView.findViewById(R.id.year_text);
                if (infoYear != null && infoYear.length() > 0) {
                    if (headingView != null)
                        headingView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(infoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null)
                        headingView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                headingView = infoView.findViewById(R.id.shoutcast_heading);
                lineView = infoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) infoView.findViewById(R.id.shoutcast_text);
                if (infoShoutcast != null && infoShoutcast.length() > 0) {
                    if (headingView != null)
                        headingView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(infoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null)
                        headingView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                headingView = infoView.findViewById(R.id.description_heading);
                lineView = infoView.findViewById(R.id.description_line);
                textView = (TextView) infoView.findViewById(R.id.description_text);
                if (infoDescription != null && infoDescription.length() > 0) {
                    if (headingView != null)
                        headingView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(infoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) infoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null)
                            scrollView.post(new ScrollRunnable135426(this, scrollView));
                    }
                } else {
                    if (headingView != null)
                        headingView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
            }
        } else if (id == DOWNLOAD_TRACK_INFO) {
			AudioItem audioItem = pendingItem;
			if (audioItem != null) {
				if (audioItem.getUriType().isStream()) {
					// A stream whose URI failed last time gets empty stream info at once instead
					// of a new fetch.
					if (isNewHtml(audioItem.getUri())) {
						// Save the item for later
						pendingItem = audioItem;
						StreamListener135426 streamListener = new StreamListener135426(this, audioItem);
						StreamInfoTask streamTask = new StreamInfoTask(streamListener);
						pendingTask = streamTask;
						streamTask.execute(audioItem.getUri());
					} else {
						// We got an error for this same track last time, so don't waste
						// time retrying
						postTrackInfo(audioItem, StreamInfo2.empty());
					}
				} else {
					pendingItem = audioItem;
					InfoListener135426 infoListener = new InfoListener135426(this, audioItem);
					// Assets are read through a file descriptor opened from the app's assets, with
					// the path resolved inside the playlist folder.
					if (audioItem.isAsset()) {
						// We will do the fetch in the background
						MetadataTask metadataTask = new MetadataTask(infoListener);
						pendingTask = metadataTask;
						try {
							// Open the audio file from the assets
							String filePath = audioItem.getUri();
							// With folder "music" and file "a.mp3" the asset path is "music/a.mp3",
							// and with no folder (or no mPlaylist loaded yet) it is just the file
							// name.
							String folderPath = mPlaylist != null ? mPlaylist.getFolder() : null;
							if (folderPath != null && !"".equals(folderPath)) {
								folderPath += "/" + filePath;
							} else {
								folderPath = filePath;
							}
							metadataTask.execute(getAssets().openFd(folderPath));
						}
						catch (IOException e) {
							// If the asset cannot be opened, the pending state is cleared and
							// ShowTrackInfoRunnable135426 is posted with the item alone.
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoRunnable135426(this, audioItem));
							}
						}
					} else {
						StreamFetchTask streamTask = new StreamFetchTask(infoListener);
						pendingTask = streamTask;
						streamTask.execute(audioItem.getUri());
					}
				}
			} else {
				if (handler != null) {
					handler.post(new ToastErrorRunnable135426(this));
				}
			}
		}
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable lists act here. A status of EXPANDED re-runs the expansion; SAVED
        // requests the playlist with a 24-hour max age, 86,400,000 ms, which fits in an int.
        if (expandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Radio135426_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylist(24 * 60 * 60 * 1000); // Every 24 hours
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The saved list state is only stored here; onResume applies it once the list exists and
        // then drops it.
        super.onRestoreInstanceState(savedInstanceState);

        // Make sure the ListView scroll position is the same
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Make sure the list position is the same
        if (listState != null) {
            // Applied once and then dropped, so later resumes keep the current scroll.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the instance is kept across a configuration change; onPause resets the flag.
        retainedInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in onCreate and onRestoreInstanceState. The info scroll
        // offset is only captured while the dialog shows; otherwise no offset is written and
        // onCreate reads 0.
        super.onSaveInstanceState(outState);

        // Make sure the ListView scroll position is the same
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Were we getting track info?
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && infoView != null) {
            View scrollView = infoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                infoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", infoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoShoutcast);
        outState.putString("TrackInfoDescription", infoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", expandable);
		outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Binds the audio service unless it is bound or a bind is pending, registers the three
        // receivers (each only if onStop cleared it), then catches the UI up with the service.
        // onStop undoes each step.
        super.onStart();

        LifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        // The default play mode is re-read on every start.
        mPlayerType = PodcastPreferences.getDefaultPlayMode(this);

        // Bind to the audio service if not already bound
        if (!serviceBound && !bindRequested) {
            // bindRequested is set before binding, so a second onStart before the connection
            // arrives does not bind twice.
            bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev236164.app241598.audio.action.START", null, this,
                    AudioService.class);
            // PLAYER_TYPE 3 is the same value the play button sends.
            intent.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);

            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // For receiving messages from the service
        if (mReceiver == null) {
            IntentFilter AudioMessageFilter = new IntentFilter(
                    "com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED");
            AudioMessageFilter
                    .addAction("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED");
            AudioMessageFilter.addAction("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED");
            AudioMessageFilter.addAction("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED");
            AudioMessageFilter.addAction("com.mivorio.dev236164.app241598.broadcast.ERROR");
            AudioMessageFilter.addCategory(Intent.CATEGORY_DEFAULT);

            mReceiver = new Radio135426$AudioServiceReceiver(this);
            if (mReceiver != null)
                registerReceiver(mReceiver, AudioMessageFilter);
        }

        // Filter for set-ringtone service messages
        if (mSetRingtoneReceiver == null) {
			IntentFilter MediaMessageFilter = new IntentFilter(
					"com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET");
			MediaMessageFilter.addAction("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR");

			MediaMessageFilter.addCategory(Intent.CATEGORY_DEFAULT);

			mSetRingtoneReceiver = new Radio135426$SetRingtoneReceiver(this);
			if (mSetRingtoneReceiver != null)
				registerReceiver(mSetRingtoneReceiver, MediaMessageFilter);
		}

        // Filter for playlist manager messages
        if (mPlaylistManagerReceiver == null) {
            IntentFilter playlistManagerMessageFilter = new IntentFilter(
					"com.mivorio.dev236164.app241598.Radio135426.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerMessageFilter.addAction(
					"com.mivorio.dev236164.app241598.Radio135426.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerMessageFilter.addAction(
					"com.mivorio.dev236164.app241598.Radio135426.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerMessageFilter.addAction(
					"com.mivorio.dev236164.app241598.Radio135426.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerMessageFilter.addAction(
					"com.mivorio.dev236164.app241598.Radio135426.PlaylistManager.broadcast.ERROR");

            playlistManagerMessageFilter.addCategory(Intent.CATEGORY_DEFAULT);

            mPlaylistManagerReceiver = new Radio135426$PlaylistManagerReceiver(this);
            if (mPlaylistManagerReceiver != null)
                registerReceiver(mPlaylistManagerReceiver, playlistManagerMessageFilter);
        }

        // Catch up with the current player state
        refreshPlayerUi();
    }

    /**
     * Order matters: the playlist is saved before the receivers go, and the service is unbound
     * only if it was bound or a bind is still pending.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Save the playlist unless the manager is busy with it
        if (expandable && !Radio135426_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Release service connection
        if (serviceBound || bindRequested) {
            // Unbinding a connection that was never bound throws, so the guard is needed.
            unbindService(audioConnection);
            // Both flags are cleared so the next onStart binds again.
            serviceBound = false;
            bindRequested = false;
        }

        // Each receiver is unregistered and nulled, which lets onStart register a fresh one.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        if (mSetRingtoneReceiver != null) {
            unregisterReceiver(mSetRingtoneReceiver);
            mSetRingtoneReceiver = null;
        }

        if (mPlaylistManagerReceiver != null) {
            unregisterReceiver(mPlaylistManagerReceiver);
            mPlaylistManagerReceiver = null;
        }

        // Help the garbage collector
        titleView = null;
        // Cleared views are looked up again on next use. seekBar stays null until resetSeekBar
        // finds it, so position broadcasts until then only update the time text.
        seekBar = null;

        // Turns the spinner off and clears its flag, so a menu recreated later does not show it.
        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
