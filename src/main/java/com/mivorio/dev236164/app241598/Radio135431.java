/*
 * Runs a list screen for a radio playlist: it shows the tracks, drives an AudioService through
 * start-service intents, and mirrors playback in a title, a time text, a seek bar and play/pause
 * buttons. The playlist either comes straight from resource arrays or, when expandable, is loaded
 * or expanded by Radio135431_PlaylistManager. The manager's broadcasts come back through
 * Radio135431$PlaylistManagerReceiver and the service's through Radio135431$AudioServiceReceiver;
 * onStart registers both and onStop removes them along with the service binding. localPlaylist is
 * the shared state: receivers replace it, syncServicePlaylist hands it to the service, and
 * isPlayingPlaylist gates most UI updates on the service holding that same playlist. Dialog 3
 * starts a track info lookup and dialog 2 shows the gathered fields, which are saved across
 * recreation.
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

public class Radio135431 extends SherlockListActivity implements View.OnClickListener {
    private static boolean isFirstRun = true;
    /**
     * Shared by every instance; supplies the list style applied to the action bar in onCreate.
     */
    private static StyleHelper styleHelper = new StyleHelper();

    /**
     * The playlist shown in the list. It is package-private because the receivers replace it, and
     * it may be null until a load or expansion completes, so most handlers check for that.
     */
    Playlist localPlaylist;

    // the onscreen media playback controls
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    // the service that does the audio playback
    AudioService audioService;
    /**
     * Each receiver reference is non-null exactly while it is registered: onStart creates and
     * registers it, and onStop unregisters it and sets it back to null.
     */
    private Radio135431$PlaylistManagerReceiver playlistReceiver;
    private Radio135431$AudioServiceReceiver audioServiceReceiver;
    private Radio135431$SetRingtoneReceiver ringtoneReceiver;
    /**
     * When non-null, cache actions call the service directly; otherwise they start
     * AudioCacheService with an intent.
     */
    AudioCacheService audioCacheService;
    boolean bound;

    /**
     * The last text passed to setTrackTitle. It is saved in onSaveInstanceState and compared with
     * the no_track string by the service receiver.
     */
    String statusText;
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * -1 means not read yet. onCreate fills it from ActivityHelper.getListType, and the value then
     * picks the action bar setup and the share fallback text.
     */
    int lastPlayerType = -1;
    private Toast toast = null;

    /**
     * True while the track info fields are to be shown. onPrepareDialog fills dialog 2 only when
     * it is set, and it survives recreation through the saved state.
     */
    boolean showingTrackInfo;
    /**
     * Whether the playlist comes through the manager instead of straight from resources. It
     * decides the refresh action, the re-sync in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private boolean needRefreshAction;
    /**
     * The item whose info is being fetched. It is saved as a Parcelable so a recreated activity
     * knows a lookup was under way.
     */
    AudioItem gettingTrackItem;

    /**
     * The running info loader; onDestroy cancels it and showTrackInfo clears it once a result
     * arrives.
     */
    PendingTask trackInfoLoader;
    private TrackInfoTask trackInfoTask;
    int trackInfoScrollY;

    /**
     * List scroll state captured in onSaveInstanceState and applied once in onResume.
     */
    private Parcelable listState;
    /**
     * These flags decide which context menu entries appear and whether the matching context
     * actions run.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareEnabled = false;
    boolean needsListRefresh;
    /**
     * Added to list row positions to get playlist indexes, both when the context menu is built and
     * when its choices or row taps are handled.
     */
    private int listOffset;

    private View trackInfoView;

    boolean resumed = false;
    private boolean activityPaused;

    /**
     * onStart binds only when both flags are clear; onStop unbinds when either is set and then
     * clears both.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;

    private int displayRotation = -1;

    /**
     * Runs ProgressUpdateTask periodically. Paused tracks start it and stopProgressUpdater stops
     * it.
     */
    PeriodicUpdater progressUpdater = new PeriodicUpdater(new ProgressUpdateTask(this));
    TextView timeCurrentView;
    InfoTask trackDetailsLoader;

    /**
     * Created with the activity, so posted runnables run on its thread; it delivers track info
     * results and errors.
     */
    private final Handler handler = new Handler();
    /**
     * Posted to the time view one second after refreshPlaybackUi finds the track playing.
     */
    Runnable positionRunnable = new PositionRunnable(this);
    private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);

    private MenuItem refreshMenuItem;
    /**
     * True when showRefreshProgress ran before the refresh menu item existed; onCreateOptionsMenu
     * then shows the spinner and clears the flag.
     */
    private boolean refreshPending;
    SeekBar seekBar;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    /**
     * isNewTrackHtml returns false for this value, so dialog 3 shows empty stream info instead of
     * querying that uri again. It is volatile so a write from another thread is seen by the UI
     * thread.
     */
    volatile String lastBadHtml;

    /**
     * Builds status text for the specified audio item.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        // Example: title "Show", guests "Ann", no guest voices and producers "Bo" give "Show (Ann,
        // Bo)", followed by a space and the uri if the item shows its uri. An item with no title
        // yields just its uri, without the showsUri check, and a null item or an empty uri yields
        // "".
        String presenterText = "";
        if (audioItem != null) {
            presenterText = audioItem.getTitle();
            // if the title is not empty then tack on guests and producers
            if (presenterText != null && presenterText.length() > 0) {
                String guests = audioItem.getGuests();
                String guestVoices = audioItem.getGuestVoices();
                String producers = audioItem.getProducers();
                boolean hasGuests = guests != null && guests.length() > 0;
                boolean hasGuestVoices = guestVoices != null
                        && guestVoices.length() > 0;
                boolean hasProducers = producers != null && producers.length() > 0;
                // Separators go only between the parts that are present, so a single part gives
                // "(Ann)" with no stray commas.
                if (hasGuests || hasGuestVoices || hasProducers) {
                    presenterText += " (";
                    if (hasGuests) {
                        presenterText += guests;
                        if (hasGuestVoices) {
                            presenterText += ", " + guestVoices;
                        }
                        if (hasProducers) {
                            presenterText += ", " + producers;
                        }
                    } else if (hasGuestVoices) {
                        presenterText += guestVoices;
                        if (hasProducers) {
                            presenterText += ", " + producers;
                        }
                    } else if (hasProducers) {
                        presenterText += producers;
                    }
                    presenterText += ")";
                }

                if (audioItem.showsUri()) {
                    if (presenterText.length() > 0) {
                        presenterText += " ";
                    }
                    presenterText += audioItem.getUri();
                }
            } else {
                // use the item's uri if it has no title
                String showName = audioItem.getUri();
                if (showName != null && showName.length() > 0) {
                    presenterText = audioItem.getUri();
                } else {
                    presenterText = "";
                }
            }
        }

        // A non-empty text passes through the listening_to format string; an empty
        // presenterText is returned as it is.
        return presenterText.length() > 0 ? getString(R.string.listening_to, presenterText) : "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Lets LifecycleHelper see the back press before the default handling runs.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles clicks on the playback controls.
     * */
    public void onClick(View v) {
        // A null view is ignored, and ids not listed here fall through the switch with no action.
        if (v == null)
            return;
        switch (v.getId()) {
            case R.id.play:
                // Play first hands the local playlist to the service so the track index refers to
                // that list; without a local playlist, index 0 is sent.
                if (audioService != null) {
                    audioService.setPlaylist(localPlaylist);
                    audioService.applyPlaylist();
                    int trackIndex;
                    if (localPlaylist != null) {
                        trackIndex = localPlaylist.getCurrentTrack();
                    } else {
                        trackIndex = 0;
                    }
                    Intent playIntent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    playIntent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX",
                            trackIndex);
                    playIntent.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE",
                            3);
                    this.startService(playIntent);
                }
                break;

            case R.id.pause:
                // Pause and stop only send their action to the service; with no bound service the
                // click does nothing.
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    this.startService(pauseIntent);
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    this.startService(stopIntent);
                }
                break;

            case R.id.prev:
                // When the service is on this playlist it moves to the previous track itself;
                // otherwise only the local cursor moves and the rows are redrawn, without starting
                // playback.
                if (isPlayingPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    this.startService(prevIntent);
                } else {
                    if (localPlaylist != null) {
                        localPlaylist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case R.id.next:
                if (isPlayingPlaylist()) {

                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    this.startService(nextIntent);
                } else {
                    if (localPlaylist != null) {
                        localPlaylist.advance(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case R.id.indicator_shuffle_box:
                // Toggles shuffle: SEQUENTIAL becomes SHUFFLE, and any other mode goes back to
                // SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;

            case R.id.indicator_repeat_box:
                // The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. It starts from
                // the value saved by setRepeatMode and treats no saved value as OFF.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity",
                        Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }

        // The group id picks the action and the item id is the list row, as set in
        // onCreateContextMenu; row 2 with listOffset 0 means playlist index 2.
        int position = itemId + listOffset;
        boolean result = true;
        AudioItem audioItem;

        switch (item.getGroupId()) {
            case 1:
                // Each permission flag is checked here as well as when the menu is built.
                if (ringtoneAllowed) {
                    setAsRingtone(position,
                            RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (notificationAllowed) {
                    setAsRingtone(position,
                            RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (alarmAllowed) {
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                break;

            case 6:
                // Track info remembers the item and shows progress dialog 3, whose onPrepareDialog
                // starts the lookup for gettingTrackItem.
                audioItem = null;
                if (localPlaylist != null) {
                    audioItem = localPlaylist.getItem(position);
                }
                if (audioItem != null) {
                    audioItem.getTrackType().isLiveStream();
                    gettingTrackItem = audioItem;
                    showDialog(3);
                }
                break;

            case 4:
                // Share uses buildNowPlayingText for the chosen row, falls back to the list name
                // when that text is empty, and sends the result as plain text with ACTION_SEND.
                Intent intent = null;
                if (!shareAllowed) {
                    break;
                }
                if (localPlaylist != null) {
                    audioItem = localPlaylist.getItem(position);
                    if (audioItem != null) {
                        String statusText = buildNowPlayingText(audioItem);
                        if (statusText.length() == 0) {
                            statusText = getString(
                                    R.string.listening_to,
                                    ActivityHelper.getListName(this, lastPlayerType));
                        }

                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, statusText);
                    } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

                if (intent != null) {
                    startActivity(intent);
                }
                break;

            case 11:
                // Download and play (11) and download only (12) differ only in the autoplay flag.
                // Live streams and items that are not cacheable are skipped, and without a bound
                // cache service the request goes out as a DOWNLOAD intent carrying the uri and the
                // flag.
                if (localPlaylist != null) {
                    audioItem = localPlaylist.getItem(position);
                    if (audioItem != null && audioItem.isCacheable()
                            && !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(),
                                    false,
                                    true);
                        } else {
                            Intent i = new Intent(
                                    "com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            i.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI",
                                    audioItem.getUri());
                            i.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", true);
                            startService(i);
                        }
                    }
                }
                break;

            case 12:
                if (localPlaylist != null) {
                    audioItem = localPlaylist.getItem(position);
                    if (audioItem != null && audioItem.isCacheable()
                            && !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, false);
                        } else {
                            Intent i = new Intent(
                                    "com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            i.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", audioItem.getUri());
                            i.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", false);
                            startService(i);
                        }
                    }
                }
                break;

            case 13:
                // Cancelling needs the bound cache service; there is no intent to send instead.
                if (localPlaylist != null && audioCacheService != null) {
                    audioItem = localPlaylist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;

            case 19:
                // Deleting the cached copy works with or without a bound cache service, as
                // downloading does.
                if (localPlaylist != null) {
                    audioItem = localPlaylist.getItem(position);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(audioItem.getUri());
                        } else {
                            Intent i = new Intent(
                                    "com.mivorio.dev236164.app241598.AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            i.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", audioItem.getUri());
                            startService(i);
                        }
                    }
                }
                break;

            case 14:
                // Both groups play the chosen index.
                playTrack(position);
                break;

            case 15:
                playTrack(position);
                break;

            case 16:
                // Pause (16) and stop (17) apply only when the row is the current track of the
                // playlist the service holds; continuous play is switched off first.
                if (audioService != null && localPlaylist != null) {
                    if (localPlaylist.isSamePlaylist(audioService.getPlaylist()) && localPlaylist.isCurrentTrack(position)) {
                        audioService.applyPlaylist();
                        audioService.setContinuous(false);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                }
                break;

            case 17:
                if (audioService != null && localPlaylist != null) {
                    if (localPlaylist.isSamePlaylist(audioService.getPlaylist()) && localPlaylist.isCurrentTrack(position)) {
                        audioService.applyPlaylist();
                        audioService.setContinuous(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                }
                break;

            case 18:
                // Restart from the beginning: for the service's current track it resets both the
                // live position and the cached one, and for any other row it zeroes only the
                // cached position, which needs the cache service. The rows are redrawn only if
                // something changed.
                if (audioService != null && localPlaylist != null) {
                    boolean listChanged = false;
                    if (localPlaylist.isSamePlaylist(audioService.getPlaylist()) && localPlaylist.isCurrentTrack(position)) {
                        audioService.applyPlaylist();
                        audioService.setContinuous(false);
                        audioService.resetPosition();
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(localPlaylist.getItemUri(position), 0);
                        }
                        listChanged = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPosition(localPlaylist.getItemUri(position), 0);
                        listChanged = true;
                    }

                    if (listChanged) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            default:
                result = super.onContextItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Called when the activity starts.
     * */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The controls layout is placed into the stub at run time, and the stub is hidden if
        // inflation yields nothing. If the title color fails to parse, the layout's own color
        // stays.
        final ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            musicControlsStub.setInflatedId(-1);
            final View inflatedView = musicControlsStub.inflate();
            if (inflatedView == null) {
                musicControlsStub.setVisibility(View.GONE);
            } else {
                TextView tv = (TextView) inflatedView.findViewById(R.id.track_title);
                if (tv != null) {
                    try {
                        tv.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // leave text color as is
                    }
                }
            }
        }

        // play, pause, and stop buttons
        if (playButton == null) {
            // Buttons are looked up only if not already set, and all three use this activity as
            // their click listener.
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

        // Read once per instance; -1 is the unset marker.
        if (lastPlayerType == -1) {
            lastPlayerType = ActivityHelper.getListType((Context) this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.setupActionBar(actionBar, false, styleHelper.getStyle(this, "list"));
            ActivityHelper.applyListType(this, actionBar, lastPlayerType);
        }

        // build the contextual menu that shows up when the user presses down on a list item
        ListView listView = getListView();
        // Long presses on rows now reach onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.setScaledBitmap(backgroundImage, getResources(), R.drawable.radio135431_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        // Set when a track info lookup was in progress at save time; it makes the playlist load
        // use a max age of 0.
        boolean recovering = false;

        if (savedInstanceState != null) {
            // Restores the fields written by onSaveInstanceState under the same keys, and a
            // restored title is shown at once.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + lastBadHtml;
            gettingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackItem != null) {
                recovering = true;
            }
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

            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsListRefresh = false;

        // When the manager is idle, an expandable playlist is loaded from
        // Radio135431_playlist.json with a max age of 86400000 ms, which is 24 hours, or 0 while
        // track info is shown or being recovered, and the result arrives through the playlist
        // receiver. Otherwise the playlist is built straight from the resource arrays and shown
        // now.
        if (!Radio135431_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio135431_track_types, R.array.Radio135431_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !recovering
                        ? 86400000L : 0L);
            } else {
                localPlaylist = new PlaylistBuilder(this)
                        .setId("Radio135431/radio_playlist_241598_236164_135431")
                        .setResources(this, R.array.Radio135431_track_files,
                                R.array.Radio135431_track_titles,
                                R.array.Radio135431_track_descriptions,
                                R.array.Radio135431_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
                updateTrackList(listView);
            }
        } else {
            // If the manager is already busy, a fresh start only decides whether the refresh
            // action is needed, and an ongoing expansion shows the spinner; the result comes in
            // later as a broadcast.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio135431_track_types, R.array.Radio135431_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio135431_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys on this screen change the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.attach(this, (LinearLayout)findViewById(R.id.contentLayout));

        Tracker.init(this);
        // The current rotation is stored in displayRotation; a null display leaves it at -1.
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Called when the user presses down on a list item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Menu items use the list row as item id and the action as group id, matching
        // onContextItemSelected. A row outside the playlist, or any row when no playlist is
        // loaded, gets no entries beyond the default.
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int itemIndex = info.position + listOffset;
        if (localPlaylist == null || !localPlaylist.isValidIndex(itemIndex)) {
            return;
        }

        AudioItem item = localPlaylist.getItem(itemIndex);
        if (item != null) {
            menu.setHeaderTitle(item.getTitle());
            // Track info is offered only when the row has an item, and the ringtone entry also
            // needs a phone radio.
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        } else {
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

    /**
     * Creates a dialog. This method is called only once per dialog--the first
     * time showDialog is called on that dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 0 comes from DialogFactory, 2 is the track info view with OK and cancel
        // listeners, and 3 is an indeterminate spinner that onPrepareDialog pairs with a lookup;
        // other ids go to the default.
        String msg;
        Dialog dlg = null;

        switch (id) {
        case 0:
            dlg = DialogFactory.createDialog(this);
            break;

        case 2:
            // The inflated view is kept in trackInfoView so onPrepareDialog and
            // onSaveInstanceState can reach its fields.
            trackInfoView = LayoutInflater.from(this).inflate(
                    R.layout.audio_track_info, null);

            AlertDialog.Builder infoDlgBldr = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new TrackInfoOkListener(this))
                    .setOnCancelListener(
                            new TrackInfoCancelListener(this));

            dlg = infoDlgBldr.create();
            break;

        case 3:
            ProgressDialog progress = new ProgressDialog(this);
            dlg = progress;
            msg = getString(R.string.getting_track_info);
            progress.setMessage(msg);
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new ProgressCancelListener(this));
            break;

        default:
            dlg = super.onCreateDialog(id);
            break;
        }

        return dlg;
    }

    /**
     * Creates the options menu, adding items only if they are to be
     * shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This screen's menu is inflated first and the default menu is then added to the same
        // Menu.
        MenuInflater supportMenuInflater = getSupportMenuInflater();

        supportMenuInflater.inflate(R.menu.radio_list_options_menu, menu);

        // Sharing through the action provider is set up only when shareEnabled, and the item is
        // removed otherwise. The provider receives the share intent as it stands when the menu is
        // built.
        if (shareEnabled) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) share
                        .getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setHistoryFileName("share_history.xml");
                    shareActionProvider.recordChosenIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        supportMenuInflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when needRefreshAction is set. A spinner requested
        // earlier, before any menu existed, is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;
        // Cancels any running info lookup, stops the progress updater, drops the service reference
        // and clears the background image's drawables.
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        gettingTrackItem = null;
        progressUpdater.stop();
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A tap plays the tapped track. The row position is shifted by listOffset, and a negative
        // result is ignored.
        int itemIndex = position + listOffset;
        if (itemIndex >= 0) {
            playTrack(itemIndex);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles menu clicks.
     */
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        // Items handled here return true; the rest go to ActivityHelper.handleOptionsItem and then
        // to the default handling.
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                this.startService(stopIntent);
            }
            handled = true;
            break;

        case R.id.refresh:
            // Refresh saves the list position first, then starts an expansion that shows the
            // spinner until the playlist receiver hides it.
            savePlaybackState();
            expandPlaylist();
            handled = true;
            break;

        case R.id.share:
            startActivity(createShareIntent());
            handled = true;
            break;

        case R.id.shuffle_mode_on:
            // The shuffle items leave handled false, so after the mode changes they are still
            // passed to ActivityHelper and the default handling.
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;

        case R.id.repeat_mode_off:
            // Repeat items count as handled only when a playlist exists; without one they change
            // nothing here and fall through.
            if (localPlaylist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_single:
            if (localPlaylist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_all:
            if (localPlaylist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;

        case R.id.goto_current_track:
            if (localPlaylist != null) {
                AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;

        }

        if (handled) {
            return true;
        }

        if (!handled && ActivityHelper.handleOptionsItem(this, item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Saves the list scroll position and track state each time the activity leaves the
        // foreground, so updateTrackList can restore them.
        LifecycleHelper.onPause(this);
        super.onPause();

        // remember the list position and playback state
        savePlaybackState();

        activityPaused = false;
    }

    /**
     * Called each time a dialog is shown. Since onCreateDialog is only called
     * the first time a dialog is shown, you can use this function to tweak your
     * dialog each time it is shown.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 is refilled on every show: each info field with text shows its heading, rule
        // and text, and an empty or null field hides all three.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView tt = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (tt != null) {
                    // An empty title shows track_has_no_title instead.
                    int msg = R.string.track_has_no_title;
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tt.setText(trackInfoTitle);
                    } else {
                        tt.setText(getString(msg));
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
                        // Posting defers ScrollToBottomRunnable until the scroll view's message
                        // queue reaches it, after the new text has been set.
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToBottomRunnable(this, scrollView));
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
        } else if (id == 3) {
            // Dialog 3 starts the lookup for gettingTrackItem. Live streams are queried with
            // ShoutcastTask unless the uri equals lastBadHtml, in which case empty stream info is
            // shown at once.
            AudioItem item = gettingTrackItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    if (isNewTrackHtml(item.getUri())) {
                        gettingTrackItem = item;
                        ShoutcastCallback callback = new ShoutcastCallback(
                                this, item);
                        ShoutcastTask task = new ShoutcastTask(callback);
                        trackInfoLoader = task;
                        task.execute(item.getUri());
                    } else {
                        StreamInfo shoutcastInfo = StreamInfo.empty();
                        showTrackInfo(item, shoutcastInfo);
                    }
                } else {
                    gettingTrackItem = item;
                    ItemMetadataCallback callback = new ItemMetadataCallback(
                            this, item);
                    // Other items have their metadata read: assets through an AssetFileDescriptor,
                    // prefixed by the playlist folder when there is one (folder "a" and uri
                    // "b.mp3" open "a/b.mp3"), and anything else by StreamLoader on the uri.
                    if (item.isAsset()) {
                        AssetLoadTask task = new AssetLoadTask(callback);
                        trackInfoLoader = task;
                        try {
                            String trackName = item.getUri();
                            String folder = localPlaylist != null ? localPlaylist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                trackName = folder + "/" + trackName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(trackName);
                            task.execute(afd);
                        } catch (IOException e) {
                            // An asset that cannot be opened clears the lookup state and posts
                            // ItemErrorRunnable to the handler instead of acting inside
                            // onPrepareDialog.
                            e.printStackTrace();
                            trackInfoLoader = null;
                            gettingTrackItem = null;
                            if (handler != null) {
                                handler.post(new ItemErrorRunnable(this, item));
                            }
                        }
                    } else {
                        StreamLoader task = new StreamLoader(callback);
                        trackInfoLoader = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With no item to look up, NoItemRunnable is posted instead.
                if (handler != null) {
                    handler.post(new NoItemRunnable(this));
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

        // Only an expandable playlist re-syncs with the manager when the activity returns: an
        // EXPANDED status triggers a new expansion and a SAVED one a load with a 24-hour max age,
        // while other statuses do nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Radio135431_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only the list state is read back here; it is applied later in onResume.
        super.onRestoreInstanceState(savedInstanceState);
        // Restore state members from saved instance
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // restore the list position saved in onSaveInstanceState
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            // Cleared after use so a later resume does not jump back to the same position.
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    /**
     * Called when the activity is being recreated for a configuration change.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        activityPaused = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The list state is kept both in the field and in the bundle.
        Parcelable state = getListView().onSaveInstanceState();
        listState = state;
        savedInstanceState.putParcelable("listState", state);
        // A non-null item here tells onCreate that a lookup was under way.
        if (gettingTrackItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The info dialog's scroll offset is captured only while the dialog is showing; otherwise
        // nothing is written under that key and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View svScroll = trackInfoView.findViewById(R.id.scrollview);
            if (svScroll != null) {
                trackInfoScrollY = svScroll.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start refreshes the action bar and reads the default play mode again from
        // PodcastPreferences.
        LifecycleHelper.onStart(this);
        ActivityHelper.updateActionBar(getSupportActionBar(), lastPlayerType);

        playerMode = PodcastPreferences
                .getDefaultPlayMode(this);

        // serviceBinding is raised before bindService so a repeated onStart or playTrack does not
        // bind again. The start intent carries PLAYER_TYPE 3, the same value the play button
        // sends.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent serviceIntent = new Intent("com.mivorio.dev236164.app241598.audio.action.START", null, this,
                    AudioService.class);
            serviceIntent
                    .putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);
            this.bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only if absent, and onStop removes it, so every
        // registration is paired with a stop.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236164.app241598.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio135431$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio135431$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236164.app241598.Radio135431.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev236164.app241598.Radio135431.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev236164.app241598.Radio135431.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev236164.app241598.Radio135431.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev236164.app241598.Radio135431.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio135431$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Brings the controls up to date with a service that is already bound; before binding,
        // this does nothing.
        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves an expandable playlist unless the manager is already saving or expanding it.
        if (playlistExpandable && !Radio135431_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Unbinds even while a bind is still pending, then clears both flags so the next onStart
        // binds afresh.
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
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

        // Dropping these view references makes setTrackTitle and resetSeekBar look them up again,
        // and makes refreshPlaybackUi reload the title next time.
        trackTitleView = null;
        seekBar = null;

        // Hiding the spinner also clears refreshPending, so a stop ends any parked refresh
        // indicator.
        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    void playTrack(int index) {
        AudioItem audioItem;
        Intent intent;

        // The list adapter must already be set, because the item is read from it. With no bound
        // service, only the local cursor moves.
        if (localPlaylist != null) {
            localPlaylist.setCurrentTrack(index);
        }
        audioItem = (AudioItem) getListAdapter().getItem(index);
        if (audioItem != null && audioService != null) {
            // The service gets the local playlist before the play intent so TRACK_INDEX refers to
            // it, and continuous play is switched off as in the context actions.
            audioService.setPlaylist(localPlaylist);
            audioService.applyPlaylist();
            audioService.setContinuous(false);
            intent = new Intent(
                    audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass());
            intent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX", index);
            startService(intent);

            // Nulling the title view makes refreshPlaybackUi reload the title from the service.
            trackTitleView = null;

            // If the service is not yet bound, the play intent itself is used to bind; otherwise
            // the controls refresh at once.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    private void savePlaybackState() {
        // get the scroll position so it doesn't scroll back to the top
        // on return from playing a track
        int index = getListView().getFirstVisiblePosition();
        // Example: if row 12 is the first visible one and sits 30 pixels above the top edge, 12
        // and -30 are stored, and updateTrackList restores them with setSelectionFromTop.
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt("listIndex", index);
                edit.putInt("listTop", top);
                // The player state and current track are stored only when a playlist exists;
                // commit writes synchronously.
                if (localPlaylist != null) {
                    edit.putString("playerState", localPlaylist.getPlayerState()
                            .name());
                    edit.putInt("currentTrack", localPlaylist.getCurrentTrack());
                }
                edit.commit();
            }
        }
    }

    boolean isPlayingPlaylist() {
        // All three must hold: a bound service, a local playlist, and the service holding that
        // same playlist.
        return audioService != null
                && localPlaylist != null
                && localPlaylist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean hasTelephony() {
        // A phone is assumed when no TelephonyManager is available; otherwise PHONE_TYPE_NONE
        // means there is no phone radio.
        boolean result = true;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            result = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }

        return result;
    }

    private Intent createShareIntent() {
        // Prefers the service's now-playing text, skipping the no_track placeholder, plus the
        // current item's uri when it shows one. Without a current service track it describes the
        // local current item, and an empty result falls back to the list name.
        String nowPlaying = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, trackName);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.showsUri()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += audioItem.getUri();
            }
        } else if (localPlaylist != null
                && localPlaylist.getCurrentTrack() != -1) {
            AudioItem audioItem = localPlaylist.getCurrentItem();
            nowPlaying = buildNowPlayingText(audioItem);
        }

        String statusText = nowPlaying;
        if (statusText.length() == 0) {
            statusText = getString(R.string.listening_to, ActivityHelper.getListName(this, lastPlayerType));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, statusText);
        return intent;
    }

    private void loadPlaylist(long maxAgeMillisecs) {
        // Asks the manager to load the saved playlist file if it is no older than maxAgeMillisecs;
        // the activity learns the result from the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
        // broadcast.
        Intent intent = new Intent(
                "com.mivorio.dev236164.app241598.Radio135431.PlaylistManager.action.LOAD",
                null, this, Radio135431_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135431_playlist.json");
        intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    void updateTrackList(ListView lv) {
        // A null list view skips everything, including the scroll restore.
        if (lv != null) {
            // set the adapter that generates the items in the list
            {
                BaseAdapter adapter;

                // The first call creates the PlaylistAdapter, and later calls only swap its
                // playlist, so the list keeps the same adapter.
                if (getListAdapter() == null) {
                    adapter = new PlaylistAdapter(this, localPlaylist,
                            R.layout.audio_list_row_radio135431);
                    setListAdapter(adapter);
                } else {
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(localPlaylist);
                    }
                }
            }

            // restore the saved scroll position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Restores the position saved by savePlaybackState, defaulting to the top of the
                // list.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // When a list refresh is requested, playback starts at track 0 if the service is
            // waiting for a playlist or is busy with another one; the flag is then cleared so this
            // happens once.
            if (needsListRefresh && localPlaylist != null && audioService != null) {
                boolean isPlayingPlaylist = localPlaylist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isAwaitingPlaylist()) {
                    playTrack(0);
                } else if (audioService.isActive() && !isPlayingPlaylist) {
                    playTrack(0);
                }
                needsListRefresh = false;
            }
        }
    }

    boolean isNewTrackHtml(String html) {
        // False for null and for the value held in lastBadHtml.
        return html != null && !html.equals(lastBadHtml);
    }

    boolean isCached(String uri) {
        // True only with a bound cache service, a non-empty uri and an existing file at its cache
        // path.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCachedPath(uri)).exists();
    }

    void showTrackInfo(AudioItem audioItem, StreamInfo info) {
        // Clears the lookup state first so a later save no longer records a lookup in progress,
        // then leaves the display to ShowTrackInfoRunnable on the handler.
        trackInfoLoader = null;
        gettingTrackItem = null;
        if (handler != null) {
            handler.post(new ShowTrackInfoRunnable(this, audioItem, info));
        }
    }

    /**
     * Fills the track info fields from the item and, for a live stream,
     * from its server status.
     */
    void setTrackInfo(AudioItem audioItem, StreamInfo info) {
        // StreamInfo.empty() is compared by identity here. With real stream info, the song title
        // goes two line separators below the item title, and the stream text lists online status,
        // listeners, peak, maximum and bitrate, one per line.
        if (info != null && info != StreamInfo.empty()) {
            String newline = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = audioItem.getTitle() + newline + newline + info.getSongTitle();
            } else {
                trackInfoTitle = audioItem.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()),
                            Integer.valueOf(info.getUniqueListeners())))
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
            trackInfoTitle = audioItem.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always emptied, so onPrepareDialog hides those rows; the
        // description comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.getDescription();
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's
     * current track selected when the playlists match.
     */
    void syncServicePlaylist(Playlist playlist) {
        // Does nothing without a service or a playlist. A service with no playlist of its own
        // simply receives this one.
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Comparison setup runs before matches. If the service's playlist already matches
                // localPlaylist, its current track is kept as it is.
                Playlist.prepareCompare();
                if (!servicePlaylist.matches(localPlaylist)) {
                    // A different playlist on the service is left alone: the method returns
                    // without handing this one over.
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    // Finds the index of the service's current item. Example: the service playlist
                    // says track 3, but its current item sits at index 5 of the new list, so 5 is
                    // chosen. The lookup goes by item, then by uri, and gives -1 when neither
                    // finds it.
                    int trackIndex = servicePlaylist.getCurrentTrack();
                    if (trackIndex == -1
                            || !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex),
                                    audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = playlist.indexOfItem(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = playlist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An invalid index leaves the playlist's own current track unchanged.
                    if (playlist.isValidIndex(trackIndex)) {
                        playlist.setCurrentTrack(trackIndex);
                    }
                }
                // The service's playback state is copied onto the playlist before the handover.
                playlist.setPlaybackState(audioService.getPlaybackState());
            }
            audioService.setPlaylist(playlist);
            audioService.applyPlaylist();
        }
    }

    private void setPlaylistMode(PlaylistMode mode, String msg) {
        // Updates the local and service playlists and stores the mode under PLAYLIST_MODE,
        // although getPlaylistMode reads the playlists rather than this stored value. A toast
        // follows only for a non-empty message, so menu actions pass null to stay silent.
        if (localPlaylist != null) {
            localPlaylist.setPlaylistMode(mode);
        }
        Playlist currentPlaylist = null;
        if (audioService != null) {
            currentPlaylist = audioService.getPlaylist();
        }
        if (currentPlaylist != null) {
            currentPlaylist.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                edit.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    private void setRepeatMode(RepeatMode mode, String msg) {
        // Sets the mode on the service and on the local playlist and stores it under REPEAT_MODE,
        // which the repeat box reads to pick the next mode.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (localPlaylist != null) {
            localPlaylist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    final PlaylistMode getPlaylistMode() {
        // The local playlist's mode wins, then the service's, and SEQUENTIAL is used when neither
        // exists.
        PlaylistMode result = null;

        if (result == null) {
            if (localPlaylist != null) {
                result = localPlaylist.getPlaylistMode();
            } else {
                if (audioService != null) {
                    result = audioService.getPlaylistMode();
                } else {
                    result = PlaylistMode.SEQUENTIAL;
                }
            }
        }

        return result;
    }

    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            // reuse a single toast so repeated messages replace each other
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    private String getRingtoneTypeName(int ringtoneType) {
        // Maps the three RingtoneManager types used by setAsRingtone to names; any other type
        // throws IllegalArgumentException.
        String result = null;

        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            result = getString(R.string.ringtone);
            break;

        case RingtoneManager.TYPE_NOTIFICATION:
            result = getString(R.string.notification_sound);
            break;

        case RingtoneManager.TYPE_ALARM:
            result = getString(R.string.alarm_sound);
            break;

        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return result;
    }

    private void setAsRingtone(int position, int ringtoneType) {
        // Requires mounted external storage. Live streams cannot be set, and the ringtone type
        // also needs a phone radio; otherwise SetRingtoneService receives the item, the playlist
        // folder and the type. Each refusal shows a toast, most of them naming the type.
        String sdCardState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdCardState)) {
            AudioItem item = null;

            if (localPlaylist != null) {
                if (localPlaylist.isValidIndex(position)) {
                    item = localPlaylist.getItem(position);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        String text = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
                        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent setRingtoneIntent = new Intent(this,
                                SetRingtoneService.class);
                        setRingtoneIntent.putExtra(
                                "com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_ITEM", item);
                        setRingtoneIntent.putExtra(
                                "com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_FOLDER", localPlaylist.getFolder());
                        setRingtoneIntent.putExtra(
                                "com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(setRingtoneIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String text = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
    }

    void setTimeText(String sTime) {
        // The time view is found lazily and cached; if the layout has no such view, the text is
        // dropped.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(sTime);
        }
    }

    final void setTrackTitle(String statusText) {
        // The text is stored even when no title view exists, so it is still saved and compared.
        this.statusText = statusText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(statusText);
        }
    }

    void stopProgressUpdater() {
        // Does nothing until the time view has been found, because the updater is stopped only
        // together with making that view visible.
        if (progressUpdater != null && timeCurrentView != null) {
            progressUpdater.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void startProgressUpdater() {
        if (progressUpdater != null) {
            progressUpdater.start();
        }
    }

    void resetSeekBar() {
        // Finds the seek bar again if onStop dropped it, then rewinds it and the time text to
        // 0:00.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    final void expandPlaylist() {
        // Builds a playlist with only the id, load mode and modes set, publishes it as the
        // manager's current playlist, and puts the resource array ids and file name in the intent;
        // SAVE_AFTER_EXPANDING asks the manager to save the result.
        Intent intent = new Intent(
                "com.mivorio.dev236164.app241598.Radio135431.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Radio135431_PlaylistManager.class);
        PlaylistBuilder b = new PlaylistBuilder(this)
                .setId("Radio135431/radio_playlist_241598_236164_135431")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName());
        Playlist playlist = b.build();
        if (playlist != null) {
            Radio135431_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILES_RES_ID", R.array.Radio135431_track_files);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio135431_track_titles);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio135431_track_descriptions);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio135431_track_types);
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135431_playlist.json");
            intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If no playlist can be built, a toast tells the user and the list is shown again with
            // the current localPlaylist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            updateTrackList(getListView());
        }
    }

    final void savePlaylist() {
        // The intent carries only the file name; the playlist travels through setCurrentPlaylist,
        // which is called just before the service is started.
        Intent intent = new Intent(
                "com.mivorio.dev236164.app241598.Radio135431.PlaylistManager.action.SAVE",
                null, this,
                Radio135431_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135431_playlist.json");
        Radio135431_PlaylistManager.setCurrentPlaylist(localPlaylist);
        startService(intent);
    }

    private void showRefreshProgress() {
        // Before the options menu exists there is no item to spin, so the request is parked in
        // refreshPending for onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    final void hideRefreshProgress() {
        // Clearing refreshPending as well keeps a parked request from showing the spinner later.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        refreshPending = false;
    }

    final void refreshPlaybackUi() {
        // Controls are touched only while the service plays this playlist.
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is reloaded only when its view reference has been dropped, as onStop
                // and playTrack do.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int seekPosition = audioService.getPosition();
                // A position of -1 shows 0:00; any other value goes through TimeFormat.
                if (seekPosition != -1) {
                    setTimeText(TimeFormat.format(seekPosition));
                } else {
                    setTimeText("0:00");
                }
                // While the track is playing, positionRunnable is posted one second later on the
                // time view, but only if that view has been found.
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        timeCurrentView.postDelayed(positionRunnable, 1000L);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    void updatePlayPauseButtons(boolean isPlaying) {
        // Pause shows only when playing this playlist, and play shows in every other case.
        // Example: isPlaying true while the service is on another playlist gives play visible and
        // pause gone.
        int visibility;

        if (isPlaying && isPlayingPlaylist()) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (visibility == View.VISIBLE) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (visibility == View.VISIBLE) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
}
