/*
 * Activity that lists a radio playlist and drives playback through a bound audio service. onCreate
 * builds the controls and either builds the playlist from resource arrays or asks the playlist
 * manager service to load or expand a saved one. onStart binds the service and registers three
 * receivers that write back into package-visible fields such as playlist, audioService, seekBar
 * and statusText; onStop saves, unbinds and unregisters them. List clicks, buttons and menus
 * become intents to the audio, cache, ringtone or playlist manager services. Track info is fetched
 * while dialog 3 shows, stored in the trackInfo fields and shown by dialog 2, and that state
 * survives recreation through the saved-instance Bundle.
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

public class Radio135430 extends SherlockListActivity implements View.OnClickListener {
    private static final boolean ENABLED = true;

    /**
     * Static, so one helper serves every instance; onCreate looks up the "list" entry through it
     * to configure the action bar.
     */
    private static final ActionBarHelper2 sThemeHelper = new ActionBarHelper2();
    /**
     * -1 means the theme is not yet resolved; onCreate resolves it once per instance.
     */
    int themeId = -1;

    /**
     * Replaced in each onStart by the default play mode from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;

    private TextView titleView;
    /**
     * Mirrors the text last given to setTrackTitle, even when no title view exists; it is saved as
     * "StatusText" and compared with no_track by the playback receiver.
     */
    String statusText;
    /**
     * timeView and seekBar are looked up lazily; onStop clears seekBar and titleView so they are
     * found again later.
     */
    TextView timeView;
    SeekBar seekBar;
    private Radio135430$AudioServiceReceiver audioServiceReceiver;
    private Radio135430$SetRingtoneReceiver ringtoneReceiver;
    private Radio135430$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Replaced by the playlist manager receiver whenever a load or expansion finishes.
     */
    Playlist playlist;
    /**
     * Null until the service connection supplies it and cleared in onDestroy, so most uses check
     * for null first.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    boolean audioBound;
    BackgroundLoader backgroundLoader;

    /**
     * bound and bindingStarted are kept apart because bindingStarted is set as soon as bindService
     * is called, which stops onStart from binding twice; onStop unbinds when either is set.
     */
    boolean bound = false;

    /**
     * Started only for the Paused state; stopped for other states and in onDestroy.
     */
    ProgressTimer positionTimer = new ProgressTimer(new PositionTimerCallback(this));

    private boolean bindingStarted = false;
    /**
     * When set, the next bindListAdapter with a bound service plays track 0 if the service is idle
     * or busy with another playlist, then clears the flag.
     */
    boolean needsRefresh;
    /**
     * True when the refresh spinner was requested before the refresh menu item existed;
     * onCreateOptionsMenu starts it then, and it is saved as "StartProgressWhenActionReady".
     */
    private boolean progressRunning;
    /**
     * Set when the playlist comes from the playlist manager; it makes onStop save the playlist and
     * onRestart reload or expand it.
     */
    private boolean playlistExpandable;
    /**
     * The alarm, ringtone and notification flags gate both the context menu entries and their
     * handlers; with all three false only the share entry is offered.
     */
    private boolean alarmMenuEnabled = false;
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareProviderEnabled = false;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is showing; saved so a recreated activity skips the one-day
     * load limit.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track info text, saved only while the dialog and its view exist.
     */
    int trackInfoScrollY;
    private static final int TRACK_INFO_DIALOG = 2;
    /**
     * Item whose info is being fetched; saved under "GettingTrackInfo" so the fetch state survives
     * recreation.
     */
    AudioItem pendingItem;
    /**
     * Running fetch started from dialog 3; onDestroy cancels it.
     */
    TrackInfoTask pendingTask;
    /**
     * isDifferentHtml compares a stream URI with this value, and an equal URI skips the network
     * fetch; it is saved under "LastBad7Html".
     */
    volatile String lastHtml;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private static final int INDETERMINATE_PROGRESS_DIALOG = 3;

    /**
     * Cancelled and cleared in onStop.
     */
    private LoadTask trackInfoTask;
    private View trackInfoView;
    private ImageView backgroundImage;
    /**
     * Set in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean configChanging;
    private MenuItem refreshItem;
    /**
     * List scroll state from the saved Bundle, applied once in onResume.
     */
    private Parcelable listState;

    /**
     * Created while the activity is constructed, so posted runnables run on the thread that built
     * it.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Display rotation recorded in onCreate; -1 until then.
     */
    private int rotation = -1;

    boolean resumeRequested = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            // The stub is filled with the radio controls layout; an inflated id of -1 is
            // View.NO_ID, so the inflated root keeps the id from its layout.
            musicControls.setLayoutResource(R.layout.radio_controls);
            musicControls.setInflatedId(-1);
            View inflated = musicControls.inflate();
            if (inflated == null) {
                // If inflation gives no view, the controls area is hidden.
                musicControls.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
                if (titleView != null) {
                    // A color that fails to parse throws IllegalArgumentException, which is
                    // ignored so the title keeps its default color.
                    try {
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        // Each button is looked up only if not yet set, and clicks go to onClick;
        // updatePlayPauseButtons performs the same lazy lookup.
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

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, sThemeHelper.lookup(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        final ListView listView = getListView();
        // Long-pressing a row builds the menu in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BitmapLoader.setScaledBitmap(backgroundImage, getResources(), R.drawable.radio135430_background_image);
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB 0x7f333333 is dark grey at alpha 0x7f, about half opaque, laid over the
            // background image.
            frosting.setBackgroundColor(0x7f333333);
        }

        // True when a track info fetch or dialog is being restored; it makes the playlist load
        // below pass a max age of 0.
        boolean gettingTrackInfo = false;
        // These keys match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String foo = "got mLastBad7Html: " + lastHtml;
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = pendingItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // Restores the last title text to the view.
                setTrackTitle(statusText);
            }
            // progressRunning, needRefreshAction and playlistExpandable are restored so the menu
            // and save logic behave as before recreation.
            progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsRefresh = false;
        // When the manager is not already loading or expanding, decide here whether the playlist
        // comes from the manager or straight from resources.
        if (!Radio135430_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio135430_track_types, R.array.Radio135430_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The max age is 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, or 0 while track
                // info is being restored; the result arrives as PLAYLIST_LOADED or
                // PLAYLIST_NOT_LOADED.
                loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 1000 * 60 * 60 * 24 * 1 : 0);
            } else {
                // Built from the four resource arrays; in a new instance both playlist and
                // audioService are still null, so getPlaybackMode gives SEQUENTIAL here.
                playlist = new PlaylistBuilder(this)
                        .setName("Radio135430/radio_playlist_241598_236164_135430")
                        .addTracks(this,
                                R.array.Radio135430_track_files,
                                R.array.Radio135430_track_titles,
                                R.array.Radio135430_track_descriptions,
                                R.array.Radio135430_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaybackMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();

                bindListAdapter(listView);
            }
        } else {
            // While the manager is busy, a fresh start recomputes expandability and a recreation
            // keeps the restored flag.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio135430_track_types, R.array.Radio135430_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio135430_PlaylistManager.isExpanding(this)) {
                // refreshItem does not exist yet, so this only sets progressRunning and
                // onCreateOptionsMenu starts the spinner later.
                showRefreshProgress();
            }
        }

        // Hardware volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.attach(this, (LinearLayout) findViewById(R.id.contentLayout));

        AppInitializer.init(this);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Binds the activity's playlist to the list: the first call creates the adapter and later
     * calls swap the playlist into the existing one. It then restores the scroll position saved by
     * savePositionState. If needsRefresh is set and a service is bound, it starts track 0 when the
     * service is idle or active on another playlist, then clears the flag.
     */
    void bindListAdapter(ListView listView) {
        if (listView == null) {
            return;
        }
        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio135430));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // getPreferences uses this activity's own preferences file, apart from the PREFS_NAME file
        // used for the modes.
        SharedPreferences p = getPreferences(MODE_PRIVATE);
        if (p != null) {
            int firstVisible = p.getInt("listIndex", 0);
            int top = p.getInt("listTop", 0);
            // With no saved values both default to 0, which shows the top of the list.
            getListView().setSelectionFromTop(firstVisible, top);
        }

        if (needsRefresh && playlist != null && audioService != null) {
            boolean playingFromPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isIdle() || (audioService.isActive() && !playingFromPlaylist)) {
                playTrack(0);
            }

            needsRefresh = false;
        }
    }

    /**
     * Clears the pending fetch state before posting, so a recreation after this point does not
     * restart the fetch; the result is shown by a runnable on uiHandler.
     */
    private void onTrackInfoReady(AudioItem requestItem, StreamInfo2 stream) {
        pendingTask = null;
        pendingItem = null;
        if (uiHandler != null) {
            uiHandler.post(new ShowStreamRunnable2(this, requestItem, stream));
        }
    }

    /**
     * Fills the trackInfo fields for dialog 2. With real stream info the title gets the song on
     * its own line, e.g. item "Station" and song "Tune" give "Station", a blank line, then "Tune",
     * and the stream stats go into the shoutcast text. Missing or empty info, compared by
     * reference with StreamInfo2.empty(), gives just the item title and no stats. Artist, album
     * and year are always cleared and the description comes from the item.
     */
    void showStreamInfo(AudioItem item, StreamInfo2 info) {
        if (info != null && info != StreamInfo2.empty()) {
            String newline = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(info.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the cache file for it
     * exists on disk.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCachePath(uri)).exists();
    }

    /**
     * Gives the service a new playlist while keeping its position. If the service already holds a
     * playlist that is not equal to the activity's playlist and is a different playlist from
     * newPlaylist, the service is left unchanged. Otherwise the service's current index is reused
     * when the item there is still the service's current item; if not, that item is searched in
     * newPlaylist, first as an item and then by URI. For example, a service index of -1 with the
     * playing item at position 2 of the new list gives 2.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.checkConsistency();
                if (!serviceList.isEqualTo(playlist)) {
                    if (!serviceList.isSamePlaylist(newPlaylist)) {
                        // A different playlist means the service is playing something else, so it
                        // must not be replaced.
                        return;
                    }
                    // Find the service's current item in the new playlist.
                    int index = serviceList.getCurrentIndex();
                    if (index == -1
                            || !AudioItem.isSame(serviceList.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one outside the new list leaves its current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied whenever the service had a playlist, even when the
                // index was not touched.
                newPlaylist.setPlaybackState(audioService.getPlaybackState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Applies the mode to both the activity's playlist and the service's playlist so that both
     * agree, then stores the enum name under PLAYLIST_MODE with a synchronous commit; a non-empty
     * message is shown as a toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist p = null;
        if (audioService != null) {
            p = audioService.getPlaylist();
        }

        if (p != null) {
            p.setPlaylistMode(mode);
        }

        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(PREF_KEY_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Like setPlaylistMode, but the service gets the repeat mode directly; the stored REPEAT_MODE
     * name is what the repeat indicator in onClick reads to step to the next mode.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(PREF_KEY_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    void updatePlayPauseButtons(boolean playing) {
        // A playing state counts only for this activity's playlist, so playback of another
        // playlist still shows the play button.
        playing = playing && isPlayingFromPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        // The play and pause buttons always show the opposite of each other.
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private boolean isDifferentHtml(String html) {
        // A null URI counts as unchanged, so such a stream takes the empty-info path.
        return html != null && !html.equals(lastHtml);
    }

    /**
     * Makes the given index current and, when a bound service and an adapter item exist, hands the
     * whole playlist to the service and starts it with the play action and TRACK_INDEX. Auto
     * resume is switched off first. Without a service only the playlist's current index changes.
     * The item comes from the adapter, so track must be a valid adapter position.
     */
    private void playTrack(int track) {
        if (playlist != null) {
            playlist.setCurrentIndex(track);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(track);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();

            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX", track);
            startService(intent);

            // Clearing titleView makes the next refreshPlaybackUi set the title from the service's
            // now-playing text.
            titleView = null;
            if (!bound) {
                bindingStarted = true;
                // bindingStarted is set before binding so onStart does not bind a second time.
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    private ServiceConnection audioConnection = new PlaylistServiceConnection2(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection22(this);

    /**
     * One Toast is created and then reused, so each new message replaces the one on screen.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // Reuse a single Toast.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Checks run in order: external storage must be mounted, the position must be a valid playlist
     * index, the item must not be a live stream, and a ringtone needs telephony. Only then are the
     * item, the playlist folder and the type sent to SetRingtoneService. Each failure shows a long
     * toast instead.
     */
    private void setAsSound(int position, int type) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getSetTypeLabel(type)), Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = null;
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                item = playlist.getItem(position);
            }

            if (item != null) {
                if (item.getTrackType().isStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                            getSetTypeLabel(type)), Toast.LENGTH_LONG).show();
                } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the three RingtoneManager types are accepted; any other value throws, and the callers
     * here pass only those three.
     */
    private String getSetTypeLabel(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    void setTimeText(String text) {
        // timeView is found lazily because layout inflation and onStop can leave it unset.
        if (timeView == null) {
            timeView = (TextView) findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(text);
        }
    }

    final void setTrackTitle(String title) {
        // statusText is updated before the view lookup, so the saved and compared text changes
        // even when no title view exists.
        statusText = title;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();

        // The list position is saved on every pause so bindListAdapter can restore it later.
        savePositionState();
        configChanging = false;
    }

    /**
     * Stores the first visible row and its top offset in pixels, 0 when the list has no rows. For
     * example, row 5 scrolled 12 px up stores listIndex 5 and listTop -12, which
     * setSelectionFromTop(5, -12) restores. The playlist's player state name and current index are
     * stored too when a playlist exists.
     */
    private void savePositionState() {
        int pos = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = v == null ? 0 : v.getTop();
        SharedPreferences p = getPreferences(MODE_PRIVATE);
        if (p != null) {
            SharedPreferences.Editor editor = p.edit();
            if (editor != null) {
                editor.putInt("listIndex", pos);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the four resource arrays into an
     * empty playlist placed in its static slot, and to save it to the JSON file afterwards. The
     * result comes back as PLAYLIST_EXPANDED or as an ERROR with ERROR_EXPANDING, and each of
     * these hides the progress started here.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev236164.app241598.Radio135430.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio135430_PlaylistManager.class);
        Playlist empty = new PlaylistBuilder(this)
                .setName("Radio135430/radio_playlist_241598_236164_135430")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaybackMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (empty != null) {
            Radio135430_PlaylistManager.setCurrentPlaylist(empty);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio135430_track_files);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio135430_track_titles);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio135430_track_descriptions);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio135430_track_types);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME",
                    "Radio135430_playlist.json");
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If no empty playlist could be built, the list is rebound to the current playlist
            // instead.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * Mode for newly built playlists and for the shuffle toggle. It is taken from the playlist,
     * then the service, and falls back to SEQUENTIAL.
     */
    final PlaylistMode getPlaybackMode() {
        PlaylistMode mode = null;

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state is kept in a field as well as in the Bundle.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // A pending item is written only when present, so a restore reads null otherwise.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the dialog's view only while the dialog is showing;
        // otherwise the value already in the field is not written.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressRunning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    final boolean isPlayingFromPlaylist() {
        // "Same playlist" is decided by Playlist.isSamePlaylist, so a rebuilt copy of this
        // playlist still counts.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Builds the options menu from two resources. The share item keeps a ShareActionProvider only
     * when shareProviderEnabled is set; otherwise it is removed. The refresh item is kept only
     * when needRefreshAction is set, and a pending spinner is started once the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareProviderEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.a("share_history.xml");
                    shareProvider.a(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressRunning) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The cases that handle an item set itemActionHandled; any item left unhandled, including both
     * shuffle cases, is also passed to ActionBarHelper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemActionHandled = false;
        int itemId = item.getItemId();
        switch(itemId) {
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                itemActionHandled = true;
                break;
            }
            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService s = audioService;
                }
                // A no_current_track toast is shown whether or not a playlist exists.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                itemActionHandled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved before the list is rebuilt by the expansion.
                savePositionState();

                expandPlaylist();

                itemActionHandled = true;
                break;
            }
            case R.id.share: {
                startActivity(buildShareIntent());
                itemActionHandled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off: {
                // The repeat items have an effect only when a playlist exists.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    itemActionHandled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    itemActionHandled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    itemActionHandled = true;
                }
                break;
            }
        }
        if (!itemActionHandled) {
            itemActionHandled = ActionBarHelper.handleOptionsItem(this, item)
                    || super.onOptionsItemSelected(item);
        }
        return itemActionHandled;
    }

    /**
     * Prefers the service's now-playing text when it is prepared, e.g. title "Tune" gives
     * listening_to("Tune"), with the item URI added after a space when the item includes it.
     * Without a prepared service the playlist's current item goes through buildTrackLabel. An
     * empty result falls back to listening_to with the app title.
     */
    private Intent buildShareIntent() {
        String text = "";
        if (audioService != null && audioService.isPrepared()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.includesUri()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = buildTrackLabel(playlist.getCurrentItem());
        }

        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        return intent;
    }

    final void showRefreshProgress() {
        // Without a refresh item yet, remember to start progress once it exists.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressRunning = false;
        } else {
            progressRunning = true;
        }
    }

    final void hideRefreshProgress() {
        // Stops the spinner if the item exists and drops any pending request, so
        // onCreateOptionsMenu does not restart it.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressRunning = false;
    }

    /**
     * Sets up controls for current playback state.
     */
    final void refreshPlaybackUi() {
        // Only when the audio service is playing the current playlist.
        if (audioService != null && isPlayingFromPlaylist()) {
            if (audioService.isPrepared()) {
                // The title is only re-read when titleView was cleared, which playTrack and onStop
                // do.
                if (titleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // A position of -1 from the service means no position, shown as 0:00.
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeView != null) {
                    // positionRunnable is posted once, 1000 ms later, and only while playing with
                    // a time view.
                    timeView.postDelayed(positionRunnable, SMOOTH_PROGRESS_UPDATE_MILLISECS);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist goes to the manager through its static slot, so it must be set before the
     * service starts; the file name is the one used for loading and expanding.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev236164.app241598.Radio135430.PlaylistManager.action.SAVE",
                null, this, Radio135430_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135430_playlist.json");
        Radio135430_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // With listOffset 0 the list position is the playlist index; a negative result is ignored.
        int track = position + listOffset;
        if (0 <= track) {
            playTrack(track);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Offers entries only for a valid playlist index. The group id selects the action in
     * onContextItemSelected: 6 track info, 1 ringtone, 2 notification sound, 3 alarm sound and 4
     * share. The item id carries the list position, to which onContextItemSelected adds
     * listOffset.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int position = info.position + listOffset;
        AudioItem item = null;
        boolean validTrack = playlist != null && playlist.isValidIndex(position);
        if (validTrack) {
            item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
        }

        if (validTrack && ringtoneMenuEnabled && hasTelephony()) {
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
        }

        if (validTrack && notificationMenuEnabled) {
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
        }

        if (validTrack && alarmMenuEnabled) {
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
        }

        if (validTrack && shareMenuEnabled) {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE counts as
     * absent.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Context menus deliver the framework MenuItem, not the ActionBarSherlock one used by the
     * options menu. The item id is the list position, and an id of -1 goes straight to the
     * superclass. Groups 1 to 3 also recheck their enable flags, so an entry that was disabled
     * does nothing even if selected.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem mItem) {
        boolean itemHandled = false;
        int index = mItem.getItemId();
        if (index != -1) {
            itemHandled = true;
            switch(mItem.getGroupId()) {
                case 1: {
                    if (ringtoneMenuEnabled) {
                        setAsSound(listOffset + index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 2: {
                    if (notificationMenuEnabled) {
                        setAsSound(listOffset + index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3: {
                    if (alarmMenuEnabled) {
                        setAsSound(listOffset + index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case 4: {
                    if (shareMenuEnabled) {
                        Intent iS = null;
                        if (playlist != null) {
                            // The share text for a selected row comes from buildTrackLabel, with
                            // the app title as fallback when it is empty.
                            AudioItem selectedItem = playlist.getItem(listOffset + index);
                            if (selectedItem != null) {
                                String message = buildTrackLabel(selectedItem);
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
                                }
                                iS = new Intent(Intent.ACTION_SEND);
                                iS.setType("text/plain");
                                iS.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (iS != null) {
                            startActivity(iS);
                        }
                    }
                    break;
                }
                case 14: {
                    playTrack(listOffset + index);
                    break;
                }
                case 15: {
                    playTrack(listOffset + index);
                    break;
                }
                // Pause and stop (groups 16 and 17) act only when the row is the current track of
                // the playlist the service is playing.
                case 16: {
                    if (audioService != null && playlist != null) {
                        boolean playlistTrack = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrent(listOffset + index);
                        if (playlistTrack) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }
                case 17: {
                    if (audioService != null && playlist != null) {
                        boolean playlistTrack = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrent(listOffset + index);
                        if (playlistTrack) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }
                // Resets the stored playback position of the row's item to 0. For the playing
                // track the service player is released first; for other rows it needs a bound
                // cache service. The list is redrawn only when something was reset.
                case 18: {
                    if (audioService != null && playlist != null) {
                        boolean cleared;
                        boolean playlistTrack = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrent(listOffset + index);
                        if (playlistTrack) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.release();
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getItemKey(listOffset + index), 0);
                            }
                            cleared = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getItemKey(listOffset + index), 0);
                            cleared = true;
                        } else {
                            cleared = false;
                        }
                        if (cleared) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 13: {
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selectedItem = playlist.getItem(listOffset + index);
                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;
                }
                // Stores the item and shows dialog 3; the fetch itself starts in onPrepareDialog
                // for that dialog.
                case 6: {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(listOffset + index);
                        if (item != null) {
                            item.getTrackType().isStream();
                            pendingItem = item;
                            showDialog(INDETERMINATE_PROGRESS_DIALOG);
                        }
                    }
                    break;
                }
                // Downloads go through the bound cache service when present, or else through an
                // explicit DOWNLOAD intent; group 11 sets autoplay and group 12 does not, and
                // streams or non-cacheable items are skipped.
                case 11: {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(listOffset + index);
                        if (item != null && item.isCacheable() && !item.getTrackType().isStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 12: {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(listOffset + index);
                        if (item != null && item.isCacheable() && !item.getTrackType().isStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                // Deletes the cached file through the bound service or through a DELETE intent
                // when the service is not bound.
                case 19: {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(listOffset + index);
                        if (item != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(item.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", item.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                default:
                    itemHandled = super.onContextItemSelected(mItem);
                    break;
            }

        } else {
            itemHandled = super.onContextItemSelected(mItem);
        }

        return itemHandled;
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityHooks.onStart(this);

        ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getDefaultPlayMode(this);
        // The START intent binds with BIND_AUTO_CREATE and player type 3; the checks keep a second
        // onStart from binding again.
        if (!bound && !bindingStarted) {
            bindingStarted = true;
            Intent intent = new Intent("com.mivorio.dev236164.app241598.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only while its field is null, and onStop
        // unregisters it and clears the field, so there is at most one registration per start.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev236164.app241598.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio135430$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio135430$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev236164.app241598.Radio135430.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev236164.app241598.Radio135430.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev236164.app241598.Radio135430.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev236164.app241598.Radio135430.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev236164.app241598.Radio135430.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio135430$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Brings the controls in line with a service that may already be bound.
        refreshPlaybackUi();
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService s = audioService;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The state is applied in onResume, after the list has been set up.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            // Applied only once and then cleared, so later resumes keep the current scroll.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityHooks.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding it.
        if (playlistExpandable) {
            if (!Radio135430_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Unbinding clears both flags, so the next onStart binds again.
        if (bound || bindingStarted) {
            unbindService(audioConnection);
            bound = false;
            bindingStarted = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // View references are dropped so they are looked up again after the next start, and any
        // spinner is stopped.
        titleView = null;
        seekBar = null;
        hideRefreshProgress();

        ActivityHooks.onStop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play: {
                    if (audioService != null ) {
                        // Play gives the service the whole playlist and starts at its current
                        // index, or at 0 without a playlist.
                        audioService.setPlaylist(playlist);
                        audioService.refresh();
                        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        intent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX",
                                playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);
                        startService(intent);
                    }
                    break;
                }
                case R.id.pause: {
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case R.id.stop: {
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                // When the service plays this playlist, previous and next go to the service;
                // otherwise only the playlist's cursor moves and the list is redrawn.
                case R.id.prev: {
                    if (isPlayingFromPlaylist()) {
                        Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        playlist.moveToPrevious();

                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case R.id.next: {
                    if (isPlayingFromPlaylist()) {
                        Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);

                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case R.id.indicator_shuffle_box: {
                    // The shuffle indicator toggles between SEQUENTIAL and SHUFFLE based on
                    // getPlaybackMode and shows a toast.
                    if (getPlaybackMode() == PlaylistMode.SEQUENTIAL) {
                        setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                }
                case R.id.indicator_repeat_box: {
                    // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the
                    // stored name; a stored value that is not a RepeatMode name makes valueOf
                    // throw.
                    SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                    RepeatMode mode = RepeatMode.valueOf(sp.getString(PREF_KEY_REPEAT_MODE, RepeatMode.OFF.name()));
                    switch(mode) {
                        case OFF: {
                            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        }
                        case ONE_TRACK: {
                            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;
                        }
                        case ALL_TRACKS: {
                            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);

        super.onDestroy();

        final AudioService s = audioService;

        // The running fetch is cancelled so it does not deliver a result to this destroyed
        // activity.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        pendingItem = null;

        positionTimer.stop();

        audioService = null;

        // Clearing both drawables drops the view's references to the scaled background bitmap.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * For dialog 2 each section (artist, album, year, shoutcast, description) shows its heading,
     * line and text only when its field is non-empty, and hides all three otherwise; an empty
     * title shows track_has_no_title. For dialog 3 it starts the info fetch for pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the saved scroll offset is applied after the text has been
                            // laid out.
                            scrollView.post(new ScrollRunnable4(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == INDETERMINATE_PROGRESS_DIALOG) {
            final AudioItem item = pendingItem;
            if (item != null) {
                if (item.getTrackType().isStream()) {
                    String html = item.getUri();
                    // A stream whose URI differs from lastHtml is resolved by StreamInfoTask; an
                    // equal URI shows empty stream info at once.
                    if (isDifferentHtml(html)) {
                        ResolveHandler2 rh = new ResolveHandler2(this, item);
                        pendingItem = item;
                        StreamInfoTask streamTask = new StreamInfoTask(rh);
                        pendingTask = streamTask;
                        streamTask.execute(item.getUri());
                    } else {
                        onTrackInfoReady(item, StreamInfo2.empty());
                    }
                } else {
                    pendingItem = item;
                    LoadedMetadataHandler2 lmh = new LoadedMetadataHandler2(this, item);
                    if (item.isAsset()) {
                        MetadataTask mt = new MetadataTask(lmh);
                        pendingTask = mt;
                        try {
                            String filename = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            String path;
                            // Assets are opened as the file name inside the playlist folder, e.g.
                            // folder "music" and "a.mp3" give "music/a.mp3"; a null or empty
                            // folder gives "a.mp3".
                            if (folder == null || "".equals(folder)) {
                                path = filename;
                            } else {
                                path = folder + "/" + filename;
                            }
                            mt.execute(getAssets().openFd(path));
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new ErrorRunnable(this, item));
                            }
                        }
                    } else {
                        // A non-asset, non-stream item has its metadata read from its URI.
                        StreamFetchTask streamTask = new StreamFetchTask(lmh);
                        pendingTask = streamTask;
                        streamTask.execute(item.getUri());
                    }
                }
            } else {
                // No pending item, e.g. after a restore without one, posts a runnable for the
                // no-track case.
                if (uiHandler != null) {
                    uiHandler.post(new NullTrackRunnable(this));
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case INDETERMINATE_PROGRESS_DIALOG:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new ProgressCancelListener2(this));
                break;
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            case TRACK_INFO_DIALOG:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its fields.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new OkListener(this))
                        .setOnCancelListener(new CancelListener(this))
                        .create();
                break;

            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change; onPause resets the flag.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // When returning to an expandable playlist, an EXPANDED status expands again and a SAVED
        // status reloads with the one-day max age; any other status leaves the playlist alone.
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Radio135430_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(1000 * 60 * 60 * 24 * 1);
            }
        }
    }

    /**
     * Posted by refreshPlaybackUi on the time view while playing.
     */
    private Runnable positionRunnable = new ProgressUpdateRunnable22(this);

    private static final long SMOOTH_PROGRESS_UPDATE_MILLISECS = 1000;

    /**
     * The preference keys are shared by setPlaylistMode, setRepeatMode and the repeat indicator in
     * onClick.
     */
    private static final String PREF_KEY_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREF_KEY_REPEAT_MODE = "REPEAT_MODE";

    private static final String PREFS_NAME = "com.mivorio.dev236164.app241598.AudioActivity";

    /**
     * Example: title "Show" with details "A", "" and "C" gives "Show (A, C)". The URI is appended
     * with a space when includesUri is true. Without a title the URI alone is used. A non-empty
     * result is wrapped in listening_to.
     */
    private String buildTrackLabel(AudioItem item) {
        String label = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                label = title;
                String y = item.getFirstDetail();
                String m = item.getSecondDetail();
                String d = item.getThirdDetail();
                boolean hasY = y != null && y.length() > 0;
                boolean hasM = m != null && m.length() > 0;
                boolean hasD = d != null && d.length() > 0;
                // Only the non-empty details are joined with ", " inside the parentheses.
                if (hasY || hasM || hasD) {
                    label += " (";
                    if (hasY) {
                        label += y;
                        if (hasM) {
                            label += ", " + m;
                        }
                        if (hasD) {
                            label += ", " + d;
                        }
                    } else if (hasM) {
                        label += m;
                        if (hasD) {
                            label += ", " + d;
                        }
                    } else if (hasD) {
                        label += d;
                    }
                    label += ")";
                }
                if (item.includesUri()) {
                    if (label.length() > 0) {
                        label += " ";
                    }
                    label += item.getUri();
                }
            } else {
                // With no title the URI alone is the label, or the label stays empty when the URI
                // is empty too.
                String filename = item.getUri();
                if (filename != null && filename.length() > 0) {
                    label = item.getUri();
                }
            }
        }

        return label.length() > 0 ? getString(R.string.listening_to, label) : "";
    }

    /**
     * Added to list positions to get playlist indexes; with 0 the two are equal.
     */
    private int listOffset = 0;

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing the max age in
     * milliseconds; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev236164.app241598.Radio135430.PlaylistManager.action.LOAD",
                null, this, Radio135430_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135430_playlist.json");
        intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }
}
