/*
 * Shows a radio playlist in a list and drives a bound AudioService by sending it play, pause,
 * stop, next and previous actions as start-service intents, then updates the controls from the
 * broadcasts the service sends back. The playlist is built straight from string-array resources,
 * or, when Playlist.isExpandable says so, is loaded, expanded and saved by
 * Radio135436_PlaylistManager, which answers through PlaylistManagerReceiver. The track-info
 * dialogs fetch their data with background tasks and keep the text in fields that
 * onSaveInstanceState writes into the Bundle and onCreate reads back. Receivers are registered in
 * onStart and unregistered in onStop, and shuffle and repeat choices are kept in shared
 * preferences named by AUDIO_ACTIVITY_NAME.
 */
package com.mivorio.dev236164.app241598;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

/**
 * List activity that owns the playlist shown on screen and mirrors the audio service's state into
 * the track title, time text, seek bar and play or pause buttons. It is also the click listener
 * for the control buttons and dispatches on the view id in onClick.
 */
public class Radio135436 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Passed to PlaylistExpander.setName both in onCreate and in expandPlaylist, so the
     * resource-built playlist and the expanded one carry the same name.
     */
    private static final String PLAYLIST_NAME = "Radio135436/radio_playlist_241598_236164_135436";
    /**
     * File name sent with every LOAD, SAVE and EXPAND request to Radio135436_PlaylistManager, so
     * all three work on the same stored playlist.
     */
    private static final String PLAYLIST_FILENAME = "Radio135436_playlist.json";
    /**
     * Used only as the SharedPreferences file name under which the shuffle and repeat choices are
     * written and read.
     */
    private static final String AUDIO_ACTIVITY_NAME = "com.mivorio.dev236164.app241598.AudioActivity";
    /**
     * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000. It is the max age sent with a
     * LOAD request, except in onCreate, which sends 0 while a track-info dialog was open or being
     * fetched.
     */
    private static final long MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT_APP = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    // Context menu groups
    private static final int GROUP_RINGTONE = 1;
    private static final int GROUP_NOTIFICATION_SOUND = 2;
    private static final int GROUP_ALARM_SOUND = 3;
    private static final int GROUP_SHARE = 4;
    private static final int GROUP_TRACK_INFO = 6;
    private static final int GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int GROUP_DOWNLOAD = 12;
    private static final int GROUP_CANCEL_DOWNLOAD = 13;
    private static final int GROUP_PLAY = 14;
    private static final int GROUP_PLAY_NOW = 15;
    private static final int GROUP_PAUSE = 16;
    private static final int GROUP_STOP = 17;
    private static final int GROUP_RESET = 18;
    private static final int GROUP_DELETE = 19;

    /**
     * Holds PlaylistMode.name() and is read back by the shuffle indicator toggle through
     * getPlaylistMode.
     */
    private static final String SHUFFLE_MODE_KEY = "PLAYLIST_MODE";
    /**
     * Holds RepeatMode.name(); onClick reads it back and steps the repeat cycle from the stored
     * value.
     */
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
    private static boolean firstLaunch = true;

    /**
     * Shared by all instances; getOption(this, "list") supplies the option handed to
     * ThemeHelper.setupActionBar.
     */
    private static ActionBarHelper2 themeManager = new ActionBarHelper2();

    /**
     * -1 means the theme has not been looked up yet; onCreate asks ThemeHelper only in that case,
     * and the value is then used for the action bar and the activity title in share text.
     */
    int themeId = -1;

    /**
     * Refreshed on every onStart from PodcastPreferences.getDefaultPlayMode.
     */
    private PlayerType sourceType = PlayerType.STREAM;
    private ImageView backgroundImage;
    /**
     * The playlist shown in the list. Receivers replace it when the manager reports a load or an
     * expansion, and playback requests hand it to the audio service.
     */
    Playlist playlist;
    private Toast toast = null;
    /**
     * serviceBound and bindRequested together guard bindService: bindRequested is set before each
     * bind so onStart does not bind twice, and onStop unbinds when either is set and then clears
     * both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * List scroll state read in onRestoreInstanceState and applied once in onResume, then cleared
     * so a later resume does not jump back.
     */
    private Parcelable listState;
    /**
     * Added to adapter positions to turn a list row into a playlist index, both for clicks and for
     * context-menu actions.
     */
    private int listOffset;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    TextView timeCurrentView;
    /**
     * Last text given to setTrackTitle. It is saved under "StatusText", put back in onCreate, and
     * compared with the no_track string by the service receiver before the title is blanked.
     */
    String statusText;
    SeekBar seekBar;
    private MenuItem refreshMenuItem;
    /**
     * When true, onPrepareDialog fills the track-info dialog from the trackInfo fields; it is kept
     * across recreation in the Bundle.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Text rows of the track-info dialog. A null or empty value hides that row's heading, line and
     * text in onPrepareDialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the track-info dialog, captured in onSaveInstanceState only while the
     * dialog is showing and restored with a default of 0.
     */
    int trackInfoScrollY;
    ItemLoadTask pendingTask;
    /**
     * Gate both adding a context-menu entry in onCreateContextMenu and acting on it in
     * onContextItemSelected, so an entry switched off is also refused if its id arrives anyway.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share item; when true it sets up the item's
     * ShareActionProvider with a fresh share intent.
     */
    private boolean shareProviderEnabled = false;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is true only for an
     * expandable playlist and is kept across recreation.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    /**
     * Set when showRefreshProgress runs before the menu exists, so onCreateOptionsMenu can show
     * the spinner once the refresh item has been found.
     */
    private boolean progressPending;
    boolean interruptPending = false;
    /**
     * Cancelled with interruption allowed in onStop.
     */
    private CacheRefreshTask loadTask;
    private boolean retainingInstance;
    /**
     * When true, the next updateListAdapter call with a bound service may start track 0; onCreate
     * clears it.
     */
    boolean refreshPending;
    private PlaylistManagerReceiver playlistReceiver;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    AudioService audioService;
    AudioCacheService cacheService;
    boolean audioBound;
    /**
     * infoTask is the running track-info fetch and trackInfoItem the item it is for. trackInfoItem
     * is also saved under "GettingTrackInfo", so a recreated activity knows a fetch was under way.
     */
    TrackInfoTask infoTask;
    AudioItem trackInfoItem;
    /**
     * Created when the activity is built, so its runnables run on the main thread, where the
     * dialogs are shown.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read at the end of onCreate; -1 until then or when no display is returned.
     */
    private int lastRotation = -1;
    private ServiceConnection audioConnection = new AudioConnection(this);
    private ServiceConnection secondaryConnection = new SecondaryConnection(this);

    /**
     * Started when the player reports Paused and stopped for Preparing, Playing and Stopped, as
     * well as in onDestroy.
     */
    ProgressTimer progressUpdater = new ProgressTimer(new ProgressCallback(this));
    /**
     * Posted on the time view one second after updateNowPlaying finds the service playing.
     */
    Runnable positionUpdater = new PositionRunnable(this);
    /**
     * Compared with a live-stream item's URI in isNewHtml and kept across recreation. Being
     * volatile, a write from any thread is seen by the main thread.
     */
    volatile String lastHtml;

    /**
     * Marks that the activity is being recreated for a configuration change; onPause resets the
     * flag. It returns only what the superclass retains.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService service = audioService;
    }

    /**
     * Builds the screen in this order: the controls stub, the button listeners, the theme and
     * action bar, the list with its context menu, the background, any saved state, and then the
     * playlist, which either comes from resources at once or is requested from the playlist
     * manager. Saved state is read before the playlist branch because the branch uses
     * showingTrackInfo and isStarting to pick the load's max age.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        // The stub is swapped for the radio_controls layout before any button lookup, because the
        // play, pause and stop views live inside that layout.
        final ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, which keeps the inflated view's own id from its layout rather than
            // giving it a new one.
            stub.setInflatedId(-1);
            final View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                final TextView trackView = (TextView)inflated.findViewById(R.id.track_title);
                if (trackView != null) {
                    try {
                        // A color string the parser rejects throws IllegalArgumentException; it is
                        // caught so the title keeps the color set in its layout.
                        trackView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // ignore
                    }
                }
            }
        }

        // Each lookup runs only if the field is still null, and each listener is set only if the
        // view exists, so the controls layout may leave out any of these buttons.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }


        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }
        // The theme id goes both to applyTheme here and to updateActionBar in onStart, so the bar
        // looks the same after every restart.
        int actionRefId = themeId;
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.setupActionBar(actionBar, false, themeManager.getOption(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, actionRefId);
        }

        final ListView lv = getListView();
        // Long-pressing a row then calls onCreateContextMenu with an AdapterContextMenuInfo, whose
        // position is used there.
        registerForContextMenu(lv);

        boolean isStarting = false;
        backgroundImage = (ImageView)findViewById(R.id.background_image);

        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.radio135436_background_image);
        }
        final View backing = findViewById(R.id.background_frosting);
        // ARGB color: alpha 0x7f (127 of 255, about half opaque) over the gray 0x333333, laid over
        // the background image.
        if (backing != null)
            backing.setBackgroundColor(0x7f333333);
        // Restores the dialog and status fields written in onSaveInstanceState; the list scroll
        // state is restored in onRestoreInstanceState instead.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            final String mbad7half = "got mLastBad7Html: " + lastHtml;
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // isStarting is true when a track-info fetch was under way, otherwise it follows
            // showingTrackInfo; either way the playlist load below then uses a max age of 0
            // instead of one day.
            isStarting = trackInfoItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Puts the last status text back in the title view at once, before the service sends a
            // fresh one.
            if (statusText != null) setTrackTitle(statusText);
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        refreshPending = false;
        // If the manager is idle, expandability is checked afresh: an expandable playlist is asked
        // for from the manager and arrives later through PlaylistManagerReceiver, while a fixed
        // one is built from the resource arrays and shown at once. If the manager is still busy,
        // no new request is made.
        if (!Radio135436_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio135436_track_types, R.array.Radio135436_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(showingTrackInfo || isStarting ? 0 : MAX_AGE_MILLISECS);
            } else {
                playlist = new PlaylistExpander(this).setName(PLAYLIST_NAME).setTracks(this, R.array.Radio135436_track_files,
                        R.array.Radio135436_track_titles, R.array.Radio135436_track_descriptions,
                        R.array.Radio135436_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                updateListAdapter(lv);
            }
        } else {
            // On a fresh start nothing was restored, so the flags are worked out here; after
            // recreation the restored values are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio135436_track_types, R.array.Radio135436_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio135436_PlaylistManager.isExpanding(this)) {
                // A spinner shown while the options menu is not yet built is only deferred through
                // progressPending.
                showRefreshProgress();
            }
        }
        // Makes the hardware volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        StartupHelper.onCreate(this);

        // Keep track of rotation
        final WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * The adapter is made once and after that only given the new playlist, which keeps the
     * ListView's scroll and views. The saved scroll index and top offset are then applied, and
     * when refreshPending is set and the service is bound, track 0 starts if the service is idle
     * or busy with another playlist. For example, a service idle with refreshPending true plays
     * track 0; one playing this same playlist is left alone. Either way refreshPending is then
     * cleared.
     */
    private void updateListAdapter(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                final PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio135436);
                setListAdapter(adapter);
            } else {
                final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) adapter.setPlaylist(playlist);
            }
            final SharedPreferences prePrefs = getPreferences(MODE_PRIVATE);
            if (prePrefs != null) {
                final int index = prePrefs.getInt("listIndex", 0);
                final int top = prePrefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            if (refreshPending && playlist != null && audioService != null) {
                final boolean plActive = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isActive() && !plActive)) {
                    playTrack(0);
                }
                refreshPending = false;
            }
        }
    }

    /**
     * Clears the in-progress markers first so a saved Bundle no longer reports a running fetch,
     * then posts the display work to the handler so the dialogs change on the main thread.
     */
    private void showTrackInfo(AudioItem item, StreamInfo2 info) {
        trackInfoItem = null;
        infoTask = null;
        if (handler != null) {
            handler.post(new ShowInfoRunnable(this, item, info));
        }
    }

    /**
     * Fills the dialog fields from a stream's status. For a title "Radio" with stream title
     * "Song", trackInfoTitle becomes "Radio", two line separators, then "Song". A nonzero status
     * reads as online, followed by lines for current and unique listeners, peak, maximum and
     * bitrate. With null info, or the same object StreamInfo2.empty() returns, only the item title
     * is used and the status text is empty. Artist, album and year are always cleared and the
     * description comes from the item.
     */
    private void applyTrackInfo(AudioItem item, StreamInfo2 info) {
        if (info != null && info != StreamInfo2.empty()) {
            final String separator = System.getProperty("line.separator");
            if (info.getStreamTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + separator + separator + info.getStreamTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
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

    // Hands the new playlist to the audio service, keeping the track that is currently playing
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens unless both the service and the new playlist exist. If the service holds
        // no playlist, the new one is handed over directly.
        if (audioService != null && newPlaylist != null) {
            final Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.validate();
                // When the service's playlist is neither the activity's own object nor the same
                // playlist as the new one, it belongs to something else and is left untouched.
                if (!current.isIdentical(playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's current index is kept only if it still points at the service's
                    // current item. Otherwise that item is found in the new list, first as an
                    // object and then by URI. For example, an item playing at index 3 that sits at
                    // index 5 in the new list moves the current index to 5; an item missing from
                    // the new list gives -1, so the index is left unchanged.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
                        final AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied even when the index is left alone, so the new list's
                // rows show the right playing or paused state.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the path the service
     * gives for it exists as a file.
     */
    private boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getCachePath(uri)).exists();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        switch (id) {
            case DIALOG_ABOUT_APP:
                result = DialogFactory.create(this);
                break;
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                result = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView).setPositiveButton(android.R.string.ok,
                                new InfoOkListener(this))
                        .setOnCancelListener(new InfoCancelListener(this)).create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                final ProgressDialog progressDialog = new ProgressDialog(this);
                result = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListener(this));
                break;
            default:
                result = super.onCreateDialog(id);
        }
        return result;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                final TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // A null or empty title shows the track_has_no_title string, so the title row
                    // is never blank.
                    final String titleText = trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                            trackInfoTitle : getString(R.string.track_has_no_title);
                    titleView.setText(titleText);
                }
                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, stream status and description each follow the same rule:
                // heading, divider line and text are shown together when the value is non-empty
                // and hidden together with GONE otherwise.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistView != null) artistView.setVisibility(View.GONE);
                }
                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                final TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (albumView != null) albumView.setVisibility(View.GONE);
                }
                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                final TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearView != null) yearView.setVisibility(View.GONE);
                }
                final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastView != null) shoutcastView.setVisibility(View.GONE);
                }
                final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        // Posted rather than run at once so it runs after the dialog's views have
                        // been laid out.
                        if (scrollView != null) scrollView.post(new ScrollRunnable2(this, scrollView));
                    }
                } else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionView != null) descriptionView.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            final AudioItem item = trackInfoItem;
            // The fetch path depends on the item. A live stream whose URI differs from lastHtml
            // goes to StreamInfoTask, and one that matches shows empty stream info at once. A
            // non-live asset is read with MetadataTask through an asset file descriptor, and any
            // other non-live item with StreamFetchTask by URI. With no item, NoTrackRunnable is
            // posted.
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    if (isNewHtml(item.getUri())) {
                        trackInfoItem = item;
                        final StreamInfoTask streamTask = new StreamInfoTask(new StreamInfoListener(this, item));
                        infoTask = streamTask;
                        streamTask.execute(new String[]{item.getUri()});
                    } else {
                        showTrackInfo(item, StreamInfo2.empty());
                    }
                } else {
                    trackInfoItem = item;
                    final TrackInfoListener callback = new TrackInfoListener(this, item);
                    if (item.isAsset()) {
                        final MetadataTask metadataTask = new MetadataTask(callback);
                        infoTask = metadataTask;
                        try {
                            // Asset paths are relative to the playlist folder when it is set. With
                            // no playlist loaded yet, the path is used as it is.
                            String filename = item.getUri();
                            final String playlistFolder = playlist != null ? playlist.getFolder() : null;
                            // For example, a folder "audio" and URI "a.mp3" open "audio/a.mp3"; a
                            // null or empty folder leaves "a.mp3".
                            if (playlistFolder != null && !"".equals(playlistFolder)) {
                               filename = playlistFolder + "/" + filename;
                            }
                            // openFd throws IOException when the asset is missing or cannot be
                            // opened as a file descriptor, as with compressed assets. The catch
                            // clears the fetch markers so a saved Bundle does not restart the
                            // fetch, and posts an error runnable.
                            metadataTask.execute(new AssetFileDescriptor[]{getAssets().openFd(filename)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new InfoErrorRunnable(this, item));
                            }
                        }
                    } else {
                        final StreamFetchTask fetchTask = new StreamFetchTask(callback);
                        infoTask = fetchTask;
                        fetchTask.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                if (handler != null) handler.post(new NoTrackRunnable(this));
            }
        }
    }

    /**
     * A null URI counts as not new, which sends a live stream to the empty-info path in
     * onPrepareDialog.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastHtml);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The row position is shifted by listOffset into a playlist index; a negative result is
        // ignored.
        final int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Marks the track current in the playlist, hands the playlist to the service and starts the
     * play action with the index in the TRACK_INDEX extra. If the service is not bound, the same
     * intent is used to bind it and bindRequested stops onStart from binding again. The item is
     * read from the adapter at the given position, and nothing happens when the item or the
     * service is missing.
     */
    private void playTrack(int position) {
        if (playlist != null) playlist.setCurrentIndex(position);
        final AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setResuming(false);
            final Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX", position);
            startService(intent);
            // Dropping the title view reference makes the next updateNowPlaying set the title
            // again, since it only writes the title when this reference is null.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * True only when the service is bound and reports the same playlist as the one shown. Controls
     * and receivers use it to ignore a service that is busy with another playlist.
     */
    final boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Entries store info.position, the raw row, as their item id; onContextItemSelected adds
        // listOffset again, so the id must not be offset here as well.
        final int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            final AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Ringtone is offered only on devices with a phone radio, because setItemAsSound
            // refuses a ringtone without one.
            if (ringtoneAllowed && hasPhoneService()) {
                menu.add(GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(GROUP_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(GROUP_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareProviderEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider share = (ShareActionProvider)item.getActionProvider();
                if (share != null) {
                    share.a("share_history.xml");
                    share.a(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) showRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                result = true;
                break;
            case R.id.refresh:
                // The scroll position and current track are written to preferences before the
                // expansion replaces the playlist, so updateListAdapter can scroll back to them
                // afterwards.
                savePlaybackState();
                expandPlaylist();
                result = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                result = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    final AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
        }
        return result || ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Picks the share text in order. A service with a current track gives the listening_to text
     * around its now-playing text, which is skipped when that text equals no_track, followed by
     * the URI if shareable. Without a service track, the playlist's current item is formatted. If
     * nothing was found, the activity title is used. For example, now-playing "Song" with a
     * shareable URI gives the listening_to text for "Song", a space, then the URI.
     */
    private Intent createShareIntent() {
        String name = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            final String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                name = getString(R.string.listening_to, nowPlaying);
            }
            final AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isUriShareable()) {
                if (name.length() > 0) name += " ";
                name += item.getUri();
            }
        } else if (playlist != null) {
            if (playlist.getCurrentIndex() != -1) {
                name = formatTrackTitle(playlist.getCurrentItem());
            }
        }
        if (name.length() == 0) {
            name = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeId));
        }
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, name);
        return intent;
    }

    /**
     * Example: title "Song", album "Album", artist "Artist" gives "Song (Album, Artist)". A
     * shareable URI is appended after a space. An empty title falls back to the URI. A non-empty
     * result is wrapped in the listening_to string.
     */
    private String formatTrackTitle(AudioItem item) {
        String title = "";
        if (item != null) {
            title = item.getTitle();
            if (title != null && title.length() > 0) {
                final String album = item.getAlbum();
                final String artist = item.getArtist();
                final String year = item.getYear();
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                // For example, title "T" with no album, artist "A" and year "1999" gives "T (A,
                // 1999)"; with album, artist and year all empty no parentheses are added.
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) title += ", " + artist;
                        if (hasYear) title += ", " + year;
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) title += ", " + year;
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                if (item.isUriShareable()) {
                    if (title.length() > 0) title += " ";
                    title += item.getUri();
                }
            } else {
                // With an empty title the URI alone is used; if that is empty too the result stays
                // "" and the method returns "" without applying listening_to.
                title = item.getUri();
                if (title == null || title.length() <= 0) {
                    title = "";
                } else {
                    title = item.getUri();
                }
            }
        }
        return title.length() > 0 ? getString(R.string.listening_to, title) : "";
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        final int type = item.getItemId();
        if (type != -1) {
            result = true;
            final int position = listOffset + type;
            int groupId = item.getGroupId();
            switch (groupId) {
                case GROUP_RINGTONE:
                    if (ringtoneAllowed) {
                        setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case GROUP_NOTIFICATION_SOUND:
                    if (notificationAllowed) {
                        setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case GROUP_ALARM_SOUND:
                    if (alarmAllowed) {
                        setItemAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case GROUP_SHARE:
                    if (shareAllowed) {
                        Intent intent = null;
                        // Share falls back to the activity title when formatTrackTitle returns "",
                        // so the intent never carries an empty text; a missing playlist or item
                        // only shows a toast.
                        if (playlist != null) {
                            final AudioItem selectedItem = playlist.getItem(position);
                            if (selectedItem != null) {
                                String title = formatTrackTitle(selectedItem);
                                if (title.length() == 0) {
                                    title = getString(R.string.listening_to,
                                            ThemeHelper.getActivityTitle(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, title);
                            } else {
                                intent = null;
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case GROUP_TRACK_INFO:
                    if (playlist != null) {
                        final AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            selectedItem.getTrackType().isLiveStream();
                            // Only stores the item and shows the progress dialog; onPrepareDialog
                            // for that dialog starts the actual fetch.
                            trackInfoItem = selectedItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case GROUP_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        final AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            // Only cacheable items that are not live streams are downloaded. A
                            // bound cache service is called directly; otherwise a DOWNLOAD intent
                            // starts AudioCacheService with the URI and an AUTOPLAY flag matching
                            // the third argument of the direct call.
                            if (selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(selectedItem.getUri(), false, true);
                                } else {
                                    final Intent intent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", selectedItem.getUri());
                                    intent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case GROUP_DOWNLOAD:
                    if (playlist != null) {
                        final AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            if (selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(selectedItem.getUri(), false, false);
                                } else {
                                    final Intent intent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", selectedItem.getUri());
                                    intent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case GROUP_CANCEL_DOWNLOAD:
                    if (playlist != null && cacheService != null) {
                        final AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            cacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;
                case GROUP_PLAY:
                    playTrack(position);
                    break;
                case GROUP_PLAY_NOW:
                    playTrack(position);
                    break;
                case GROUP_PAUSE:
                    // Pause and Stop act only when the chosen row is the current track of the
                    // playlist the service is playing, so they cannot touch another playlist's
                    // playback.
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setResuming(false);
                        startService(new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass()));
                    }
                    break;
                case GROUP_STOP:
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setResuming(false);
                        startService(new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass()));
                    }
                    break;
                case GROUP_RESET:
                    if (audioService != null && playlist != null) {
                        // stacked records whether a position was actually reset, and only then is
                        // the list redrawn. The current track of the active playlist also has the
                        // service's position reset; any other row has only its cached position set
                        // to 0.
                        boolean stacked = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setResuming(false);
                            audioService.resetPosition();
                            if (cacheService != null) {
                                cacheService.setPosition(playlist.getItemUri(position), 0);
                            }
                            stacked = true;
                        } else if (cacheService != null) {
                            cacheService.setPosition(playlist.getItemUri(position), 0);
                            stacked = true;
                        }
                        if (stacked) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case GROUP_DELETE:
                    if (playlist != null) {
                        final AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteCache(selectedItem.getUri());
                            } else {
                                final Intent intent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", selectedItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * The playlist goes to the manager through the static setCurrentPlaylist before the service is
     * started, since the intent carries only the file name; reversing the order could let the
     * manager save whatever it held before.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev236164.app241598.Radio135436.PlaylistManager.action.SAVE", null, this,
                Radio135436_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Radio135436_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Stores the first visible row and the pixel top of its view, which is negative when partly
     * scrolled off. For example, row 4 at -20 is later restored by setSelectionFromTop(4, -20). It
     * also stores the player state name and current track when a playlist exists. commit writes
     * synchronously, so the values are on disk before onPause returns.
     */
    private void savePlaybackState() {
        final int listIndex = getListView().getFirstVisiblePosition();
        final View firstView = getListView().getChildAt(0);
        final int listTop = firstView == null ? 0 : firstView.getTop();
        final SharedPreferences prePrefs = getPreferences(MODE_PRIVATE);
        if (prePrefs != null) {
            final SharedPreferences.Editor edit = prePrefs.edit();
            if (edit != null) {
                edit.putInt("listIndex", listIndex);
                edit.putInt("listTop", listTop);
                if (playlist != null) {
                    edit.putString("playerState", playlist.getPlayerState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
     * Asks the manager to load the saved playlist file no older than maxAgeMillis; the result
     * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in PlaylistManagerReceiver.
     */
    private final void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev236164.app241598.Radio135436.PlaylistManager.action.LOAD", null, this,
                Radio135436_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Builds a playlist with the same name, mode and owner but without setTracks; the four track
     * resource ids go in the intent instead, and the manager fills and then saves the list. The
     * spinner shows until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives. If build returns
     * null, a toast is shown and the list is redrawn with the current playlist.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev236164.app241598.Radio135436.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio135436_PlaylistManager.class);
        final PlaylistExpander expander = new PlaylistExpander(this);
        final Playlist list = expander.setName(PLAYLIST_NAME).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).
        setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (list != null) {
            Radio135436_PlaylistManager.setCurrentPlaylist(list);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio135436_track_files);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio135436_track_titles);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio135436_track_descriptions);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio135436_track_types);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * When the refresh item does not exist yet, only progressPending is set, and
     * onCreateOptionsMenu shows the spinner later.
     */
    private final void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clears progressPending even without a menu item, so a menu built later does not show a
     * spinner that is no longer needed.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Does nothing until the time view has been found, and leaves the time text visible after
     * stopping.
     */
    private void stopProgressTimer() {
        if (progressUpdater != null && timeCurrentView != null) {
            progressUpdater.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private void startProgressTimer() {
        if (progressUpdater != null) {
            progressUpdater.start();
        }
    }

    /**
     * The seek bar is looked up lazily because onStop drops the reference; the time text is reset
     * even if no seek bar exists.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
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
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                final String savedRepeat = getSharedPreferences(AUDIO_ACTIVITY_NAME, MODE_PRIVATE)
                        .getString(REPEAT_MODE_KEY, RepeatMode.OFF.name());
                switch (RepeatMode.valueOf(savedRepeat)) {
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
     * Prefers the shown playlist's mode, then the service's, and falls back to SEQUENTIAL when
     * neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode result = null;
        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlaylistMode();
            } else if (audioService != null) {
                result = audioService.getPlaylistMode();
            } else {
                result = PlaylistMode.SEQUENTIAL;
            }
        }
        return result;
    }

    /**
     * The mode is set on both the shown playlist and the service's playlist, which may be the same
     * object, then stored under SHUFFLE_MODE_KEY. A null or empty message skips the toast, as the
     * menu path uses.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist pl = null;
        if (audioService != null) {
            pl = audioService.getPlaylist();
        }
        if (pl != null) {
            pl.setPlaylistMode(mode);
        }

        final SharedPreferences prefs =
                getSharedPreferences(AUDIO_ACTIVITY_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(SHUFFLE_MODE_KEY, mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Applies the mode to the service, to the shown playlist and to preferences; onClick's repeat
     * cycle reads it back from preferences rather than from either object.
     */
    private void setRepeatMode(RepeatMode repeat, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeat);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeat);
        }

        final SharedPreferences prefs =
                getSharedPreferences(AUDIO_ACTIVITY_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, repeat.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Does nothing unless this playlist is the one being played. The time shows the service
     * position, or "0:00" for -1 or when there is no current track. While playing, positionUpdater
     * is posted for one second later, and the buttons are updated last.
     */
    final void updateNowPlaying() {
        if (audioService != null) {
            if (isPlaylistActive()) {
                if (audioService.hasCurrentTrack()) {
                    if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
                    final int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        setTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying() && timeCurrentView != null) {
                        timeCurrentView.postDelayed(positionUpdater, 1000);
                    }
                } else {
                    setTimeText("0:00");
                }
                boolean isPlaying = audioService.isPlaying();
                updatePlayPauseButtons(isPlaying);
            }
        }
    }

    /**
     * Playing counts only for the active playlist, so a service playing something else shows the
     * play button. Play and pause are always set to opposite visibilities.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlaylistActive();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks in order, each failure showing a toast and returning: external storage mounted, a
     * playlist, a valid item, not a live stream, and for a ringtone a phone radio. Only then is
     * SetRingtoneService started with the item, the playlist folder and the sound type.
     */
    private void setItemAsSound(int position, int type) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem item = null;
        if (playlist.isValidIndex(position)) {
            item = playlist.getItem(position);
        }
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }
        if (item.getTrackType().isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                    getSoundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }
        if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }
        final Intent setRingtone = new Intent(this, SetRingtoneService.class);
        setRingtone.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_ITEM", item);
        setRingtone.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        setRingtone.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_TYPE", type);
        startService(setRingtone);
    }

    /**
     * @return true if device is capable of making phone calls
     */
    private boolean hasPhoneService() {
        // Assumes a phone when no TelephonyManager is returned, so the ringtone entry is still
        // offered in that case.
        boolean result = true;
        TelephonyManager telephonyManager =
             (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            result = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return result;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            final PlaylistStatus status = Radio135436_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(MAX_AGE_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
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
        LifecycleHelper.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);

        ThemeHelper.updateActionBar(getSupportActionBar(), themeId);
        sourceType = PodcastPreferences.getDefaultPlayMode(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            final Intent intent = new Intent("com.mivorio.dev236164.app241598.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236164.app241598.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver(this);
            // The receiver matches the service's STATE_CHANGED, NOW_PLAYING_TEXT_CHANGED,
            // POSITION_CHANGED, TRACK_CHANGED and ERROR broadcasts, which must carry the default
            // category.
            if (audioReceiver != null) registerReceiver(audioReceiver, filter);
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) registerReceiver(ringtoneReceiver, filter);
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev236164.app241598.Radio135436.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev236164.app241598.Radio135436.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev236164.app241598.Radio135436.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev236164.app241598.Radio135436.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev236164.app241598.Radio135436.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) registerReceiver(playlistReceiver, filter);
        }
        updateNowPlaying();
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);

        super.onPause();
        savePlaybackState();

        retainingInstance = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Radio135436_PlaylistManager.isSavingOrExpanding(this)) savePlaylist();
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
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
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
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        final AudioService service = audioService;
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;
        if (progressUpdater != null) {
            progressUpdater.stop();
        }
        this.audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Finds the time view on first use and after onStop has dropped it; with no such view in the
     * layout the text is ignored.
     */
    private void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * statusText is stored even when the view is missing, so the text survives in the saved Bundle
     * and in the receivers' comparisons.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Callers pass only the three RingtoneManager types; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        String name;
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
     * One Toast is created and reused, so quick repeated mode changes replace its text instead of
     * stacking new toasts.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        savedInstanceState.putString("LastBad7Html", lastHtml);

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollViewX = trackInfoView.findViewById(R.id.scrollview);
            if (scrollViewX != null) {
                trackInfoScrollY = scrollViewX.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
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
     * Receives broadcasts but takes no action on any of them.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio135436 radio;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing to handle
        }
    }

    /**
     * Forwards the audio service's broadcasts to the activity's controls, but only while the
     * activity's playlist is the one the service plays; broadcasts for any other playlist are
     * dropped.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Radio135436 radio;

        public AudioServiceReceiver(Radio135436 activity)  {
            radio = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (radio.isPlaylistActive()) {
                if ("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED".equals(action)) {
                    String value = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.STATE");
                    int sourceType = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 0);
                    // valueOf throws when the STATE extra is missing or not a PlayerState name.
                    final PlayerState state = PlayerState.valueOf(value);
                    switch (state) {
                        case Preparing:
                            if (radio.audioService != null) {
                                radio.setTrackTitle(radio.audioService.getNowPlayingText());
                            }
                            radio.updatePlayPauseButtons(true);
                            // Preparing shows pause, stops the timer and zeroes the seek bar and
                            // time. Stopped resets progress and blanks a title that is not
                            // no_track. Playing refreshes from the service and stops the timer.
                            // Paused shows play and starts the timer.
                            radio.stopProgressTimer();
                            if (radio.seekBar != null) radio.seekBar.setProgress(0);
                            radio.setTimeText("0:00");
                            break;
                        case Stopped:
                            radio.resetProgress();
                            radio.updatePlayPauseButtons(false);
                            radio.stopProgressTimer();
                            if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                                radio.setTrackTitle("");
                            }
                            break;
                        case Playing:
                            radio.updateNowPlaying();
                            radio.updatePlayPauseButtons(true);
                            radio.stopProgressTimer();
                            break;
                        case Paused:
                            radio.updatePlayPauseButtons(false);
                            radio.startProgressTimer();
                            break;
                        default:
                            break;
                    }
                    // Every state change redraws the list so row indicators follow the player
                    // state.
                    final BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED".equals(action)) {
                    // The seek bar is moved only when its reference is held; the time text is
                    // updated in both cases through setTimeText's lookup.
                    if (radio.seekBar != null) {
                        final int currentPosition = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
                        radio.seekBar.setProgress(currentPosition);
                        radio.setTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        final int currentPosition = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
                        radio.setTimeText(TimeFormatter.format(currentPosition));
                    }
                } else if ("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlaying = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.NOW_PLAYING_TEXT");
                    // An empty or missing text shows no_track. While the player is stopped and the
                    // title shows something other than no_track, the new text is replaced by an
                    // empty title.
                    if (nowPlaying == null || nowPlaying.length() == 0) {
                        nowPlaying = radio.getString(R.string.no_track);
                    } else if (radio.audioService != null) {
                        if (radio.audioService.getState() == PlayerState.Stopped) {
                            if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                                nowPlaying = "";
                            }
                        }
                    }
                    radio.setTrackTitle(nowPlaying);
                } else if ("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED".equals(action)) {
                    // ignore
                } else if ("com.mivorio.dev236164.app241598.broadcast.ERROR".equals(action)) {
                    String message = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.ERROR_MESSAGE");
                    if (message != null) {
                        radio.setTrackTitle(message);
                    }
                }
            }
        }
    }

    /**
     * Applies the playlist manager's results to the activity: a loaded or expanded playlist
     * replaces the shown one, a failed load starts an expansion, and an expansion error hides the
     * spinner. A saved notice is ignored.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio135436 radio;

        public PlaylistManagerReceiver(Radio135436 activity) {
            radio = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev236164.app241598.Radio135436.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // plActive is false with no service or when the service holds a different
                // playlist. It stays true when the service holds no playlist, so the loaded list
                // is handed to it; for example, a bound but empty service gets the new list.
                boolean plActive = true;
                if (radio.audioService == null || radio.audioService.getPlaylist() != null
                        && !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) {
                    plActive = false;
                }
                // The mode is read before the playlist is replaced, so the user's shuffle choice
                // carries over to the loaded list.
                final PlaylistMode mode = radio.getPlaylistMode();
                final Playlist loaded = Radio135436_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    radio.playlist = loaded;
                    radio.playlist.setRepeatMode(RepeatMode.OFF);
                    radio.playlist.setPlaylistMode(mode);
                    // The service is resynced before the adapter is updated so the row for the
                    // playing track is already current when the list is drawn; the loaded list is
                    // then saved back through the manager.
                    radio.syncServicePlaylist(radio.playlist);
                    radio.updateListAdapter(radio.getListView());
                    radio.savePlaylist();
                    if (plActive) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.refresh();
                    }
                    radio.updateNowPlaying();
                    // If playlist is showing paused state, update timer
                    if (radio.audioService != null && radio.isPlaylistActive()
                            && radio.audioService.getState() == PlayerState.Paused) {
                        radio.startProgressTimer();
                    }
                }
            } else if ("com.mivorio.dev236164.app241598.Radio135436.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No saved playlist could be loaded, so it is rebuilt from the resource arrays.
                radio.expandPlaylist();
            } else if ("com.mivorio.dev236164.app241598.Radio135436.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean plActive = true;
                if (radio.audioService == null || radio.audioService.getPlaylist() != null
                        && !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) {
                    plActive = false;
                }
                final PlaylistMode mode = radio.getPlaylistMode();
                final Playlist expanded = Radio135436_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    radio.playlist = expanded;
                    radio.playlist.setRepeatMode(RepeatMode.OFF);
                    radio.playlist.setPlaylistMode(mode);
                    radio.syncServicePlaylist(radio.playlist);
                    radio.updateListAdapter(radio.getListView());
                    if (plActive) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.refresh();
                    }
                }
                // The spinner is hidden even when no expanded playlist is available, so it does
                // not keep spinning after the manager has answered.
                radio.hideRefreshProgress();
            } else if ("com.mivorio.dev236164.app241598.Radio135436.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
                // ignore
            } else if ("com.mivorio.dev236164.app241598.Radio135436.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String status = intent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws when the STATUS extra is not a PlaylistStatus name; only
                    // ERROR_EXPANDING changes the screen, by hiding the spinner.
                    final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            radio.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Matches the ringtone service's success and error broadcasts and takes no action for either.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio135436 radio;

        public SetRingtoneReceiver(Radio135436 activity) {
            radio = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // ignore
            } else if ("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR".equals(action)) {
                // ignore
            }
        }
    }
}
