/*
 * A list screen for a fixed radio playlist with play, pause, stop, previous, next, shuffle and
 * repeat controls. The playlist is either built directly from resource arrays or, when expandable,
 * obtained from the playlist manager service: a load request, with an expand request when nothing
 * is saved. The results come back through PlaylistManagerReceiver. Playback runs in the bound
 * AudioService, which this class drives with intents; AudioServiceReceiver carries the service's
 * state back into the views. Track details come from a progress dialog (3) that starts a fetch
 * task and a details dialog (2). List position, modes and UI state persist across restarts through
 * preferences and the instance bundle.
 */
package com.mivorio.dev236164.app241598;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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

public class Radio135434 extends SherlockListActivity implements android.view.View.OnClickListener {
    /**
     * Added to list row positions to get playlist indices in onListItemClick, onCreateContextMenu
     * and onContextItemSelected. Menu items carry the raw row position and the offset is added
     * again on selection.
     */
    private int listOffset;
    private boolean shareAllowed;
    boolean debugFlag;
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    private boolean ringtoneAllowed;
    private boolean notificationAllowed;
    private boolean alarmAllowed;
    private boolean shareProviderEnabled;
    private android.view.View trackInfoView;
    /**
     * Vertical scroll of the track info dialog, captured in onSaveInstanceState when the dialog
     * shows and read back from the bundle in onCreate.
     */
    int trackInfoScrollY;
    Playlist playlist;
    private static boolean defaultFlag;
    private static com.mivorio.dev236164.app241598.ActionBarHelper2 styleHelper;
    SeekBar seekBar;
    private Radio135434$AudioServiceReceiver audioServiceReceiver;
    private Radio135434$SetRingtoneReceiver ringtoneReceiver;
    private Radio135434$PlaylistManagerReceiver playlistReceiver;
    /**
     * The theme resource; -1 means not resolved yet, so onCreate asks ActionBarHelper for it.
     */
    int themeId;
    private com.mivorio.dev236164.app241598.CacheSyncTaskB2 loadTask;
    private android.widget.ImageButton playButton;
    private android.widget.ImageButton pauseButton;
    private android.widget.ImageButton stopButton;
    /**
     * Compared in isNewHtml against a live stream's URI: stream info is fetched only when the URI
     * differs. It survives recreation under the "LastBad7Html" key.
     */
    volatile java.lang.String lastHtml;
    com.mivorio.dev236164.app241598.AudioCacheService cacheService;
    boolean cacheServiceBound;
    private boolean playlistExpandable;
    private com.actionbarsherlock.view.MenuItem refreshItem;
    /**
     * Set when the refresh spinner was asked for before the refresh menu item existed;
     * onCreateOptionsMenu shows the spinner once refreshItem is assigned.
     */
    private boolean progressPending;
    /**
     * Decides whether the options menu keeps its refresh item; set when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    /**
     * When set, updateListView may start track 0 once and then clears the flag; onCreate starts it
     * false.
     */
    boolean pendingSelection;
    /**
     * Cached title view. When it is null, the view is looked up again, and refreshPlaybackUi also
     * rewrites the title from the service.
     */
    private android.widget.TextView trackTitleView;
    android.widget.TextView timeView;
    private android.widget.ImageView backgroundImage;
    /**
     * True once the service connection is up; onStart binds only when this and bindRequested are
     * both false.
     */
    boolean serviceBound;
    /**
     * Marks a bindService call already made, so onStart and playTrack do not bind twice before the
     * connection reports. onStop unbinds when either flag is set.
     */
    private boolean bindRequested;
    com.mivorio.dev236164.app241598.AudioService audioService;
    private com.mivorio.dev236164.app241598.PlayerType playerType;
    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean retainingConfig;
    boolean showingTrackInfo;
    java.lang.String trackInfoTitle;
    java.lang.String trackInfoAlbum;
    java.lang.String trackInfoArtist;
    java.lang.String trackInfoYear;
    java.lang.String trackInfoShoutcast;
    java.lang.String trackInfoDescription;
    /**
     * The last title text, kept even when no view exists yet. It is saved as "StatusText", and the
     * receivers compare it with the no_track placeholder.
     */
    java.lang.String statusText;
    private android.widget.Toast toast;
    /**
     * Item whose details the progress dialog is fetching. It is saved as "GettingTrackInfo", so a
     * recreated activity knows a fetch was under way and loads the playlist with a zero max age.
     */
    com.mivorio.dev236164.app241598.AudioItem pendingItem;
    /**
     * The running details fetch; onDestroy cancels it and showTrackMetadata clears it when results
     * arrive.
     */
    com.mivorio.dev236164.app241598.TrackInfoTask currentTask;
    com.mivorio.dev236164.app241598.ListTask listTask;
    /**
     * Screen rotation from the default display, -1 until onCreate reads it.
     */
    private int displayRotation;
    /**
     * List scroll state: saved in onSaveInstanceState, taken from the bundle in
     * onRestoreInstanceState, and applied once in onResume, then cleared.
     */
    private android.os.Parcelable listState;
    /**
     * Created in the constructor on the constructing thread; fetch results and errors are posted
     * through it.
     */
    private final android.os.Handler handler;

