/*
 * Runs a list screen for a radio playlist whose playback is done by a bound AudioService. The
 * playlist is built directly from resource arrays or, when expandable, obtained from a playlist
 * manager service through load, expand and save requests whose results come back as broadcasts to
 * the nested receivers. onStart binds the service and registers the three receivers, onStop undoes
 * both and saves state, and most handlers hand the playlist to the service before sending it a
 * play, pause, stop, rewind or skip intent. A long-press menu offers ringtone, sharing, caching
 * and a track-info dialog fetched in the background. Scroll position, modes and dialog state
 * persist through preferences and the saved instance bundle.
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

public class Radio135428 extends SherlockListActivity implements View.OnClickListener {
    private static boolean sInitialized = true;

    /**
     * Theme to apply; -1 means not yet resolved, and onCreate looks it up only then.
     */
    int themeId = -1;
    /**
     * Overwritten from preferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Static, so one helper is shared by every instance of the screen.
     */
    private static ActionBarHelper2 themeHelper = new ActionBarHelper2();

    /**
     * Current list, shared with the receivers that replace it; null until built in onCreate or
     * delivered by the playlist manager.
     */
    Playlist playlist;
    PendingTask pendingTask;
    /**
     * Null until the playback connection supplies it and again after onDestroy; uses are guarded
     * by a null check or by isPlayingThisPlaylist, which is false without it.
     */
    AudioService audioService;
    private Radio135428$PlaylistManagerReceiver playlistReceiver;
    private Radio135428$AudioServiceReceiver audioReceiver;
    private Radio135428$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Cleared in onStop; the audio receiver looks it up again only in its Stopped case.
     */
    SeekBar seekBar;
    private ImageButton playButton, pauseButton, stopButton;
    /**
     * Cleared in onStop and by playTrack; updateNowPlayingUi treats null as the signal to fetch
     * the title from the service again, and setTrackTitle looks the view up afresh.
     */
    private TextView trackTitleView;
    TextView currentTimeView;

    /**
     * Last text given to setTrackTitle, kept even when the view is missing; saved in the instance
     * bundle and compared with no_track by the receivers.
     */
    String statusText;

    /**
     * One Toast reused by showToast, so a new message replaces the shown text instead of queueing
     * another toast.
     */
    private Toast toast = null;

    /**
     * onStart binds only when neither flag is set, so repeated onStart calls before the connection
     * arrives bind once; onStop unbinds when either is set and clears both.
     */
    boolean serviceBound = false;
    private boolean bindingInProgress = false;

    /**
     * Gates for the long-press menu: entries are added and acted on only when their flag is true;
     * as initialized only sharing is on.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share action.
     */
    private boolean shareEnabled = false;
    boolean fallbackEnabled = false;

    private ImageView backgroundImage;
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheSyncTaskAlt loadTask;

    /**
     * Created with the constructing thread's looper, so posted runnables run on the UI thread.
     */
    private final Handler uiHandler = new Handler();

    AudioCacheService audioCacheService;
    /**
     * The playback connection is bound in onStart and playTrack and unbound in onStop.
     */
    private ServiceConnection playbackConnection = new AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection(this);

    /**
     * Set when the resource arrays describe a playlist that needs expanding; decides whether
     * onRestart and onStop talk to the playlist manager.
     */
    private boolean playlistExpandable;
    /**
     * Remembers a spinner request made before refreshItem existed; onCreateOptionsMenu shows it
     * once the item is found.
     */
    private boolean refreshSpinning;
    /**
     * Whether the refresh action stays in the options menu.
     */
    private boolean needRefreshAction;
    private MenuItem refreshItem;

    /**
     * Started only for paused playback and stopped in every other state and in onStop.
     */
    ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable(this));
    /**
     * Posted one second later by updateNowPlayingUi while playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable(this);

    /**
     * List scroll state read in onRestoreInstanceState and applied once in onResume, then cleared.
     */
    private Parcelable mState;

    /**
     * Display rotation recorded at the end of onCreate; -1 if no display was found.
     */
    private int lastRotation = -1;
    /**
     * Added to adapter positions to get playlist indexes in the click and context-menu handlers;
     * it is 0 as initialized.
     */
    private int listOffset;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;

    /**
     * When true, the next bindListAdapter with a playlist and service may start track 0 and then
     * clears it; onCreate resets it to false.
     */
    boolean needsSync;

    /**
     * Background fetch for the track-info dialog, cancelled in onDestroy and cleared once a result
     * or failure is handled.
     */
    PendingTask infoTask;
    /**
     * Item whose info dialog 3 is fetching; saved in the bundle so it survives recreation.
     */
    AudioItem pendingItem;
    /**
     * True while dialog 2 shows filled fields; together with pendingItem it marks track info as
     * restoring in onCreate.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    String trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoDescription;
    String trackInfoShoutcast;
    int trackInfoScrollY;
    /**
     * URI whose stream info is not fetched again; read by isDifferentFromLastHtml, saved in the
     * bundle, and volatile for visibility across threads.
     */
    volatile String lastBadHtml;
    boolean pendingNotify;

    /**
     * Builds the controls, restores saved fields, then picks where the playlist comes from: a load
     * request to the manager for expandable playlists, a direct build from resource arrays
     * otherwise, or nothing when the manager is already busy and its broadcast will deliver the
     * result.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the inflated root's own id instead of replacing it.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView trackTitleView = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    // parseColor throws IllegalArgumentException on a bad string; catching it
                    // leaves the layout's color.
                    try {
                        trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ex) {
                        // Just use default color
                    }
                }
            }
        }

        // The same lazy lookup as in updatePlayPauseButtons; each button found gets this activity
        // as its click listener.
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
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getValue(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView list = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(list);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BitmapLoader.setScaledBitmap(backgroundImage, getResources(), R.drawable.radio135428_background_image);
        }
        View scrim = findViewById(R.id.background_frosting);
        if (scrim != null) {
            // The 0x7F alpha makes the gray about half transparent over the background image.
            scrim.setBackgroundColor(0x7F333333);
        }

        boolean restoringTrackInfo;
        // Keys here match onSaveInstanceState; restoringTrackInfo is true when an info fetch was
        // pending or the info dialog was showing.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            restoringTrackInfo = pendingItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Restores the title at once, before any service broadcast arrives.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            restoringTrackInfo = false;
        }

        needsSync = false;

        // When the manager is idle, expandability is recomputed from the resource arrays on every
        // create.
        if (!Radio135428_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable =
                Playlist.isExpandable(this,
                        R.array.Radio135428_track_types,
                        R.array.Radio135428_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // Maximum cache age: 0 when track info is being shown or restored, otherwise
                // 24*60*60*1000 = 86,400,000 ms, one day. The answer comes back as a
                // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
                loadPlaylist(showingTrackInfo || restoringTrackInfo ? 0 : (24 * 60 * 60 * 1000));
            }
            else {
                // A non-expandable playlist is built straight from the resource arrays with repeat
                // off and bound at once, with no manager round trip.
                playlist = new PlaylistExpander(this)
                    .setId("Radio135428/radio_playlist_241598_236164_135428")
                    .setResources(this,
                            R.array.Radio135428_track_files,
                            R.array.Radio135428_track_titles,
                            R.array.Radio135428_track_descriptions,
                            R.array.Radio135428_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();
                bindListAdapter(list);
            }
        }
        else {
            // The manager is already loading or expanding: a fresh start recomputes expandability,
            // while a restored one keeps the bundle's values; the result will arrive by broadcast.
            if (savedInstanceState == null) {
                playlistExpandable =
                    Playlist.isExpandable(this,
                        R.array.Radio135428_track_types,
                        R.array.Radio135428_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio135428_PlaylistManager.isExpanding(this)) {
                // Showing the spinner here lets the later PLAYLIST_EXPANDED or ERROR broadcast
                // hide it.
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, contentLayout);

        AppInitializer.init(this);
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Adds entries only for a valid playlist index. Each entry's item id is the raw adapter
     * position and its group id names the action; onContextItemSelected adds listOffset back, so
     * with offset 0 a long press on row 2 produces id 2 and acts on playlist index 2. The ringtone
     * entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Group 6 opens the track-info dialog; it is offered only when the item exists.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dispatches on the group id set in onCreateContextMenu, which adds groups 1, 2, 3, 4 and 6;
     * groups 11 to 19 act on caching, playback and cached positions for the same index. An item id
     * of -1 and any unknown group go to the superclass; every handled group returns true even when
     * its guard skipped the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;

        int position = item.getItemId();
        if (position != -1) {
            position += listOffset;
            switch (item.getGroupId()) {
                // The permission flags are checked again here, not only when the menu was built.
                case 1:
                    // Ringtone
                    if (ringtoneAllowed) {
                        setRingtoneFromItem(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    // Notification sound
                    if (notificationAllowed) {
                        setRingtoneFromItem(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    // Alarm sound
                    if (alarmAllowed) {
                        setRingtoneFromItem(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Share
                    if (shareAllowed) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(position);
                            if (selectedItem != null) {
                                // buildNowPlayingText is empty only for an item without title or
                                // URI; then the app's name fills listening_to instead.
                                String text = buildNowPlayingText(selectedItem);
                                if (text.length() == 0) {
                                    String station = ActionBarHelper.getAppName(this, themeId);
                                    text = getString(R.string.listening_to, station);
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
                    // Track info
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            selectedItem.getTrackType().isLiveStream();
                            // pendingItem must be set before showDialog(3), whose onPrepareDialog
                            // starts the fetch for it.
                            pendingItem = selectedItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    // Cache and play
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        // Only cacheable items that are not live streams are downloaded, through
                        // the bound cache service when present or otherwise a DOWNLOAD intent
                        // whose AUTOPLAY extra matches the third download argument; group 11
                        // autoplays, group 12 does not.
                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.getUri(), false, true);
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    // Cache
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.getUri(), false, false);
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it nothing happens.
                case 13:
                    // Stop caching
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(position);
                    break;
                // Groups 14 and 15 both start the selected track.
                case 15:
                    playTrack(position);
                    break;
                case 16:
                    // Pause
                    if (audioService != null && playlist != null) {
                        // Pause, like stop below, applies only when the service holds this
                        // playlist and the position is its current track; the playlist is applied
                        // and auto-advance turned off before the intent is sent.
                        boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (isCurrent) {
                            audioService.applyPlaylist();
                            audioService.setAutoAdvance(false);

                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case 17:
                    // Stop
                    if (audioService != null && playlist != null) {
                        boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position);
                        if (isCurrent) {
                            audioService.applyPlaylist();
                            audioService.setAutoAdvance(false);

                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18:
                    // Remove from cache
                    if (audioService != null && playlist != null) {
                        // cached records whether the cache service was available; only then is the
                        // list redrawn. The player is released first only for the current track,
                        // and either way the stored position for the item's URI is reset to 0.
                        boolean cached = false;
                        boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position);
                        if (isCurrent) {
                            audioService.applyPlaylist();
                            audioService.setAutoAdvance(false);
                            audioService.releasePlayer();
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getItemUri(position), 0);
                                cached = true;
                            }
                        }
                        else {
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getItemUri(position), 0);
                                cached = true;
                            }
                        }

                        if (cached) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Delete cached file
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            // Deletion goes through the bound cache service, or through a DELETE
                            // intent when it is not bound.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(selectedItem.getUri());
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", selectedItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    return result;
            }

            result = true;
        }
        else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Maps the row to a playlist index with listOffset and skips negative results before
        // starting playback.
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }

        super.onListItemClick(l, v, position, id);
    }

    /** Handle taps on the player controls. */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // Play hands this playlist to the service before sending the intent; the track
                    // index is the playlist's current one, or 0 with no playlist, and player type
                    // 3 matches the value used when binding in onStart.
                    audioService.setPlaylist(playlist);
                    audioService.applyPlaylist();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int position = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX", position);
                    intent.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }
            else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.prev) {
                // When the service plays this playlist the service rewinds (skips for next below);
                // otherwise only the local selection moves and the list redraws, or a toast
                // reports that there is no playlist.
                final boolean isCurrent = isPlayingThisPlaylist();
                if (isCurrent) {
                    final Intent intent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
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
            }
            else if (viewId == R.id.next) {
                final boolean isCurrent = isPlayingThisPlaylist();
                if (isCurrent) {
                    final Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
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
            }
            else if (viewId == R.id.indicator_shuffle_box) {
                // Only SEQUENTIAL switches to SHUFFLE; any other mode switches to SEQUENTIAL.
                PlaylistMode playlistMode = getPlaylistMode();
                if (playlistMode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (viewId == R.id.indicator_repeat_box) {
                // Cycles the persisted mode, not the playlist's: OFF to ONE_TRACK to ALL_TRACKS
                // and back to OFF, starting from OFF when nothing is stored. valueOf throws if the
                // stored name is not a constant.
                SharedPreferences repeatPrefs = getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity", MODE_PRIVATE);
                RepeatMode repeatMode = RepeatMode.valueOf(repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
            }
        }
    }

    /**
     * Inflates the radio menu, then the default menu. The share action gets a history file and the
     * current share intent when sharing is enabled and is removed otherwise. The refresh item is
     * kept only when needRefreshAction is set, and a spinner requested earlier through
     * refreshSpinning is shown now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if(shareEnabled) {
            MenuItem share = menu.findItem(R.id.share);
            if(share != null) {
                ShareActionProvider provider = (ShareActionProvider) share.getActionProvider();
                if(provider != null) {
                    provider.setHistoryFileName("share_history.xml");
                    provider.recordChosenIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // refresh is looked up only after the default menu is added.
        inflater.inflate(R.menu.default_options_menu, menu);
        if(needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                showRefreshProgress();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Items that leave result false, including both shuffle items and the repeat items when no
     * playlist exists, are passed to ActionBarHelper and then the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int itemId = item.getItemId();
        if (itemId == R.id.stop) {
            if (audioService != null) {
                final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }

            result = true;
        }
        else if (itemId == R.id.refresh) {
            // Saves the list position before expanding, so bindListAdapter can restore it after
            // the PLAYLIST_EXPANDED broadcast.
            savePreferences();
            expandPlaylist();
            result = true;
        }
        else if(itemId == R.id.share) {
            Intent intent = createShareIntent();
            startActivity(intent);
            result = true;
        }
        else if (itemId == R.id.shuffle_mode_on) {
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            result = false;
        }
        else if (itemId == R.id.shuffle_mode_off) {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            result = false;
        }
        else if (itemId == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                result = true;
            }
            else {
                result = false;
            }
        }
        else if (itemId == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                result = true;
            }
            else {
                result = false;
            }
        }
        else if (itemId == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                result = true;
            }
            else {
                result = false;
            }
        }
        else if (itemId == R.id.goto_current_track) {
            // Always reports that there is no current track, whatever is playing.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

            result = true;
        }
        else {
            result = false;
        }

        if (!result) {
            result = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Dialog 3 is the indeterminate progress shown while track info is fetched; dialog 2 shows the
     * results and keeps its inflated view in trackInfoView for onPrepareDialog and
     * onSaveInstanceState; dialog 0 comes from DialogFactory. Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 3:
                ProgressDialog loadingDialog = new ProgressDialog(this);
                loadingDialog.setMessage(getString(R.string.getting_track_info));
                loadingDialog.setIndeterminate(true);
                loadingDialog.setOnCancelListener(new TaskCancelListenerAlt(this));
                dialog = loadingDialog;
                break;
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClickFlagResetListenerAlt(this))
                        .setOnCancelListener(new DismissResetListenerAlt(this));
                dialog = builder.create();
                break;
            case 0:
                dialog = DialogFactory.create(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Runs each time a managed dialog is shown. For dialog 2 it fills the fields only while
     * showingTrackInfo is true and the view exists. For dialog 3 it starts the background fetch
     * for pendingItem, or posts a failure toast when there is none.
     */
    @Override
    protected void onPrepareDialog(final int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // A missing or empty title shows the track_has_no_title text instead.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    }
                    else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistDivider = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Each optional field hides its heading, divider and text together when empty, so
                // an empty artist leaves no blank section; album, year, stream status and
                // description follow the same rule.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistDivider != null) artistDivider.setVisibility(View.VISIBLE);
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistDivider != null) artistDivider.setVisibility(View.GONE);
                    if (artistTextView != null) artistTextView.setVisibility(View.GONE);
                }


                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumDivider = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumDivider != null) albumDivider.setVisibility(View.VISIBLE);
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumDivider != null) albumDivider.setVisibility(View.GONE);
                    if (albumTextView != null) albumTextView.setVisibility(View.GONE);
                }


                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearDivider = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearDivider != null) yearDivider.setVisibility(View.VISIBLE);
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearDivider != null) yearDivider.setVisibility(View.GONE);
                    if (yearTextView != null) yearTextView.setVisibility(View.GONE);
                }


                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastDivider = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastDivider != null) shoutcastDivider.setVisibility(View.VISIBLE);
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastDivider != null) shoutcastDivider.setVisibility(View.GONE);
                    if (shoutcastTextView != null) shoutcastTextView.setVisibility(View.GONE);
                }


                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionDivider = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionDivider != null) descriptionDivider.setVisibility(View.VISIBLE);
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Make sure scroll position is restored if dialog is re-created
                            final Runnable scrollRunnable = new ScrollToPositionRunnableAlt(this, scrollView);
                            scrollView.post(scrollRunnable);
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionDivider != null) descriptionDivider.setVisibility(View.GONE);
                    if (descriptionTextView != null) descriptionTextView.setVisibility(View.GONE);
                }
            }
        }
        else if (id == 3) {
            if (pendingItem != null) {
                // Live streams fetch their stream metadata, unless the same URL failed before
                if (pendingItem.getTrackType().isLiveStream()) {
                    // A URI equal to lastBadHtml, or a null URI, skips the fetch and shows empty
                    // stream info.
                    if (!isDifferentFromLastHtml(pendingItem.getUri())) {
                        showItemInfo(pendingItem, StreamInfo2.empty());
                    }
                    else {
                        final AudioItem currentTrack = pendingItem;
                        final TrackLoadCallbackAlt callback = new TrackLoadCallbackAlt(this, currentTrack);
                        StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
                        // infoTask is stored before execute so onDestroy can cancel it.
                        infoTask = streamInfoTask;
                        streamInfoTask.execute(new String[] { currentTrack.getUri() });
                    }
                }
                else {
                    final AudioItem currentTrack = pendingItem;
                    final TrackInfoListenerAlt listener = new TrackInfoListenerAlt(this, currentTrack);
                    if (currentTrack.isAsset()) {
                        MetadataTask metadataTask = new MetadataTask(listener);
                        infoTask = metadataTask;
                        try {
                            String uri = currentTrack.getUri();
                            // Assets are opened under the playlist's folder when it has one:
                            // folder music and URI a.mp3 give music/a.mp3; a null or empty folder
                            // uses the URI as is.
                            String extFolder = playlist != null ? playlist.getFolder() : null;
                            String fileUri = extFolder != null && !"".equals(extFolder)
                                    ? extFolder + "/" + uri : uri;
                            metadataTask.execute(new AssetFileDescriptor[]{getAssets().openFd(fileUri)});
                        }
                        catch (IOException ex) {
                            // If the asset cannot be opened, the fetch state is cleared and the
                            // failure is reported through a posted runnable instead of a task
                            // result.
                            ex.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new TrackInfoUpdaterAlt(this, currentTrack));
                            }
                        }
                    }
                    else {
                        StreamFetchTask fetchTask = new StreamFetchTask(listener);
                        infoTask = fetchTask;
                        fetchTask.execute(new String[]{ currentTrack.getUri() });
                    }
                }
            }
            else {
                // With no pending item, a toast is posted instead of starting any fetch.
                if (uiHandler != null) {
                    uiHandler.post(new UnableToGetTrackInfoToastAlt(this));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any running info fetch and drops references to the service and the background
        // bitmap so they are not held after the screen is gone.
        LifecycleHelper.onDestroy(this);

        super.onDestroy();

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);

        super.onPause();
        // Saves list position and playback state in preferences on every pause.
        savePreferences();
        retainingConfig = false;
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
     * Builds share text such as title "Song", artist "A", year "1999" giving "Song (A, 1999)". The
     * URI is appended when shareable. With no title the URI is used alone, and with neither the
     * text is empty. A non-empty result passes through the listening_to format.
     */
    private String buildNowPlayingText(AudioItem selectedItem) {
        String nowPlayingText;

        if (selectedItem != null) {
            String title = selectedItem.getTitle();
            if (title != null && title.length() > 0) {
                String artist = selectedItem.getArtist();
                String album = selectedItem.getAlbum();
                String year = selectedItem.getYear();

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasArtist || hasAlbum || hasYear) {
                    title = title + " (";
                    if (hasArtist) {
                        title = title + artist;
                        if (hasAlbum) {
                            title = title + ", " + album;
                        }
                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        title = title + album;
                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    }
                    else if (hasYear) {
                        title = title + year;
                    }
                    title = title + ")";
                }

                if (selectedItem.hasShareableUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += selectedItem.getUri();
                }

                nowPlayingText = title;
            }
            else if (selectedItem != null && selectedItem.getUri() != null && selectedItem.getUri().length() > 0) {
                nowPlayingText = selectedItem.getUri();
            }
            else {
                nowPlayingText = "";
            }
        }
        else {
            nowPlayingText = "";
        }

        if (nowPlayingText.length() > 0) {
            nowPlayingText = getString(R.string.listening_to, nowPlayingText);
        }
        return nowPlayingText;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists re-sync: an EXPANDED status triggers another expansion and
        // SAVED a reload accepting data up to one day old; any other status does nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Radio135428_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if(status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restores the list scroll state once; mState is cleared so a later resume does not scroll
        // again.
        if (mState != null) {
            getListView().onRestoreInstanceState(mState);
            mState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        mState = state.getParcelable("listState");
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // Key names must match those read in onCreate and onRestoreInstanceState. The info
        // dialog's scroll position is read live and saved only while the dialog is showing.
        mState = getListView().onSaveInstanceState();
        state.putParcelable("listState", mState);

        if (pendingItem != null) state.putParcelable("GettingTrackInfo", pendingItem);
        state.putString("LastBad7Html", lastBadHtml);
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);

        state.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(this.getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getDefaultPlayMode(this);

        // Binds with BIND_AUTO_CREATE so the service is created if needed; bindingInProgress
        // blocks a second bind until onStop clears it.
        if (!serviceBound && !bindingInProgress) {
            bindingInProgress = true;
            Intent intent = new Intent("com.mivorio.dev236164.app241598.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only while its field is null, and onStop unregisters and
        // nulls it, so registrations stay paired with onStop.
        if (audioReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236164.app241598.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio135428$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio135428$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev236164.app241598.Radio135428.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev236164.app241598.Radio135428.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev236164.app241598.Radio135428.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev236164.app241598.Radio135428.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev236164.app241598.Radio135428.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio135428$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Refreshes title, time and buttons from a service already bound; with none yet it does
        // nothing.
        updateNowPlayingUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved only when it is expandable and the manager is not already saving
        // or expanding.
        if (playlistExpandable && !Radio135428_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // A bind still waiting for its connection is released too.
        if (serviceBound || bindingInProgress) {
            unbindService(playbackConnection);
            serviceBound = false;
            bindingInProgress = false;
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

        // The service connection starts the timer again when the screen comes back to a pause.
        progressTimer.stop();

        // Views are nulled so the next lookups find the current layout; updateNowPlayingUi then
        // fetches the title again.
        trackTitleView = null;
        seekBar = null;

        // Hiding the spinner also clears refreshSpinning.
        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }

    /**
     * Looks the time view up once and caches it; a missing view is skipped silently.
     */
    void setCurrentTime(String time) {
        final TextView textView;
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        textView = currentTimeView;

        if (textView != null) {
            textView.setText(time);
        }
    }

    /**
     * statusText is stored first, so the title survives in saved state and the receivers' checks
     * even when the view is not found.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        final TextView textView;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        textView = trackTitleView;

        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Builds an empty shell with the playlist's id and modes, registers it as the manager's
     * current playlist, and sends an EXPAND request with the resource array ids, the file name and
     * save-after-expanding; the spinner runs until the manager's broadcast. If the build returns
     * null, a toast is shown and the list is rebound to the existing playlist.
     */
    final void expandPlaylist() {
        PlaylistExpander expander = new PlaylistExpander(this);
        Intent intent = new Intent("com.mivorio.dev236164.app241598.Radio135428.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio135428_PlaylistManager.class);
        Playlist playlist = expander
                .setId("Radio135428/radio_playlist_241598_236164_135428")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();

        if (playlist != null) {
            Radio135428_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILES_RES_ID", R.array.Radio135428_track_files);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio135428_track_titles);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio135428_track_descriptions);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio135428_track_types);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135428_playlist.json");
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);
            showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * The manager saves whatever playlist is registered as current, so it is set just before the
     * SAVE request.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev236164.app241598.Radio135428.PlaylistManager.action.SAVE", null, this, Radio135428_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135428_playlist.json");
        Radio135428_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onUserLeaveHint() {
        // Nothing to do when the user leaves the screen.
    }

    /**
     * Without a refresh item yet, only the request is remembered in refreshSpinning;
     * onCreateOptionsMenu honours it later.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshSpinning = false;
        }
        else {
            refreshSpinning = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView((View)null);
        }
        refreshSpinning = false;
    }

    /**
     * Copies both fields into locals so the checks and the call use the same references. False
     * without a service or playlist; otherwise Playlist.isSamePlaylist decides.
     */
    final boolean isPlayingThisPlaylist() {
        final boolean result;

        final AudioService service = audioService;
        final Playlist localPlaylist = playlist;
        if (service != null && localPlaylist != null) {
            Playlist audioPlaylist = service.getPlaylist();
            result = localPlaylist.isSamePlaylist(audioPlaylist);
        }
        else {
            result = false;
        }

        return result;
    }

    /**
     * Reports telephony when the phone type is anything but PHONE_TYPE_NONE, and assumes it is
     * present when no telephony manager is returned.
     */
    private boolean hasTelephony() {
        boolean hasTelephony;
        final TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            int type = telephonyManager.getPhoneType();
            hasTelephony = type != TelephonyManager.PHONE_TYPE_NONE;
        }
        else {
            hasTelephony = true;
        }

        return hasTelephony;
    }

    /**
     * Takes the mode from the local playlist, then from the service, then falls back to
     * SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (playlist != null) {
            mode = playlist.getPlaylistMode();
        }
        else {
            if (audioService != null) {
                mode = audioService.getPlaylistMode();
            }
            else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Stores the first visible row and its top offset, so row 5 scrolled 20 pixels up gives
     * listIndex 5 and listTop -20, which bindListAdapter passes to setSelectionFromTop. Player
     * state and current track are stored only with a playlist; commit writes synchronously.
     */
    private void savePreferences() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        final SharedPreferences.Editor editor;
        if (prefs != null) {
            editor = prefs.edit();
        }
        else {
            editor = null;
        }

        if (editor != null) {
            editor.putInt("listIndex", index);
            editor.putInt("listTop", top);

            if (playlist != null) {
                editor.putString("playerState", playlist.getPlayerState().name());
                editor.putInt("currentTrack", playlist.getCurrentIndex());
            }

            editor.commit();
        }
    }

    /**
     * With a current service track, the text is listening_to around the service's now-playing
     * text, unless that equals no_track, followed by a space and the item's URI when shareable.
     * Otherwise it uses buildNowPlayingText for the playlist's current item, and when still empty
     * the app's name.
     */
    private Intent createShareIntent() {
        String text = "";

        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if(title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasShareableUri()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        } else {
            if(playlist != null && playlist.getCurrentIndex() != -1) {
                text = buildNowPlayingText(playlist.getCurrentItem());
            }
        }

        if(text.length() == 0) {
            String station = ActionBarHelper.getAppName(this, themeId);
            text = getString(R.string.listening_to, station);
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        return sendIntent;
    }

    /**
     * Requires mounted external storage, a playlist, a valid index and a non-live item; a ringtone
     * also needs telephony. Each failure shows a toast; success starts SetRingtoneService with the
     * item, the playlist folder and the type, whose answer reaches SetRingtoneReceiver.
     */
    private void setRingtoneFromItem(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem selectedItem = null;
                if (playlist.isValidIndex(position)) {
                    selectedItem = playlist.getItem(position);
                }
                if (selectedItem != null) {
                    if (selectedItem.getTrackType().isLiveStream()) {
                        String typeText = ringtoneTypeName(type);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeText), Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        // Devices without telephony cannot use a ringtone
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_TYPE", type);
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
        }
        else {
            String typeText = ringtoneTypeName(type);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeText), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Callers in this class pass only the three RingtoneManager types; any other value throws.
     */
    private String ringtoneTypeName(int type) {
        String typeText;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeText = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeText = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeText = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeText;
    }

    /**
     * Selects the position in the playlist and reads the item from the list adapter at the same
     * position, so the adapter must be bound first. With a service, it hands over the playlist,
     * disables auto-advance and sends play with the index.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem currentItem = (AudioItem) getListAdapter().getItem(position);
        if (currentItem != null && audioService != null) {
            // Share playlist with audioService
            audioService.setPlaylist(playlist);
            audioService.applyPlaylist();

            audioService.setAutoAdvance(false);

            // Start playback of the requested track
            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX", position);
            startService(intent);

            // Force now playing text update
            trackTitleView = null;

            // Connect to service
            if (!serviceBound) {
                // Without a binding, the play intent doubles as the bind intent; only an already
                // bound screen refreshes immediately.
                bindingInProgress = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateNowPlayingUi();
            }
        }
    }

    /**
     * Asks the manager to load the saved JSON file if it is no older than maxAgeMillis; the
     * outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter starts an
     * expansion.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        final Intent intent = new Intent(
                "com.mivorio.dev236164.app241598.Radio135428.PlaylistManager.action.LOAD",
                null, this, Radio135428_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135428_playlist.json");
        intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Clears the fetch state first, so a recreated screen does not fetch again, then shows the
     * result through a runnable posted to the UI thread.
     */
    void showItemInfo(AudioItem item, StreamInfo2 info) {
        infoTask = null;
        pendingItem = null;

        if (uiHandler != null) {
            final Runnable runnable = new PendingPlayRunnable(this, item, info);
            uiHandler.post(runnable);
        }
    }

    /**
     * Applies the mode to both the local and the service's playlist and persists PLAYLIST_MODE; it
     * toasts only for a non-empty message, so the menu items, which pass null, change the mode
     * silently.
     */
    private void setPlaylistMode(final PlaylistMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        final AudioService service = audioService;
        Playlist servicePlaylist = service != null ? service.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Sets the mode on the service directly and on the local playlist, and persists REPEAT_MODE,
     * which the repeat box reads back for its next cycle step.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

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
     * Acts only while the service plays this playlist. The title is fetched only when
     * trackTitleView is null, after onStop or playTrack; position -1 shows 0:00; while playing
     * progressUpdater is posted after 1000 ms; the buttons follow isPlaying.
     */
    final void updateNowPlayingUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int playbackPosition = audioService.getCurrentPosition();
                String text = playbackPosition != -1 ? TimeFormatter.format(playbackPosition) : "0:00";
                setCurrentTime(text);
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(progressUpdater, 1000);
                }
            }
            else {
                setCurrentTime("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Pause shows and play hides only when playback is on and belongs to this playlist; in every
     * other case play shows and pause hides.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean isCurrent = isPlaying && isPlayingThisPlaylist();

        final ImageButton playView;
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        playView = playButton;

        final int playVisibility;
        if (playView != null) {
            if (isCurrent) {
                playVisibility = View.GONE;
            }
            else {
                playVisibility = View.VISIBLE;
            }

            playView.setVisibility(playVisibility);
        }

        final int pauseVisibility;
        final ImageButton pauseView;
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        pauseView = pauseButton;

        if (pauseView != null) {
            if (isCurrent) {
                pauseVisibility = View.VISIBLE;
            }
            else {
                pauseVisibility = View.GONE;
            }

            pauseView.setVisibility(pauseVisibility);
        }
    }

    /**
     * A null URL counts as not different, so no fetch is started for it; with no lastBadHtml every
     * non-null URL differs.
     */
    private boolean isDifferentFromLastHtml(String url) {
        boolean result;

        if (url != null) {
            String lastHtml = lastBadHtml;
            result = !url.equals(lastHtml);
        }
        else {
            result = false;
        }

        return result;
    }

    /**
     * Creates the adapter the first time and afterwards only swaps in the current playlist, then
     * restores the saved scroll position. When needsSync is set and both playlist and service
     * exist, a stopped service starts track 0, a paused one does so only for another playlist, and
     * a playing one is left alone; the flag is then cleared.
     */
    void bindListAdapter(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio135428));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore previous view position
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            if (needsSync && playlist != null && audioService != null) {
                final boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()) {
                    playTrack(0);
                }
                else if (audioService.isPaused()) {
                    if (!isCurrent) {
                        playTrack(0);
                    }
                }

                needsSync = false;
            }
        }
    }

    /** Hands the given playlist to the audio service, keeping the service's current track selected. */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // The receivers assign the field playlist to newPlaylist before calling, so this
                // compares the service's list with the new one; when they differ and are not even
                // the same playlist, the hand-over stops entirely.
                if (!servicePlaylist.isIdentical(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept when its item matches the playing item;
                    // otherwise the new list is searched by item, then by URI. Index -1 with the
                    // playing URI at row 2 of the new list selects 2; no match leaves the new
                    // list's index alone.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied onto the new list whenever the service
                // has a playlist.
                newPlaylist.setState(audioService.getPlaybackState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.applyPlaylist();
        }
    }

    /** Fills the track info dialog fields from the item and its stream metadata. */
    static void setTrackInfo(Radio135428 activity, AudioItem item, StreamInfo2 info) {
        // Stream info is compared by reference with the empty instance. With info, a song title is
        // appended after two line separators and a five-line status block is built: online when
        // status is non-zero, current and unique listeners, peak, max and bitrate. Without it the
        // status text is empty, so that dialog section hides.
        if (info != null && info != StreamInfo2.empty()) {
            String newline = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
            }
            else {
                activity.trackInfoTitle = item.getTitle();
            }
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
                    .append(newline)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.getPeakListeners())))
                    .append(newline)
                    .append(activity.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.getMaxListeners())))
                    .append(newline)
                    .append(activity.getString(R.string.metadata_bitrate,
                            Integer.valueOf(info.getBitrate())))
                    .toString();
        }
        else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Artist, album and year are always emptied here, so dialog 2 hides those sections for
        // items shown through this method.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
    }

    /**
     * True only with the cache service bound, a non-empty URI and an existing file at the
     * service's path for it.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }
}
