/*
 * Radio playlist screen: a list of playlist items with play, pause, stop, previous and next
 * controls that drive a bound audio service, plus context actions for ringtones, sharing, track
 * info and the audio cache. The playlist is either built straight from resource arrays or, when it
 * is expandable, loaded, expanded and saved by the playlist manager service, which hands results
 * back through a static current playlist and broadcasts. onStart binds the audio service and
 * registers three receivers, and onStop undoes both and drops cached views. The receivers read and
 * write audioService, playlist, seekBar and statusText directly. Track info goes through dialog 3,
 * which starts a background lookup, and dialog 2, which shows the gathered fields.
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

public class Radio135437 extends SherlockListActivity implements View.OnClickListener {
    private static boolean enabled = true;

    /**
     * Shared by all instances; onCreate reads its "list" setting to set the action bar's display
     * options.
     */
    private static ActionBarHelper2 themeHelper = new ActionBarHelper2();

    /**
     * -1 means the theme is not resolved yet; onCreate resolves it once per instance and later
     * calls reuse it.
     */
    int themeId = -1;

    private ImageView backgroundImage;
    /**
     * Starts as STREAM and is replaced in every onStart by the default play mode from preferences.
     */
    private PlayerType playerType = PlayerType.STREAM;

    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Package-private so the audio receiver can move it; onStop sets it to null and resetProgress
     * looks it up again.
     */
    SeekBar seekBar;
    /**
     * Found lazily by setTimeText and kept afterwards; stopTimeBlinking only acts once it is set.
     */
    TextView timeCurrentView;

    /**
     * One toast is reused by showToast, so quick repeated feedback replaces the shown text instead
     * of queuing more toasts.
     */
    private Toast toast = null;

    private Radio135437$AudioServiceReceiver audioServiceReceiver;

    private Radio135437$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio135437$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Together with serviceBindRequested this guards binding: onStart binds only when both are
     * false, while onStop unbinds when either is true and clears both.
     */
    boolean serviceConnected = false;
    private boolean serviceBindRequested = false;

    /**
     * These flags decide which context menu entries onCreateContextMenu adds and whether
     * onContextItemSelected acts on them; as initialised, only sharing is on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When false, the share item is removed from the options menu instead of getting an action
     * provider.
     */
    private boolean shareActionEnabled = false;
    /**
     * Whether the playlist goes through the playlist manager; restored from saved state,
     * recomputed in onCreate when the manager is idle, and checked by onRestart and onStop.
     */
    private boolean playlistExpandable;

    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask4 loadTask;
    /**
     * Null until onCreateOptionsMenu keeps the refresh item, and whenever the refresh action is
     * not wanted.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the refresh item existed; onCreateOptionsMenu honours
     * it, and it survives recreation through saved state.
     */
    private boolean showProgressOnActionReady;
    /**
     * Whether the options menu keeps the refresh item; set when the playlist is expandable.
     */
    private boolean needRefreshAction;

    /**
     * Whether the track info dialog is showing; it and the fields below are saved in
     * onSaveInstanceState and read back in onCreate.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; a non-null value after recreation makes onCreate request
     * the playlist with a max age of 0.
     */
    AudioItem trackInfoItem;
    /**
     * Running metadata lookup; cancelled in onDestroy and cleared by showTrackInfoFor or when an
     * asset cannot be opened.
     */
    TrackInfoTask infoTask;
    /**
     * Content view of dialog 2, kept so onPrepareDialog can fill it and onSaveInstanceState can
     * read its scroll offset.
     */
    private View trackInfoView;
    /**
     * A live-stream URI equal to this value is not looked up again; isNewTrackHtml compares
     * against it, and it is saved under the key LastBad7Html.
     */
    volatile String lastBadHtml;

    private boolean retainingInstance;  // True if the activity is retaining its instance for a configuration change
    /**
     * When true, the next applyPlaylistToList with a playlist and a bound service may start track
     * 0; onCreate clears it.
     */
    boolean pendingSelectionRestore;

    /**
     * Null whenever no service object is set, including after onDestroy; the receivers read it
     * directly.
     */
    AudioService audioService;
    Playlist playlist;
    BackgroundTask backgroundTask;
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;
    boolean cacheBindRequested = false;
    /**
     * Added to list positions to get playlist indices in every click and context menu path.
     */
    private int listOffset;

    /**
     * Display rotation captured at the end of onCreate; stays -1 if no display is available.
     */
    private int displayRotation = -1;

    /**
     * List scroll state from the saved bundle, applied and dropped in the next onResume.
     */
    private Parcelable listState;

    /**
     * Created with the activity, so posted runnables run on the thread that created it.
     */
    private final Handler handler = new Handler();
    private ServiceConnection audioConnection = new AudioServiceConnection2(this);
    private ServiceConnection radioConnection = new CacheServiceConnection4(this);
    /**
     * Drives the blinking of the elapsed time while paused; stopped in onDestroy.
     */
    TimeBlinker progressTicker = new TimeBlinker(new TimeBlinkRunnable(this));
    /**
     * Posted one second later by refreshNowPlayingUi whenever it finds the service playing.
     */
    Runnable progressUpdater = new ProgressUpdater(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Inflates the radio controls in place of the stub; an inflated id of -1 means the
        // controls keep the id from their own layout.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView titleView = (TextView)controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // If the colour string is rejected, the title keeps the colour from the
                        // layout.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                        // Ignore and keep last color
                    }
                }
            }
        }

        // The buttons may be absent from the layout, so each is wired only when found;
        // updatePlayPauseButtons looks play and pause up again if needed.
        playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setDisplayOptions(actionBar, false, themeHelper.getSetting(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BitmapLoader.setScaledBitmap(backgroundImage, getResources(), R.drawable.radio135437_background_image);
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            // ARGB value with alpha 0x7F, so a roughly half-transparent dark grey is laid over the
            // background image.
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }

        boolean expandOnStart = false;
        // Restoring after recreation: a pending track-info item or an open info dialog sets
        // expandOnStart, which later asks for a playlist load with a max age of 0 instead of a
        // day.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastBadHtml;
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            expandOnStart = trackInfoItem != null || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // The saved title is shown at once and also restores statusText, which the receivers
            // compare with the no_track text.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            showProgressOnActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingSelectionRestore = false;
        // The manager is idle, so this instance decides how to get its playlist: an expandable one
        // is requested from the manager and arrives through the receiver, otherwise it is built
        // directly from the resource arrays and the asset path and shown right away.
        if (!Radio135437_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio135437_track_types, R.array.Radio135437_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; 0 is passed when track info is
                // being restored.
                loadPlaylist(showingTrackInfo || expandOnStart ? 0 : 24 * 60 * 60 * 1000);
            }
            else {
                playlist = new PlaylistExpander(this)
                        .setAssetPath("Radio135437/radio_playlist_241598_236164_135437")
                        .setResources(this, R.array.Radio135437_track_files, R.array.Radio135437_track_titles,
                                R.array.Radio135437_track_descriptions, R.array.Radio135437_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaybackMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(getClass().getName())
                        .build();
                applyPlaylistToList(listView);
            }
        }
        else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio135437_track_types, R.array.Radio135437_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio135437_PlaylistManager.isExpanding(this)) {
                // The refresh item may not exist yet, in which case showRefreshProgress defers the
                // spinner until the menu is created.
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

        Tracker.track(this);

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getDefaultPlayMode(this);

        // Binding creates the service if needed; PLAYER_TYPE 3 matches the value the play button
        // sends.
        if (!serviceConnected && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent serviceIntent = new Intent("com.mivorio.dev236164.app241598.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is registered only if not already present; onStop unregisters it and nulls
        // the field, so the next onStart registers a fresh one.
        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236164.app241598.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio135437$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio135437$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev236164.app241598.Radio135437.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev236164.app241598.Radio135437.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev236164.app241598.Radio135437.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev236164.app241598.Radio135437.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev236164.app241598.Radio135437.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio135437$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Brings the title, time and buttons up to date in case the service was already bound and
        // playing.
        refreshNowPlayingUi();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an expandable playlist is refreshed: an EXPANDED manager status triggers a new
        // expansion, and a SAVED status loads the saved copy with a one-day max age (86,400,000
        // ms).
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Radio135437_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onRestoreInstanceState runs before onResume, so a list state read there is applied here
        // once and then dropped.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();

        // Stores the scroll position and playlist state each time the activity leaves the
        // foreground, so applyPlaylistToList can restore the position.
        savePlaylistState();

        retainingInstance = false;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // No save request is sent while the manager is already saving or expanding.
        if (playlistExpandable) {
            if (!Radio135437_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinds after a completed or still pending connection. Resetting both flags lets the
        // next onStart bind again.
        if (serviceConnected || serviceBindRequested) {
            unbindService(audioConnection);
            serviceConnected = false;
            serviceBindRequested = false;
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

        // Dropping the cached views makes setTrackTitle and resetProgress look them up again;
        // refreshNowPlayingUi also treats a null title view as the cue to rewrite the title.
        trackTitleView = null;
        seekBar = null;

        // The deferred spinner flag is cleared too, so the spinner does not come back when the
        // menu is rebuilt.
        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }


    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        // Cancels any running metadata lookup before the activity goes away.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        trackInfoItem = null;
        progressTicker.stopBlinking();
        audioService = null;

        // Releases the background drawables so this view no longer holds the scaled bitmap.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state is kept in the field as well, so onResume applies it when the activity
        // returns without being recreated.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", trackInfoItem);

        // Keys here must match the reads in onCreate, including LastBad7Html.
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is saved only while the info dialog is showing; otherwise onCreate
        // falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", showProgressOnActionReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // With sharing as an action, the provider keeps its choice history in share_history.xml
        // and starts from the current share intent.
        if (shareActionEnabled) {
            MenuItem sharedMenuItem = menu.findItem(R.id.share);
            if (sharedMenuItem != null) {
                ShareActionProvider sharedActionProvider = (ShareActionProvider)sharedMenuItem.getActionProvider();
                if (sharedActionProvider != null) {
                    sharedActionProvider.setHistoryFileName("share_history.xml");
                    sharedActionProvider.recordChosenIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // The refresh item comes from the default menu; it is kept only when needRefreshAction is
        // set, and a deferred spinner request is honoured now that the item exists.
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (showProgressOnActionReady) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            case R.id.refresh:
                savePlaylistState();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;

            // The shuffle items change the mode but leave handled false, so the item still goes to
            // the action bar helper and then possibly to the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            // Repeat items count as handled only when a playlist exists.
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

            // Always reports that there is no current track.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        // Items not handled above are offered to the action bar helper first and reach the
        // superclass only if it declines them.
        if (!handled && !ActionBarHelper.handleOptionsItem(this, item)) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Dialog 0 comes from DialogHelper, 2 shows the gathered track info and 3 is the
            // spinner shown while the info is fetched.
            case 0:
                dialog = DialogHelper.create(this);
                break;

            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
                        .setOnCancelListener(new TrackInfoCancelListener(this))
                        .create();
                break;

            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener2(this));
                break;
            }

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is filled only while showingTrackInfo is set; each optional field hides its
        // heading, divider and text when null or empty, so after applyTrackInfo the emptied
        // artist, album and year sections disappear.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    }
                    else {
                        // An empty title falls back to the track_has_no_title text instead of
                        // hiding the section.
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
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
                }
                else {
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
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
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
                }
                else {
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
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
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
                }
                else {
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
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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
                }
                else {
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
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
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
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The saved scroll offset is applied through a posted runnable, so it
                            // runs after the current layout pass.
                            scrollView.post(new ScrollRestoreRunnable(this, scrollView));
                        }
                    }
                }
                else {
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
        }
        else if (id == 3) {
            AudioItem item = trackInfoItem;
            if (item != null) {
                // Live streams are queried by URI unless that URI is the one recorded in
                // lastBadHtml, in which case empty stream info is shown at once.
                if (item.getLoadingState().isLiveStream()) {
                    if (isNewTrackHtml(item.getUri())) {
                        trackInfoItem = item;
                        TrackInfoCallback2 callback = new TrackInfoCallback2(this, item);
                        StreamInfoTask task = new StreamInfoTask(callback);
                        infoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                    else {
                        showTrackInfoFor(item, StreamInfo2.empty());
                    }
                }
                else {
                    trackInfoItem = item;
                    TrackLoadCallback2 callback = new TrackLoadCallback2(this, item);
                    if (item.isAsset()) {
                        AssetMetadataTask task = new AssetMetadataTask(callback);
                        infoTask = task;
                        try {
                            String fileName = item.getUri();
                            // Asset paths are resolved against the playlist folder: folder music
                            // and file a.mp3 give music/a.mp3, while a null or empty folder leaves
                            // a.mp3.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ResetTrackRunnable(this, item));
                            }
                        }
                    }
                    else {
                        UrlMetadataTask task = new UrlMetadataTask(callback);
                        infoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            }
            else if (handler != null) {
                handler.post(new TrackInfoErrorRunnable3(this));
            }
        }
    }

    /**
     * Shows the activity's playlist in the list, creating a PlaylistAdapter on first use and
     * otherwise swapping the playlist into the existing one, which must be a PlaylistAdapter. It
     * then restores the scroll position saved by savePlaylistState. A pending selection restore
     * starts track 0 when the service is idle, or when it is active with a different playlist; the
     * flag is cleared only once both a playlist and a service are present. A null list view does
     * nothing.
     */
    void applyPlaylistToList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio135437));
            }
            else {
                PlaylistAdapter adapter = ((PlaylistAdapter)getListAdapter());
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listPos = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listPos, listTop);
            }

            if (pendingSelectionRestore && playlist != null && audioService != null) {
                final boolean playerAndActivityHaveTheSamePlaylists = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isIdle() || (audioService.isActive() && !playerAndActivityHaveTheSamePlaylists)) {
                    playTrack(0);
                }

                pendingSelectionRestore = false;
            }
        }
    }

    /**
     * True for any non-null URI that differs from lastBadHtml; while lastBadHtml is null, every
     * non-null URI counts as new.
     */
    boolean isNewTrackHtml(String trackInfoHtml) {
        return trackInfoHtml != null && !trackInfoHtml.equals(lastBadHtml);
    }

    /**
     * False when the cache service is not bound or the URI is null or empty; otherwise true only
     * if a file exists at the cache path the service gives for the URI.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCachePath(uri)).exists();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                // Play first hands this activity's playlist to the service so playback comes from
                // it, then starts the current index, or 0 without a playlist.
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.updatePlaylist();
                        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        intent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);
                        startService(intent);
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                // While the service plays this playlist, previous and next go through the service;
                // otherwise only the activity's playlist cursor moves and the list is redrawn,
                // without starting playback.
                case R.id.prev:
                    if (isPlayingFromPlaylist()) {
                        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    }
                    else if (playlist != null) {
                        playlist.movePrevious();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.next:
                    if (isPlayingFromPlaylist()) {
                        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                    }
                    else if (playlist != null) {
                        playlist.moveNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                // Toggles between sequential and shuffle based on the current mode and shows a
                // matching toast.
                case R.id.indicator_shuffle_box:
                    if (getPlaybackMode() == PlaylistMode.SEQUENTIAL) {
                        setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    }
                    else {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat_box:
                    // The repeat mode is read from the stored preference (default OFF) and cycled
                    // from OFF to ONE_TRACK to ALL_TRACKS and back to OFF; a stored name that is
                    // not a constant makes valueOf throw.
                    RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                    switch (repeatMode) {
                        case OFF:
                            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Null or empty text is ignored.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Moves the playlist to selectedIndex. If the adapter has an item there and a service is set,
     * it gives the service the playlist, turns auto-resume off and sends a play intent with that
     * index. getListAdapter must be set, since its item is read without a null check. Clearing
     * trackTitleView makes the following refreshNowPlayingUi rewrite the title, and when not yet
     * connected the same intent is also used to bind.
     */
    void playTrack(int selectedIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(selectedIndex);
        }

        AudioItem item = (AudioItem)getListAdapter().getItem(selectedIndex);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoResume(false);
            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX", selectedIndex);
            startService(intent);

            trackTitleView = null;

            if (!serviceConnected) {
                serviceBindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
            else {
                refreshNowPlayingUi();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to their labels and throws IllegalArgumentException for
     * any other type.
     */
    private String getRingtoneLabel(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);

            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);

            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }

        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }

    /**
     * Checks, in order, that external storage is mounted, that there is a playlist, that the index
     * is valid, that the item is not a live stream and, for a ringtone, that the device has phone
     * service; each failure shows its own toast. Only then is SetRingtoneService started with the
     * item, the playlist folder and the type, and its result broadcasts go to the ringtone
     * receiver.
     */
    private void setAsRingtone(int selectedIndex, int ringtoneType) {
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(selectedIndex) ? playlist.getItem(selectedIndex) : null;
                if (item != null) {
                    if (item.getLoadingState().isLiveStream()) {
                        final String strTypeAndNot = getString(R.string.unable_to_set_live_stream, getRingtoneLabel(ringtoneType));
                        Toast.makeText(this, strTypeAndNot, Toast.LENGTH_LONG).show();
                    }
                    else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            final String strTypeAndNot = getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(ringtoneType));
            Toast.makeText(this, strTypeAndNot, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // A negative index is ignored.
        int selectedIndex = listOffset + position;
        if (selectedIndex >= 0) {
            playTrack(selectedIndex);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Any group handled below counts as handled even when its checks fail and nothing happens;
     * unknown groups go straight to the superclass, and so does an invalid position.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        // The list position travels as the item id and the action as the group id, as
        // onCreateContextMenu adds them; the playlist index is listOffset plus that position.
        int position = item.getItemId();
        if (position != ListView.INVALID_POSITION) {
            int selectedIndex = listOffset + position;
            int menuItemId = item.getGroupId();
            switch (menuItemId) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(selectedIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(selectedIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(selectedIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    if (shareEnabled) {
                        // Shares the selected item's now-playing text, falling back to
                        // listening_to with the app title when the item gives no text.
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(selectedIndex);
                            if (selectedItem != null) {
                                String text = getNowPlayingText(selectedItem);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                case 6:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(selectedIndex);
                        if (selectedItem != null) {
                            final LoadingState state = selectedItem.getLoadingState();
                            final boolean isLiveStream = state.isLiveStream();
                            // onPrepareDialog reads trackInfoItem for dialog 3 to start the
                            // lookup.
                            trackInfoItem = selectedItem;
                            showDialog(3);
                        }
                    }
                    break;

                case 11:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(selectedIndex);
                        // Groups 11 and 12 queue a download of a cacheable, non-live item, with
                        // the last flag and the AUTOPLAY extra true for 11 and false for 12;
                        // without a bound cache service the request is sent as a DOWNLOAD intent
                        // instead.
                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getLoadingState().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.queueDownload(selectedItem.getUri(), false, true);
                            }
                            else {
                                final Intent intent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(selectedIndex);
                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getLoadingState().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.queueDownload(selectedItem.getUri(), false, false);
                            }
                            else {
                                final Intent intent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 13:
                    if (playlist != null) {
                        // Cancelling needs a bound cache service; otherwise nothing happens.
                        if (audioCacheService != null) {
                            AudioItem selectedItem = playlist.getItem(selectedIndex);
                            if (selectedItem != null) {
                                audioCacheService.cancelDownload(selectedItem.getUri());
                            }
                        }
                    }
                    break;

                // Groups 14 and 15 both play the selected track.
                case 14:
                    playTrack(selectedIndex);
                    break;

                case 15:
                    playTrack(selectedIndex);
                    break;

                case 16:
                    // Pause and stop apply only when the selected row is the current track of the
                    // playlist the service is playing.
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex)) {
                        audioService.updatePlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;

                case 17:
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex)) {
                        audioService.updatePlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;

                case 18:
                    // Rewinding the service's current track also resets the player; in both cases
                    // the cache service's stored position for the track is set to 0 when it is
                    // bound, and the list is redrawn after any change.
                    if (audioService != null && playlist != null) {
                        boolean resetListAdapter = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex)) {
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            audioService.reset();
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getTrackId(selectedIndex), 0);
                            }
                            resetListAdapter = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getTrackId(selectedIndex), 0);
                            resetListAdapter = true;
                        }

                        if (resetListAdapter) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 19:
                    // Deletes the cached file through the bound cache service or, if it is not
                    // bound, through a DELETE intent.
                    if (playlist != null) {
                        if (audioCacheService != null) {
                            AudioItem selectedItem = playlist.getItem(selectedIndex);
                            if (selectedItem != null) {
                                audioCacheService.deleteCache(selectedItem.getUri());
                            }
                        }
                        else {
                            AudioItem selectedItem = playlist.getItem(selectedIndex);
                            if (selectedItem != null) {
                                final Intent intent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", selectedItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }

            handled = true;
        }

        return handled || super.onContextItemSelected(item);
    }

    /**
     * Builds entries only for a valid playlist index, with the item title as header and a track
     * info entry when the item exists; the ringtone entry also needs phone service. Each entry
     * carries its action as the group and the list position as the item id.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int selectedIndex = listOffset + info.position;
        if (playlist != null && playlist.isValidIndex(selectedIndex)) {
            AudioItem selectedItem = playlist.getItem(selectedIndex);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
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
     * With a service that has a track, the text is listening_to with the now-playing title (unless
     * it is empty or the no_track text), plus a space and the URI for remote items; title T and
     * URI U give the listening_to text for T, a space and U. Otherwise the playlist's current item
     * is described with getNowPlayingText, and an empty result falls back to listening_to with the
     * app title.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasTrack()) {
            final String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isRemote()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = getNowPlayingText(playlist.getCurrentItem());
        }

        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        return intent;
    }

    /**
     * Example: title "T", album "A", no artist, year "Y" gives "T (A, Y)". Remote items get " "
     * plus the URI appended. Items without a title fall back to the URI. A non-empty result is
     * wrapped in listening_to; otherwise an empty string is returned.
     */
    private String getNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            final String title = item.getTitle();
            if (title != null && title.length() > 0) {
                text = title;
                final String album = item.getAlbum();
                final String artist = item.getArtist();
                final String year = item.getYear();
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                // Parts are joined with commas in album, artist, year order, so artist R and year
                // Y without an album give T (R, Y).
                if (hasAlbum || hasArtist || hasYear) {
                    text = title + " (";
                    if (hasAlbum) {
                        text += album;
                        if (hasArtist) {
                            text += ", " + artist;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    }
                    else if (hasArtist) {
                        text += artist;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        text += year;
                    }

                    text += ")";
                }

                if (item.isRemote()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }

            }
            else {
                final String path = item.getUri();
                if (path != null && path.length() > 0) {
                    text = item.getUri();
                }
            }
        }

        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    /**
     * Shows the spinner in the refresh item if it exists; otherwise records the request for
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showProgressOnActionReady = false;
        }
        else {
            showProgressOnActionReady = true;
        }
    }

    /**
     * Removes the spinner and any deferred request, so a later menu rebuild does not bring it
     * back.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        showProgressOnActionReady = false;
    }

    /**
     * Asks the playlist manager to load the stored playlist file, passing the maximum age; the
     * outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the receiver
     * answers the latter with an expansion.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        Intent intent = new Intent("com.mivorio.dev236164.app241598.Radio135437.PlaylistManager.action.LOAD", null, this, Radio135437_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135437_playlist.json");
        intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    /**
     * Builds a fresh playlist from the asset path and publishes it as the manager's current
     * playlist before the service is started, then passes the resource array ids and asks for a
     * save after expanding. The spinner stays until the receiver handles PLAYLIST_EXPANDED or an
     * expansion error. If nothing could be built, the user is told and the current playlist is
     * shown again.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev236164.app241598.Radio135437.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio135437_PlaylistManager.class);

        Playlist newPlaylist = new PlaylistExpander(this)
                .setAssetPath("Radio135437/radio_playlist_241598_236164_135437")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaybackMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName())
                .build();
        if (newPlaylist != null) {
            Radio135437_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILES_RES_ID", R.array.Radio135437_track_files);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio135437_track_titles);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio135437_track_descriptions);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio135437_track_types);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135437_playlist.json");
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            applyPlaylistToList(getListView());
        }
    }

    /**
     * The manager works from its static current playlist, so the activity's playlist is published
     * there before the save is started.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev236164.app241598.Radio135437.PlaylistManager.action.SAVE", null, this, Radio135437_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135437_playlist.json");
        Radio135437_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Prefers the activity's playlist, then the service's mode, and defaults to SEQUENTIAL.
     */
    final PlaylistMode getPlaybackMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            }
            else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Saves the first visible row and its top offset; row 5 scrolled 20 pixels out of view gives
     * listIndex 5 and listTop -20, and with no rows the offset is 0. The playlist's player state
     * and current index are stored too, and commit writes synchronously.
     */
    private void savePlaylistState() {
        int listPos = getListView().getFirstVisiblePosition();
        View listTopView = getListView().getChildAt(0);
        int listTop = listTopView == null ? 0 : listTopView.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listPos);
                editor.putInt("listTop", listTop);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    // Aligns the given playlist with the one the audio service is currently playing and hands it to the service.
    void syncWithServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                // When the service already holds the activity's current playlist object, the index
                // is left alone; a service playlist with different content ends the method without
                // handing newPlaylist over.
                if (!servicePlaylist.isSameObject(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's own index is kept if its item matches the current item;
                    // otherwise the current item is looked up in newPlaylist by object, then by
                    // URI, and -1 leaves newPlaylist's index unchanged.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.matches(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else {
                            trackIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The service's playback state is copied onto newPlaylist.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // A service without a playlist gets newPlaylist without any alignment.
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Looks up the time view once and does nothing if the layout has none.
     */
    void setTimeText(String time) {
        if (timeCurrentView == null)
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * Finds the seek bar again after onStop cleared it, then zeroes it and the time.
     */
    void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Acts only once the time view has been found; after stopping, it forces the time visible.
     */
    void stopTimeBlinking() {
        if (progressTicker != null && timeCurrentView != null) {
            progressTicker.stopBlinking();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void startTimeBlinking() {
        if (progressTicker != null) {
            progressTicker.startBlinking();
        }
    }

    /**
     * Last title text, kept even when no title view exists; saved under StatusText and compared
     * with no_track by the audio receiver.
     */
    String statusText;

    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * True only when a service is set and holds a playlist matching the activity's; the receivers
     * use it to ignore other playback.
     */
    final boolean isPlayingFromPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Does nothing unless the service plays this playlist.
     */
    final void refreshNowPlayingUi() {
        if (audioService != null && isPlayingFromPlaylist()) {
            if (audioService.hasTrack()) {
                // The title is written only when no title view is cached, as after onStop and
                // playTrack.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                final int seekPosition = audioService.getPosition();
                // A position of -1 shows 0:00.
                if (seekPosition != -1) {
                    final String time = TimeFormatter.format(seekPosition);
                    setTimeText(time);
                }
                else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        // While playing, progressUpdater is scheduled one second later on the time
                        // view.
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
            else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Ends the pending lookup and hands the item and info to PlayTrackRunnable2 on the handler.
     */
    void showTrackInfoFor(final AudioItem item, StreamInfo2 info) {
        infoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new PlayTrackRunnable2(this, item, info));
        }
    }

    /**
     * With real stream info, the title becomes the item title, two line separators and the song
     * title, and the shoutcast text lists online or offline (a nonzero status means online),
     * current and unique listeners, peak, maximum and bitrate on separate lines. With null or
     * empty info, only the item title is used. Artist, album and year are always emptied so dialog
     * 2 hides those sections, and the description comes from the item.
     */
    void applyTrackInfo(AudioItem item, StreamInfo2 info) {
        if (info != null && info != StreamInfo2.empty()) {
            String separator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
            }
            else {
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
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Pause is shown and play hidden only when playing and the service holds this playlist;
     * isPlaying true with another playlist still shows play.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        final boolean playingCurrentPlaylist = isPlaying && isPlayingFromPlaylist();
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            if (playingCurrentPlaylist) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            if (playingCurrentPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A missing telephony manager counts as having phone service; only PHONE_TYPE_NONE returns
     * false.
     */
    private boolean hasPhoneService() {
        TelephonyManager tManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return tManager == null || tManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Applies the mode to the activity's and the service's playlists, stores it as PLAYLIST_MODE
     * in the preference file that also holds REPEAT_MODE, and shows the feedback when it is
     * non-empty.
     */
    private void setPlaylistMode(PlaylistMode newMode, String feedback) {
        if (playlist != null) {
            playlist.setPlaylistMode(newMode);
        }

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(newMode);
        }

        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }

        if (feedback != null && feedback.length() > 0) {
            showToast(feedback);
        }
    }

    /**
     * Sets the mode on the service and the playlist and stores REPEAT_MODE, which the repeat
     * indicator reads back to pick the next mode; feedback is shown only when non-empty.
     */
    private void setRepeatMode(RepeatMode newMode, String feedback) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }

        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }

        if (feedback != null && feedback.length() > 0) {
            showToast(feedback);
        }
    }

}