    /**
     * Asks SetRingtoneService to use the item at index as ringtone (type 1), notification sound
     * (2) or alarm sound (4). It checks in order: storage mounted, playlist present, item present,
     * item not a live stream, telephony for ringtones. Each failure shows a long toast (length 1).
     * Type must be 1, 2 or 4, since getSoundTypeName throws on anything else.
     */
    private void setAsSound(int index, int type) {
        final String externalStorageState = Environment.getExternalStorageState();
        // "mounted" is the value of Environment.MEDIA_MOUNTED; any other storage state stops here.
        if (!"mounted".equals(externalStorageState)) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), 1).show();
            return;
        }
        if (playlist != null) {
            AudioItem item = null;
            // An out-of-range index leaves item null, which gives the could-not-get-item toast
            // instead of a failed lookup.
            if (playlist.isValidIndex(index)) {
                item = playlist.getItem(index);
            }
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), 1).show();
                } else if (!hasTelephony() && type == 1) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                } else {
                    // The service receives the item, the playlist folder and the type; its reply
                    // is a RINGTONE_SET or ERROR broadcast.
                    final Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, 1).show();
        }
    }

    /**
     * Builds the share line for an item. Example: title "T", artist "A", album "B", year "Y" gives
     * "T (A, B, Y)". With only the year it gives "T (Y)", and with no details just "T". An item
     * without a title falls back to its URI alone, skipping details and the shared URI. A null
     * item gives "". A non-empty result is wrapped in R.string.listening_to.
     */
    private String buildNowPlayingText(AudioItem item) {
        String s;
        if (item != null) {
            s = item.getTitle();
            if (s == null || s.length() <= 0) {
                s = item.getUri();
                if (s != null && s.length() > 0) {
                    s = item.getUri();
                } else {
                    s = "";
                }
            } else {
                final String artist = item.getArtist();
                final String album = item.getAlbum();
                final String year = item.getYear();
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String s2 = String.valueOf(s) + " (";
                    if (hasArtist) {
                        s2 = String.valueOf(s2) + artist;
                        if (hasAlbum) {
                            s2 = String.valueOf(s2) + ", " + album;
                        }
                        if (hasYear) {
                            s2 = String.valueOf(s2) + ", " + year;
                        }
                    } else if (hasAlbum) {
                        s2 = String.valueOf(s2) + album;
                        if (hasYear) {
                            s2 = String.valueOf(s2) + ", " + year;
                        }
                    } else if (hasYear) {
                        s2 = String.valueOf(s2) + year;
                    }
                    s = String.valueOf(s2) + ")";
                }
                // The URI is appended after a space only on the titled path, so title "T" with a
                // shareable URI u gives "T u".
                if (item.shouldShareUri()) {
                    if (s.length() > 0) {
                        s = String.valueOf(s) + " ";
                    }
                    s = String.valueOf(s) + item.getUri();
                }
            }
        } else {
            s = "";
        }
        // An empty text stays empty rather than becoming "listening to", so callers can fall back
        // to the app title instead.
        return s.length() > 0 ? getString(R.string.listening_to, s) : "";
    }

    /**
     * The first call creates a PlaylistAdapter over the playlist with the radio row layout; later
     * calls only swap in the current playlist. The list scroll position written by
     * savePlaybackPosition under "listIndex" and "listTop" is then restored. A null list view does
     * nothing.
     */
    void updateListView(final ListView listView) {
        if (listView == null) {
            return;
        }
        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio135434));
        } else {
            final PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }
        final SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            getListView().setSelectionFromTop(preferences.getInt("listIndex", 0), preferences.getInt("listTop", 0));
        }
        // With pendingSelection set, track 0 starts if the service wants autoplay, or if it is
        // idle and holding a different playlist. The flag is cleared either way, so this happens
        // at most once per request.
        if (pendingSelection && playlist != null && audioService != null) {
            final boolean b = playlist.isSame(audioService.getPlaylist());
            if (audioService.shouldAutoPlay() || (audioService.isIdle() && !(b))) {
                playTrack(0);
            }
            pendingSelection = false;
        }
    }

    /**
     * True only for a non-null title that differs from lastHtml; while lastHtml is null, any
     * non-null title counts as new.
     */
    boolean isNewHtml(String title) {
        return title != null && !title.equals(lastHtml);
    }

    /**
     * Asks the playlist manager to load the saved playlist file, giving n as a maximum age in
     * milliseconds. The answer comes back to PlaylistManagerReceiver as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED. Callers pass 0 or 86400000 (24 × 60 × 60 × 1000, one day).
     */
    private void loadPlaylist(final long n) {
        final Intent intent = new Intent("com.mivorio.dev236164.app241598.Radio135434.PlaylistManager.action.LOAD", null, this, Radio135434_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135434_playlist.json");
        intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.MAX_AGE_MILLISECS", n);
        startService(intent);
    }

    /**
     * Selects index in the playlist, gives the playlist to the service and sends it a play intent
     * for that index. The list adapter must already be set, since the item is read from it; a null
     * item or an unbound service stops after the index change.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        final AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.update();
            audioService.setResume(false);
            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX", index);
            startService(intent);
            // refreshPlaybackUi fetches the title from the service only while this view is null,
            // so clearing it lets the new track's title appear.
            trackTitleView = null;
            // Without a connection, the service is bound with flag 1 (Context.BIND_AUTO_CREATE)
            // and the UI refresh waits; with one, the UI is refreshed immediately.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, 1);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Clears the fetch state before posting, so a save in the meantime no longer records the fetch
     * as running. The display work runs through the handler, on the thread that built the
     * activity.
     */
    void showTrackMetadata(AudioItem item, StreamInfo info) {
        currentTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new ShowTrackInfoRunnable(this, item, info));
        }
    }

    /**
     * Fills the track info fields for a live stream from its StreamInfo. Example: title "Radio"
     * with song "Tune" gives "Radio", two line separators, then "Tune". The stream text has five
     * lines: online or offline, current and unique listeners, peak, maximum and bitrate.
     */
    void applyStreamInfo(AudioItem item, StreamInfo info) {
        // A null info, or the very object StreamInfo.empty() returns (compared by reference),
        // gives the plain title and an empty stream section.
        if (info != null && info != StreamInfo.empty()) {
            String property = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + property + property + info.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getServerStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline))
                    .append(property)
                    .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()))).append(property)
                    .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(info.getPeakListeners()))).append(property)
                    .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(info.getMaxListeners()))).append(property)
                    .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(info.getBitrate()))).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are blanked for streams, so dialog 2 hides those sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * cache path the service gives for it.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getCacheFilePath(uri)).exists();
    }

    // Hands the new playlist to the service, keeping its current track selected where possible.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            // A service with no playlist just receives the new one, with no index repair and no
            // state copy.
            if (current != null) {
                Playlist.isLoggingEnabled();
                // When the service's list matches the activity's playlist, the index repair is
                // skipped but the playback state is still copied.
                if (!current.matches(playlist)) {
                    // If the service is playing an unrelated playlist, it is left alone and the
                    // new list is not handed over.
                    if (!current.isSame(newPlaylist)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    // The stored index is trusted only if it points at the item the service is
                    // actually playing; otherwise that item is searched for in the new list.
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            // The item is looked up first as an object, then by URI. Example: the
                            // service plays a URI that sits at index 5 of the new list, so the new
                            // list's current index becomes 5.
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOf(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // A result of -1 or out of range leaves the new list's own current index as it
                    // was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied so the list rows can show it.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.update();
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, and stores its
     * name as "PLAYLIST_MODE" in the shared preferences file. A toast appears only for a non-empty
     * message; menu callers pass null to change silently.
     */
    private void setPlaylistMode(final PlaylistMode playlistMode, String testString) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        Playlist t = null;
        if (audioService != null) {
            t = audioService.getPlaylist();
        }
        if (t != null) {
            t.setPlaylistMode(playlistMode);
        }
        final SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity", 0);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", playlistMode.name());
                edit.commit();
            }
        }
        if (testString != null && testString.length() > 0) {
            showToast(testString);
        }
    }

    /**
     * Applies the mode to the service and the playlist, and stores its name as "REPEAT_MODE". The
     * repeat button reads that stored name back to choose the next mode, so it must stay a
     * RepeatMode constant name.
     */
    private void setRepeatMode(final RepeatMode repeatMode, String testString) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        final SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity", 0);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (testString != null && testString.length() > 0) {
            showToast(testString);
        }
    }

    /**
     * statusText is updated even when the view cannot be found, so the text can still be saved and
     * restored.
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

    void setTimeText(final String text) {
        if (timeView == null) {
            timeView = (TextView) findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(text);
        }
    }

    /**
     * Builds an empty playlist shell (name, automatic source, current shuffle mode, repeat off,
     * this class as owner) and makes it the manager's current playlist. It then sends EXPAND with
     * the resource arrays and the file name loadPlaylist reads, asking for a save afterwards. The
     * refresh spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev236164.app241598.Radio135434.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio135434_PlaylistManager.class);
        final Playlist e = new PlaylistExpander(this).setName("Radio135434/radio_playlist_241598_236164_135434").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
        // If no shell can be built, a long toast appears and the list is redrawn with whatever
        // playlist it already had; no spinner is shown.
        if (e != null) {
            Radio135434_PlaylistManager.setCurrentPlaylist(e);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILES_RES_ID", R.array.Radio135434_track_files);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio135434_track_titles);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio135434_track_descriptions);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio135434_track_types);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135434_playlist.json");
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
            updateListView(getListView());
        }
    }

    final PlaylistMode getPlaylistMode() {
        // The mode comes from this playlist, then the service, and otherwise is sequential.
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * A missing TelephonyManager counts as having telephony. Phone type 0
     * (TelephonyManager.PHONE_TYPE_NONE) means no phone radio.
     */
    private boolean hasTelephony() {
        final TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    /**
     * Exactly one of play and pause is shown: pause only when b is true and this playlist is the
     * one playing, play otherwise. Visibility 8 is View.GONE and 0 is View.VISIBLE; both buttons
     * are looked up lazily.
     */
    void updatePlayPauseButtons(final boolean b) {
        final boolean b2 = b && isPlayingHere();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (b2) {
                playButton.setVisibility(8);
            } else {
                playButton.setVisibility(0);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (b2) {
                pauseButton.setVisibility(0);
            } else {
                pauseButton.setVisibility(8);
            }
        }
    }

    /**
     * Does nothing unless the service is bound and playing this playlist. The title is rewritten
     * only when its view is not cached, and a position of -1 shows as "0:00". The buttons follow
     * isPlaying.
     */
    final void refreshPlaybackUi() {
        if (audioService != null) {
            if (isPlayingHere()) {
                if (audioService.hasCurrentTrack()) {
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    final int position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }
                    // While playing, positionUpdater is scheduled 1000 ms later on the time view
                    // to keep the position moving.
                    if (audioService.isPlaying() && timeView != null) {
                        timeView.postDelayed(positionUpdater, 1000L);
                    }
                } else {
                    setTimeText("0:00");
                }
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * True only when the service and the playlist both exist and the service's playlist isSame as
     * this one. Every receiver update and transport shortcut depends on it.
     */
    final boolean isPlayingHere() {
        return audioService != null && playlist != null && playlist.isSame(audioService.getPlaylist());
    }

    /**
     * Records the first visible row and the pixel top of the first child (0 when the list is
     * empty), which updateListView restores with setSelectionFromTop. The playlist's state name
     * and current index are also stored. commit writes synchronously.
     */
    private void savePlaybackPosition() {
        final int firstVisiblePosition = getListView().getFirstVisiblePosition();
        final View child = getListView().getChildAt(0);
        int top = 0;
        if (child != null) {
            top = child.getTop();
        }
        final SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            final SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putInt("listIndex", firstVisiblePosition);
                edit.putInt("listTop", top);
                if (playlist != null) {
                    edit.putString("playerState", playlist.getPlaybackState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
     * The share text comes from the service's current track, otherwise from the playlist's current
     * item, otherwise from the app title. Example: service text "Song" with a shareable URI u
     * gives the listening_to text for "Song", a space and u. The result is a plain-text SEND
     * intent.
     */
    private Intent createShareIntent() {
        String buildNowPlayingText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            final String x = audioService.getNowPlayingText();
            // The no_track placeholder is never shared as a track title.
            if (x != null && x.length() > 0 && !x.equals(getString(R.string.no_track))) {
                buildNowPlayingText = getString(R.string.listening_to, x);
            }
            final AudioItem z = audioService.getCurrentItem();
            if (z != null && z.shouldShareUri()) {
                if (buildNowPlayingText.length() > 0) {
                    buildNowPlayingText = String.valueOf(buildNowPlayingText) + " ";
                }
                buildNowPlayingText = String.valueOf(buildNowPlayingText) + z.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            buildNowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
        }
        // With nothing to share, the text falls back to "listening to" plus the app title for
        // themeId.
        if (buildNowPlayingText.length() == 0) {
            buildNowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", buildNowPlayingText);
        return intent;
    }

    /**
     * Before the options menu exists there is no refresh item, so the request is remembered in
     * progressPending and applied in onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * The pending flag is cleared as well, so a spinner requested earlier does not reappear when
     * the menu is built later.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Makes the playlist the manager's current playlist before sending SAVE with the JSON file
     * name; the PLAYLIST_SAVED reply causes no UI change.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev236164.app241598.Radio135434.PlaylistManager.action.SAVE", null, this, Radio135434_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135434_playlist.json");
        Radio135434_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int n, int resultCode, Intent data) {
        super.onActivityResult(n, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper is told before the default back handling finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.update();
                    final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // The service receives this playlist first, so play always targets it. The
                    // index is the playlist's current one, or 0 without a playlist.
                    intent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service plays this playlist it moves to the previous track itself;
                // otherwise only the local cursor moves and the rows are redrawn, without starting
                // playback.
                if (isPlayingHere()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    final BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.error_no_playlist), 1).show();
                }
            } else if (id == R.id.next) {
                // Same split as previous: the service skips when playing this list, otherwise the
                // cursor advances with a MANUAL reason.
                if (isPlayingHere()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    final BaseAdapter baseAdapter2 = (BaseAdapter) getListAdapter();
                    if (baseAdapter2 != null) {
                        baseAdapter2.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.error_no_playlist), 1).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL is switched to SEQUENTIAL, so the button toggles
                // between the two.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the
                // stored name (OFF when nothing is stored). Enum.valueOf throws
                // IllegalArgumentException if the stored value is not a constant name.
                switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity", 0).getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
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
     * Dispatches a context menu choice by group for the row held in the item ID. Groups 1-3 set
     * sounds, 4 shares, 6 opens track info, 11-13 and 19 manage the cache, 14-15 play, 16-17 pause
     * or stop, and 18 releases or cancels.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean baseItemSelected;
        int index = item.getItemId();
        // An item ID of -1 belongs to no row and goes straight to the base class.
        if (index != -1) {
            index += listOffset;
            switch (item.getGroupId()) {
            // Groups 1, 2 and 3 map to sound types 1, 2 and 4; each runs only while its allowance
            // flag is set.
            case 1:
                if (ringtoneAllowed) {
                    setAsSound(index, 1);
                }
                break;

            case 2:
                if (notificationAllowed) {
                    setAsSound(index, 2);
                }
                break;

            case 3:
                if (alarmAllowed) {
                    setAsSound(index, 4);
                }
                break;

            // Shares the chosen row rather than the playing track, falling back to the app title
            // when the item has no text.
            case 4:
                if (shareAllowed) {
                    Intent intent;
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String buildNowPlayingText = buildNowPlayingText(audioItem);
                            if (buildNowPlayingText.length() == 0) {
                                buildNowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", buildNowPlayingText);
                        } else {
                            Toast.makeText(this, getString(R.string.error_could_not_get_selected_item), 1).show();
                            intent = null;
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.error_no_playlist), 1).show();
                        intent = null;
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // The item is stored in pendingItem and dialog 3 is shown; its onPrepareDialog starts
            // the fetch.
            case 6: {
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioItem.getTrackType().isLiveStream();
                        pendingItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            }
            // Groups 11 and 12 differ only in the autoplay flag (true for 11). A bound cache
            // service is called directly; otherwise a DOWNLOAD intent starts it. Live streams and
            // items that are not cacheable are skipped.
            case 11: {
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(audioItem.getUri(), false, true);
                        } else {
                            final Intent intent2 = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", audioItem.getUri());
                            intent2.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", true);
                            startService(intent2);
                        }
                    }
                }
                break;
            }
            case 12: {
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(audioItem.getUri(), false, false);
                        } else {
                            final Intent intent3 = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent3.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", audioItem.getUri());
                            intent3.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", false);
                            startService(intent3);
                        }
                    }
                }
                break;
            }
            // Uncaching needs a bound cache service; nothing happens without one.
            case 13: {
                if (playlist != null && cacheService != null) {
                    final AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        cacheService.uncache(audioItem.getUri());
                    }
                }
                break;
            }
            // Groups 14 and 15 both start the chosen row.
            case 14: {
                playTrack(index);
                break;
            }

            case 15: {
                playTrack(index);
                break;
            }
            // Pausing applies only when the row is the current track of the playlist the service
            // is playing.
            case 16: {
                if (audioService != null && playlist != null && playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.update();
                    audioService.setResume(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            }
            case 17: {
                if (audioService != null && playlist != null && playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.update();
                    audioService.setResume(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            }
            // For the service's current track, the player is released and any download of that URI
            // is cancelled. For another row, only the download is cancelled, which needs the cache
            // service. The rows are redrawn only when something was done.
            case 18: {
                if (audioService != null && playlist != null) {
                    boolean changed;
                    if (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.update();
                        audioService.setResume(false);
                        audioService.releasePlayer();
                        if (cacheService != null) {
                            cacheService.cancelDownload(playlist.getUri(index), 0);
                        }
                        changed = true;
                    } else if (cacheService != null) {
                        cacheService.cancelDownload(playlist.getUri(index), 0);
                        changed = true;
                    } else {
                        changed = false;
                    }
                    if (changed) {
                        final BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Deletes the cached file directly through a bound cache service, or through a DELETE
            // intent when none is bound.
            case 19: {
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteCachedFile(audioItem.getUri());
                        } else {
                            final Intent intent4 = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent4.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", audioItem.getUri());
                            startService(intent4);
                        }
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
            }
            // Every handled group reports the event consumed, even when a guard stopped the
            // action.
            baseItemSelected = true;
        } else {
            baseItemSelected = super.onContextItemSelected(item);
        }
        return baseItemSelected;
    }

    /**
     * Builds the screen: inflates the radio controls, wires the buttons, applies the theme and
     * background, and restores the saved UI state. Then it either asks the playlist manager for
     * the playlist or builds it directly from resources, and records the display rotation.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        // The controls stub is filled with the radio layout. setInflatedId(-1) (View.NO_ID) lets
        // the inflated views keep their own IDs, which the later findViewById calls rely on.
        final ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(-1);
            final View inflate = viewStub.inflate();
            if (inflate == null) {
                // If nothing was inflated, the stub is hidden (8 is View.GONE).
                viewStub.setVisibility(8);
            } else {
                TextView textView = (TextView) inflate.findViewById(R.id.track_title);
                if (textView != null) {
                    // ColorParser may throw IllegalArgumentException; the title then keeps its
                    // layout color.
                    try {
                        textView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ex) {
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
        // Only a theme that is still unresolved is looked up; a value already set is kept.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            ActionBarHelper.setup(supportActionBar, false, Radio135434.styleHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, supportActionBar, themeId);
        }
        final ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BitmapLoader.setScaledBitmap(backgroundImage, getResources(), R.drawable.radio135434_background_image);
        }
        final View viewById = findViewById(R.id.background_frosting);
        if (viewById != null) {
            // The frosting color is a packed ARGB int laid over the background image.
            viewById.setBackgroundColor(2134061875);
        }
        boolean gettingTrackInfo;
        if (bundle != null) {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            lastHtml = bundle.getString("LastBad7Html");
            String s = "got mLastBad7Html: " + lastHtml;
            pendingItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            // An item whose details were still being fetched counts as showing track info for the
            // load decision below.
            gettingTrackInfo = pendingItem != null ? true : showingTrackInfo;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            // A restored title is put back on screen; without one, the title stays as the layout
            // has it.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            gettingTrackInfo = false;
        }
        pendingSelection = false;
        // If the manager is neither loading nor expanding, a fresh request is made here; otherwise
        // the running request will answer through the receiver.
        if (!Radio135434_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio135434_track_types, R.array.Radio135434_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // With track info open or being fetched, the load passes max age 0 instead of one
                // day. Example: rotating while dialog 3 is up restores pendingItem, so
                // gettingTrackInfo is true and 0 is sent.
                if (showingTrackInfo || gettingTrackInfo) {
                    final long n2 = 0L;
                    loadPlaylist(n2);
                } else {
                    final long n2 = 86400000L;
                    loadPlaylist(n2);
                }
            } else {
                // A playlist that cannot be expanded is built straight from the four resource
                // arrays and shown without involving the manager.
                playlist = new PlaylistExpander(this).setName("Radio135434/radio_playlist_241598_236164_135434").addTracks(this, R.array.Radio135434_track_files, R.array.Radio135434_track_titles, R.array.Radio135434_track_descriptions, R.array.Radio135434_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
                updateListView(listView);
            }
        } else {
            // On a fresh start the expandable flag is recomputed; after recreation it comes from
            // the bundle. A running expansion shows the spinner again.
            if (bundle == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio135434_track_types, R.array.Radio135434_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio135434_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust music volume on this screen.
        setVolumeControlStream(3);
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        Tracker.init(this);
        final Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Items carry the raw row position as ID; listOffset is added again in onContextItemSelected.
     * Nothing is added for rows outside the playlist.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        final AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
        final int n = adapterContextMenuInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(n)) {
            final AudioItem b = playlist.getItem(n);
            if (b != null) {
                contextMenu.setHeaderTitle(b.getTitle());
                // The track info entry (group 6) appears only when the row has an item; the header
                // then shows that item's title.
                contextMenu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, matching the check in setAsSound.
            if (ringtoneAllowed && hasTelephony()) {
                contextMenu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                contextMenu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                contextMenu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 comes from DialogFactory. Dialog 2 shows track details and is filled in
     * onPrepareDialog; dialog 3 is an indeterminate progress dialog shown while details are
     * fetched.
     */
    @Override
    protected Dialog onCreateDialog(final int n) {
        switch (n) {
            case 0: {
                return DialogFactory.create(this);
            }
            case 2: {
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ResetFlagClickListener(this)).setOnCancelListener(new ResetFlagCancelListener(this)).create();
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelPlaylistLoadDialogListener(this));
                return progressDialog;
            }
            default: {
                return super.onCreateDialog(n);
            }
        }
    }

    /**
     * The share provider gets its history file and an intent built now, so the shared text
     * reflects the state at menu creation. When sharing through the provider is disabled, the
     * share item is removed.
     */
    @Override
    public boolean onCreateOptionsMenu(final com.actionbarsherlock.view.Menu menu) {
        final MenuInflater getSupportMenuInflater = getSupportMenuInflater();
        getSupportMenuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareProviderEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.a("share_history.xml");
                    shareActionProvider.a(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        getSupportMenuInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needed; a spinner requested earlier is applied now
        // that refreshItem exists.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running fetch, stops the time blinking, drops the service reference and releases
     * the background image drawables.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        final AudioService audioService = this.audioService;
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingItem = null;
        progressUpdater.stopBlinking();
        this.audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView listView, final View view, final int n, final long n2) {
        // Negative playlist indices are ignored; the base class still receives the click.
        final int n3 = n + listOffset;
        if (n3 >= 0) {
            playTrack(n3);
        }
        super.onListItemClick(listView, view, n, n2);
    }

    /**
     * b2 marks an item handled here; anything else is offered to ActionBarHelper and then to the
     * base class.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean b = false;
        boolean b2 = false;
        switch (menuItem.getItemId()) {
            default: {
                b2 = false;
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                b2 = true;
                break;
            }
            case R.id.refresh: {
                // The list position is saved first so updateListView can restore it after the
                // expanded playlist arrives.
                savePlaybackPosition();
                expandPlaylist();
                b2 = true;
                break;
            }
            case R.id.share: {
                startActivity(createShareIntent());
                b2 = true;
                break;
            }
            // The shuffle items change the mode silently and leave b2 false, so they are still
            // passed on to ActionBarHelper and the base class.
            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                b2 = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                b2 = false;
                break;
            }
            case R.id.repeat_mode_off: {
                // The repeat items take effect and count as handled only when a playlist exists.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    b2 = true;
                    break;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    b2 = true;
                    break;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    b2 = true;
                    break;
                }
                break;
            }
            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, getString(R.string.no_current_track), 1).show();
                b2 = true;
                break;
            }
        }
        if (b2 || ActionBarHelper.onOptionsItemSelected(this, menuItem) || super.onOptionsItemSelected(menuItem)) {
            b = true;
        }
        return b;
    }

    @Override
    protected void onPause() {
        // Each pause saves the list position and playback state, so the list can be restored
        // later.
        LifecycleHelper.onPause(this);
        super.onPause();
        this.savePlaybackPosition();
        this.retainingConfig = false;
    }

    /**
     * Fills dialog 2 from the track info fields, or starts the fetch for dialog 3.
     */
    @Override
    protected void onPrepareDialog(final int n, final Dialog dialog) {
        super.onPrepareDialog(n, dialog);
        // Each section's heading, rule and text are shown together when its value is non-empty and
        // hidden together (8, View.GONE) otherwise. A missing title shows the track_has_no_title
        // text instead.
        if (n == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                final TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    }
                    else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                final View viewById = trackInfoView.findViewById(R.id.artist_heading);
                final View viewById2 = trackInfoView.findViewById(R.id.artist_line);
                final TextView textView2 = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (viewById != null) {
                        viewById.setVisibility(0);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(0);
                    }
                    if (textView2 != null) {
                        textView2.setText(trackInfoArtist);
                        textView2.setVisibility(0);
                    }
                }
                else {
                    if (viewById != null) {
                        viewById.setVisibility(8);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(8);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(8);
                    }
                }
                final View viewById3 = trackInfoView.findViewById(R.id.album_heading);
                final View viewById4 = trackInfoView.findViewById(R.id.album_line);
                final TextView textView3 = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (viewById3 != null) {
                        viewById3.setVisibility(0);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(0);
                    }
                    if (textView3 != null) {
                        textView3.setText(trackInfoAlbum);
                        textView3.setVisibility(0);
                    }
                }
                else {
                    if (viewById3 != null) {
                        viewById3.setVisibility(8);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(8);
                    }
                    if (textView3 != null) {
                        textView3.setVisibility(8);
                    }
                }
                final View viewById5 = trackInfoView.findViewById(R.id.year_heading);
                final View viewById6 = trackInfoView.findViewById(R.id.year_line);
                final TextView textView4 = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (viewById5 != null) {
                        viewById5.setVisibility(0);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(0);
                    }
                    if (textView4 != null) {
                        textView4.setText(trackInfoYear);
                        textView4.setVisibility(0);
                    }
                }
                else {
                    if (viewById5 != null) {
                        viewById5.setVisibility(8);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(8);
                    }
                    if (textView4 != null) {
                        textView4.setVisibility(8);
                    }
                }
                final View viewById7 = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View viewById8 = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView textView5 = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (viewById7 != null) {
                        viewById7.setVisibility(0);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(0);
                    }
                    if (textView5 != null) {
                        textView5.setText(trackInfoShoutcast);
                        textView5.setVisibility(0);
                    }
                }
                else {
                    if (viewById7 != null) {
                        viewById7.setVisibility(8);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(8);
                    }
                    if (textView5 != null) {
                        textView5.setVisibility(8);
                    }
                }
                final View viewById9 = trackInfoView.findViewById(R.id.description_heading);
                final View viewById10 = trackInfoView.findViewById(R.id.description_line);
                final TextView textView6 = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (viewById9 != null) {
                        viewById9.setVisibility(0);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(0);
                    }
                    if (textView6 != null) {
                        textView6.setText(trackInfoDescription);
                        textView6.setVisibility(0);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll restore is queued on the scroll view, so it runs after
                            // this call returns and the description text is in place.
                            scrollView.post(new ScrollRestoreRunnableB(this, scrollView));
                        }
                    }
                }
                else {
                    if (viewById9 != null) {
                        viewById9.setVisibility(8);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(8);
                    }
                    if (textView6 != null) {
                        textView6.setVisibility(8);
                    }
                }
            }
        }
        else if (n == 3) {
            // The local copy keeps the item even where the field is cleared below, so error
            // runnables still receive it.
            final AudioItem pendingItem = this.pendingItem;
            if (pendingItem != null) {
                if (pendingItem.getTrackType().isLiveStream()) {
                    // A live stream with a URI other than lastHtml gets a StreamInfoTask; one
                    // equal to lastHtml shows empty stream info at once.
                    if (isNewHtml(pendingItem.getUri())) {
                        this.pendingItem = pendingItem;
                        final TrackPlaybackCallback playbackCallback = new TrackPlaybackCallback(this, pendingItem);
                        final StreamInfoTask currentTask = new StreamInfoTask(playbackCallback);
                        this.currentTask = currentTask;
                        currentTask.execute(new String[] { pendingItem.getUri() });
                    }
                    else {
                        showTrackMetadata(pendingItem, StreamInfo.empty());
                    }
                }
                else {
                    this.pendingItem = pendingItem;
                    final TrackInfoCallback trackInfoCallback = new TrackInfoCallback(this, pendingItem);
                    // Assets are read through an AssetFileDescriptor by MetadataTask; other tracks
                    // are fetched from their URI by StreamFetchTask.
                    if (pendingItem.isAsset()) {
                        final MetadataTask currentTask2 = new MetadataTask(trackInfoCallback);
                        this.currentTask = currentTask2;
                        try {
                            final String b = pendingItem.getUri();
                            String s = null;
                            final String j = (playlist != null) ? playlist.getFolder() : null;
                            // Example: folder "radio" and URI "a.mp3" open "radio/a.mp3"; a null
                            // or empty folder opens the URI as given.
                            if (j != null && !"".equals(j)) {
                                s = String.valueOf(j) + "/" + b;
                            }
                            else {
                                s = b;
                            }
                            currentTask2.execute(new AssetFileDescriptor[] { getAssets().openFd(s) });
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            this.currentTask = null;
                            this.pendingItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorRunnable(this, pendingItem));
                            }
                        }
                    }
                    else {
                        final StreamFetchTask currentTask3 = new StreamFetchTask(trackInfoCallback);
                        this.currentTask = currentTask3;
                        currentTask3.execute(new String[] { pendingItem.getUri() });
                    }
                }
            }
            else if (handler != null) {
                // Without an item there is nothing to fetch, so NoTrackInfoRunnable is posted.
                handler.post(new NoTrackInfoRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are rechecked: EXPANDED status triggers another expansion,
        // SAVED reloads with a one-day max age, and other statuses do nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            final PlaylistStatus readStatus = Radio135434_PlaylistManager.readStatus(this);
            if (readStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (readStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // The list state is held until onResume, which applies it once and then clears it.
        listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks the configuration change; onPause clears the flag again.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state and the track info, title and menu flags under the keys onCreate reads.
     * The dialog scroll position is captured only while dialog 2 is showing.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if (pendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", pendingItem);
        }
        bundle.putString("LastBad7Html", lastHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressPending);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        // Binds once, only if neither bound nor already requested, and sends a START intent for
        // player type 3.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            final Intent intent = new Intent("com.mivorio.dev236164.app241598.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, 1);
        }
        // Each receiver is registered only while its field is null; onStop unregisters it and
        // nulls the field, so every start registers a fresh one.
        if (audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev236164.app241598.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Radio135434$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET");
            intentFilter2.addAction("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Radio135434$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter2);
            }
        }
        if (playlistReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("com.mivorio.dev236164.app241598.Radio135434.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter3.addAction("com.mivorio.dev236164.app241598.Radio135434.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter3.addAction("com.mivorio.dev236164.app241598.Radio135434.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter3.addAction("com.mivorio.dev236164.app241598.Radio135434.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter3.addAction("com.mivorio.dev236164.app241598.Radio135434.PlaylistManager.broadcast.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new Radio135434$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intentFilter3);
            }
        }
        // The UI is refreshed now, although the service connection may not exist yet, in which
        // case this does nothing.
        refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding it, then
     * cancels the load task. It unbinds even a bind that is only requested, and unregisters all
     * three receivers. Cached views are cleared so they are looked up again after the next start.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio135434_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    static {
        Radio135434.defaultFlag = true;
        Radio135434.styleHelper = new ActionBarHelper2();
    }

    /**
     * Posted on the time view one second later by refreshPlaybackUi while a track plays.
     */
    Runnable positionUpdater;
    /**
     * Blinks the time view while paused; the receivers start and stop it.
     */
    ProgressTimer progressUpdater;

    /**
     * Sets the defaults: theme and rotation unresolved (-1), no bindings, sharing on, and
     * ringtone, notification and alarm off, so those context entries are not offered. The service
     * connections, the blink timer and the position updater are created bound to this activity.
     */
    public Radio135434() {
        super();
        this.themeId = -1;
        this.playerType = PlayerType.STREAM;
        this.toast = null;
        this.serviceBound = false;
        this.bindRequested = false;
        this.ringtoneAllowed = false;
        this.notificationAllowed = false;
        this.alarmAllowed = false;
        this.shareAllowed = true;
        this.shareProviderEnabled = false;
        this.debugFlag = false;
        this.handler = new Handler();
        this.displayRotation = -1;
        this.audioConnection = new PlaybackServiceConnection(this);
        this.cacheConnection = new CacheServiceConnection3(this);
        this.progressUpdater = new ProgressTimer(new BlinkRunnable4(this));
        this.positionUpdater = new ProgressUpdateRunnable3(this);
    }

    /**
     * One Toast object is reused, with only its text replaced, so each message uses the same
     * toast. Null or empty text shows nothing.
     */
    void showToast(final String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", 0);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Names the sound type for error toasts: 1 ringtone, 2 notification, 4 alarm; any other value
     * throws IllegalArgumentException.
     */
    private String getSoundTypeName(final int n) {
        switch (n) {
            default: {
                throw new IllegalArgumentException("Invalid type: " + n);
            }
            case 1: {
                return this.getString(R.string.ringtone);
            }
            case 2: {
                return this.getString(R.string.notification_sound);
            }
            case 4: {
                return this.getString(R.string.alarm_sound);
            }
        }
    }

}
