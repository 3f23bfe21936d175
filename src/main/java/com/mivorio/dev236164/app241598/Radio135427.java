/*
 * Shows a radio playlist built from resource arrays as a list, and controls an AudioService
 * through intents and a binding while keeping buttons, track title and elapsed time in step with
 * the service's broadcasts. In onCreate the playlist is either built at once or, when
 * Playlist.isExpandable says so, requested from Radio135427_PlaylistManager, whose PLAYLIST_LOADED
 * or PLAYLIST_EXPANDED broadcast later installs it, syncs it into the service and rebinds the
 * list. onStart binds the service and registers three receivers, and onStop unbinds and
 * unregisters them. Context and option menus turn list positions into playlist indexes for
 * playback, caching, ringtones, sharing and a track-info dialog that background tasks fill in.
 * Dialog, list and spinner state survive recreation through onSaveInstanceState and are read back
 * in onCreate.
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
 * List activity that is also the click listener for the play, pause, stop, previous and next
 * buttons and the shuffle and repeat boxes.
 */
public class Radio135427 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * Folder set on every playlist this activity builds; asset tracks are later opened relative to
	 * the playlist's folder when track info is loaded.
	 */
	private static final String PLAYLIST_PATH = "Radio135427/radio_playlist_241598_236164_135427";

	/**
	 * Context-menu group ids. onContextItemSelected switches on the group id while the item id
	 * carries the list position, so these values only need to differ from each other.
	 */
	private static final int MENU_RINGTONE = 1;
	private static final int MENU_NOTIFICATION_SOUND = 2;
	private static final int MENU_ALARM_SOUND = 3;
	private static final int MENU_SHARE = 4;
	private static final int MENU_TRACK_INFO = 6;
	private static final int MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_PLAY = 14;
	private static final int MENU_PLAY_NEXT = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_CLEAR_RESUME_POINT = 18;
	private static final int MENU_DELETE_CACHE = 19;
	
	/**
	 * Bundle keys for the track-info dialog text, written in onSaveInstanceState and read back in
	 * onCreate.
	 */
	private static final String GETTING_TRACK_INFO_STATE = "GettingTrackInfo";
	private static final String TRACK_INFO_TITLE_STATE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_STATE = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_STATE = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_STATE = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_STATE = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_STATE = "TrackInfoDescription";
	
	/**
	 * Bundle keys for scroll offset, last stream URI, status text, list state and the refresh
	 * flags, paired the same way between onSaveInstanceState and onCreate or
	 * onRestoreInstanceState.
	 */
	private static final String TRACK_INFO_SCROLL_STATE = "TrackInfoScrollY";
	private static final String LAST_BAD7_HTML_STATE = "LastBad7Html";
	private static final String STATUS_TEXT_STATE = "StatusText";
	private static final String SHOWING_TRACK_INFO_STATE = "ShowingTrackInfo";
	private static final String LIST_STATE = "listState";
    private static final String PROGRESS_STATE = "StartProgressWhenActionReady";
    private static final String REFRESH_STATE = "NeedRefreshAction";
    private static final String PLAYLIST_EXPANDABLE_STATE = "PlaylistIsExpandable";
    
    /**
     * Ids passed to showDialog; onCreateDialog also builds a dialog for id 0 through
     * DialogFactory, so these must stay non-zero and distinct.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int LOADING_TRACK_INFO_DIALOG = 3;
	
    private static boolean sShowHints = true;
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it from ActionBarHelper only in
     * that case, and onStart and the share fallback text read it.
     */
    int themeId = -1;
    /**
     * Static, so one resolver is shared by every instance; onCreate uses it to resolve the "list"
     * style for the action bar.
     */
    private static ActionBarHelper2 sStyleResolver =
            		new ActionBarHelper2();
    /**
     * Shared preferences file holding the shuffle and repeat modes as enum names; setPlaylistMode
     * and setRepeatMode write them and the repeat box reads REPEAT_MODE back.
     */
    private static final String AUDIO_PREFS = "com.mivorio.dev236164.app241598.AudioActivity";
    private static final String AUDIO_PLAYLIST_MODE_PREF = "PLAYLIST_MODE";
    private static final String AUDIO_REPEAT_MODE_PREF = "REPEAT_MODE";
	/**
	 * Keys in the activity's own preferences written by savePlaybackState; updateListView reads
	 * the two list keys back to restore the scroll position.
	 */
	private static final String LIST_INDEX = "listIndex";
	private static final String LIST_TOP = "listTop";
	private static final String PLAYER_STATE = "playerState";
	private static final String CURRENT_TRACK = "currentTrack";
	
	/**
	 * Bound audio service or null; onDestroy clears it, and the code here tests it for null before
	 * each use.
	 */
	AudioService audioService;
	boolean wasBound;
	private boolean retainingConfig;
	/**
	 * Playlist shown in the list. It is replaced when the playlist manager reports LOADED or
	 * EXPANDED, and isServicePlayingPlaylist compares it with the service's playlist to decide
	 * whether controls act on the service or just move the local cursor.
	 */
	Playlist playlist;
	/**
	 * List scroll state taken in onRestoreInstanceState and applied once in onResume, then cleared
	 * so later resumes keep the current scroll.
	 */
	private Parcelable savedListState;

	/**
	 * Track whose info is being fetched. It must be set before the loading dialog is shown, is
	 * saved across recreation, and is cleared by showTrackDetails or when an asset cannot be
	 * opened.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Overwritten in onStart from PodcastPreferences.getDefaultPlayMode.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * True while the info dialog should show content; onPrepareDialog fills the views only when
	 * set, and in onCreate it makes the playlist load use a maximum age of 0.
	 */
	boolean showingTrackInfo;
	private TextView trackTitleView;
	TextView timeCurrentView;
	private ImageView backgroundImage;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private MenuItem refreshMenuItem;
	/**
	 * Scroll offset of the info dialog's scroll view, captured in onSaveInstanceState only while
	 * the dialog is showing and restored from the bundle in onCreate with 0 as default.
	 */
	int trackInfoScrollY;
	/**
	 * Last text passed to setTrackTitle; it is saved and reapplied in onCreate, and the service
	 * receiver compares it with no_track before blanking the title.
	 */
	String statusText;
	/**
	 * Binding flags: onStart binds only when neither a connection nor a pending request exists,
	 * playTrack binds whenever not connected, and onStop unbinds if either is set and then clears
	 * both.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	/**
	 * Records that the refresh spinner was requested before refreshMenuItem existed;
	 * onCreateOptionsMenu shows it once the item is found, and the flag is saved across
	 * recreation.
	 */
	private boolean progressPending;
	/**
	 * Specifies whether to show the set ringtone menu item.
	 */
	private boolean ringtoneMenuEnabled = false;
	
	/**
	 * Specifies whether to show the set notification sound menu item.
	 */
	private boolean notificationMenuEnabled = false;
	
	/**
	 * Specifies whether to show the set alarm sound menu item.
	 */
	private boolean alarmMenuEnabled = false;
	
	/**
	 * Specifies whether to show the share option for tracks.
	 */
	private boolean shareMenuEnabled = true;
	/** Specifies whether the share menu item should use the ShareActionProvider.
	 */
	private boolean shareProviderEnabled = false;

	/**
	 * Receivers are null while unregistered; onStart registers each only when null and onStop
	 * unregisters and nulls it, so a receiver is never registered twice.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private PlaylistManagerReceiver playlistReceiver;

	/**
	 * Stream URI compared in differsFromLastHtml; live-stream info is fetched only when the item's
	 * URI differs from it. Volatile gives writes from other threads visibility here.
	 */
	volatile String lastHtml;

	/**
	 * Cache service or null; context actions call it directly when it is set and otherwise send an
	 * intent to AudioCacheService.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Running info-fetch task; onDestroy cancels it and showTrackDetails or the asset failure path
	 * clears it.
	 */
	TrackInfoTask trackInfoTask;
	boolean dataLoaded = false;
	/**
	 * Whether the options menu keeps the refresh item; set when the playlist is expandable and
	 * saved across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheSyncTask loadTask;
	private boolean playlistExpandable;
	private SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Handler bound to the looper of the thread that constructs the activity, used to post results
	 * and failure messages from the track-info path.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;
	
	/**
	 * Looked up lazily by resetProgress and cleared in onStop so a stale view is not kept.
	 */
	SeekBar seekBar;
	/**
	 * When set, updateListView plays track 0 if the service is stopped or paused on another
	 * playlist; onCreate resets it to false.
	 */
	boolean needsListRefresh;
	/**
	 * Added to list positions to get playlist indexes in row clicks and both context-menu
	 * callbacks.
	 */
	private int listOffset;
	
	ItemLoadTask playlistLoadTask;

    /**
     * Connection to the audio service.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection(this);

    /**
     * Drives the blinking time display while paused; startTimeBlinking, stopTimeBlinking and
     * onDestroy call it.
     */
    ProgressTimer playbackControls = new ProgressTimer(new BlinkRunnable(this));
	
    /** Runnable used to periodically update timers and progress. */
    Runnable positionUpdater = new ProgressUpdater(this);
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * LifecycleHelper sees the press before the default handling, which finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play, pause and stop act only once the service is known. Previous and next go through the
	 * service when it plays this playlist, and otherwise only move the local cursor and redraw the
	 * list.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
				case R.id.play:
					if (audioService != null) {
						// The service is handed this playlist before the play intent so
						// TRACK_INDEX refers to it; without a playlist index 0 is sent.
						audioService.setPlaylist(playlist);
						audioService.notifyPlaylistChanged();
						Intent akintent = new Intent(
								audioService.getPlayAction(), null, this, audioService.getClass());
						akintent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX", 
								playlist != null ? playlist.getCurrentIndex() : 0);
						akintent.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);
						startService(akintent);
					}
					break;
				case R.id.pause:
					if (audioService != null) {
						Intent intent = new Intent(
								audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				case R.id.stop:
					if (audioService != null) {
						Intent intent = new Intent(
								audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				case R.id.prev:
					if (isServicePlayingPlaylist()) {
						Intent intent = new Intent(
								audioService.getPrevAction(), null, this, audioService.getClass());
						startService(intent);					
					} else if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.next:
					if (isServicePlayingPlaylist()) {
						Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
						startService(intent);
					} else if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.indicator_shuffle_box:
					// Any mode other than SEQUENTIAL counts as shuffle on, so the box switches it
					// back to SEQUENTIAL.
					if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
						setPlaylistMode(PlaylistMode.SHUFFLE,
								getString(R.string.audio_shuffle_is_on));
					} else {
						setPlaylistMode(PlaylistMode.SEQUENTIAL,
								getString(R.string.audio_shuffle_is_off));
					}
					break;
				case R.id.indicator_repeat_box:
					// The repeat mode is read from preferences, not from the playlist, and cycles
					// OFF, ONE_TRACK, ALL_TRACKS, OFF; valueOf throws if the stored name is not a
					// RepeatMode constant.
					RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(AUDIO_PREFS, 0)
							.getString(AUDIO_REPEAT_MODE_PREF, RepeatMode.OFF.name()));
					switch (repeatMode) {
						case OFF:
							setRepeatMode(RepeatMode.ONE_TRACK,
									getString(R.string.repeating_current_song));
							break;
						case ONE_TRACK:
							setRepeatMode(RepeatMode.ALL_TRACKS,
									getString(R.string.repeating_all_songs));
							break;
						case ALL_TRACKS:
							setRepeatMode(RepeatMode.OFF,
									getString(R.string.repeat_is_off));
							break;
						default:
							break;
					}
					break;
			}
		}
	}

	/**
	 * Item ids carry the list position and group ids the action; -1 means no position and goes to
	 * the default handler. Each known group reports handled even when a disabled flag or a missing
	 * playlist or service makes it do nothing.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		boolean needsRefresh = false;
		int index = item.getItemId();
		if (index != -1) {
			// Converts the list position to a playlist index, matching onCreateContextMenu.
			index += listOffset;
		
			switch(item.getGroupId()) {
				case MENU_RINGTONE:
					if (ringtoneMenuEnabled) {
						applyRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					handled = true;
					break;
				case MENU_NOTIFICATION_SOUND:
					if (notificationMenuEnabled) {
						applyRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					handled = true;
					break;
				case MENU_ALARM_SOUND:
					if (alarmMenuEnabled) {
						applyRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					handled = true;
					break;
				case MENU_SHARE:
					// The share text falls back to listening_to with the action-bar title when
					// getNowPlayingText returns an empty string.
					if (shareMenuEnabled) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								String nowPlaying = getNowPlayingText(audioItem);
								if (nowPlaying.length() == 0) {
									nowPlaying = getString(R.string.listening_to,
											 ActionBarHelper.getTitle(this, themeId));										
								}							
								
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);								
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					handled = true;
					break;
				case MENU_TRACK_INFO:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							// The loading dialog's prepare step starts the fetch for
							// pendingTrackItem, so it is set before showDialog.
							pendingTrackItem = audioItem;
							showDialog(LOADING_TRACK_INFO_DIALOG);
						}
					}
					handled = true;
					break;
				case MENU_DOWNLOAD_AND_PLAY:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						// Only downloadable, non-live items are downloaded. With the cache service
						// bound it is called directly; otherwise AudioCacheService is started with
						// the URI, and the last download argument and the AUTOPLAY extra are both
						// true for download-and-play.
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(),
										false, true);
							} else {
								Intent intent = new Intent(
										"com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					handled = true;
					break;
				case MENU_DOWNLOAD:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(),
										false, false);
							} else {
								Intent intent = new Intent(
										"com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					handled = true;
					break;
				case MENU_CANCEL_DOWNLOAD:
					// Cancelling needs a bound cache service; there is no intent fallback here.
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					handled = true;
					break;
				case MENU_PLAY:
					// Both play entries start the chosen track at once through playTrack.
					playTrack(index);
					handled = true;
					break;
				case MENU_PLAY_NEXT:
					playTrack(index);
					handled = true;
					break;
				case MENU_PAUSE:
					// only if this is the current song
					if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						// Before the pause intent the service is told the playlist changed and not
						// to resume playback.
						audioService.notifyPlaylistChanged();
						audioService.setResumePlayback(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
					handled = true;
					break;
				case MENU_STOP:
					// only if this is the current song
					if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.notifyPlaylistChanged();
						audioService.setResumePlayback(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
					handled = true;
					break;
				case MENU_CLEAR_RESUME_POINT:
					// For the current track of the service's playlist the live position is reset
					// as well as the cached one; for other tracks only the cached position is
					// zeroed, which needs the cache service. The list is redrawn only when
					// something was reset.
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist())
										&& playlist.isCurrentIndex(index)) {
							audioService.notifyPlaylistChanged();
							audioService.setResumePlayback(false);
							audioService.resetPosition();
							if (audioCacheService != null) {
								audioCacheService.setPosition(playlist.getUri(index), 0);
							}
							needsRefresh = true;
						} else if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUri(index), 0);
							needsRefresh = true;
						}
						if (needsRefresh) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					handled = true;
					break;
				case MENU_DELETE_CACHE:
					// Deleting a cached file uses the bound cache service when present and
					// otherwise starts AudioCacheService with a DELETE intent.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCache(audioItem.getUri());
							} else {
								Intent intent = new Intent(
										"com.mivorio.dev236164.app241598.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					handled = true;
					break;
				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Order matters: the controls stub is inflated before the buttons are looked up, bundle state
	 * is read before the playlist load chooses its maximum age, and the playlist is built or
	 * requested before the list is bound.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		// The controls layout is swapped in through the stub; setInflatedId(-1) leaves the
		// inflated view without an id, as View.NO_ID is -1.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
			View view = null;
			view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView title = (TextView) view.findViewById(R.id.track_title);
				if (title != null) {
			    	// If ColorParser throws IllegalArgumentException the title keeps its layout
			    	// colour.
			    	try {
			    		String colorCode = "#bebebe";			    		
			    		title.setTextColor(ColorParser.parseColor(colorCode));
			    	} catch (IllegalArgumentException e) {
			    	}	

				}
			}
		}

		// Each button is looked up only if not cached yet, and all of them route clicks to
		// onClick.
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
			ActionBarHelper.setUp(actionBar, false, 
					sStyleResolver.resolve(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}			

		ListView lv = getListView();
		registerForContextMenu(lv);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.setScaledBitmap(backgroundImage, getResources(),
					R.drawable.radio135427_background_image);
		}

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}
		boolean gettingInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_STATE);
			lastHtml = savedInstanceState.getString(LAST_BAD7_HTML_STATE);
			String msg = "got mLastBad7Html: " + lastHtml;

			// A saved pending item means a fetch was in progress; without one, a dialog that was
			// showing also counts as getting info.
			Parcelable item = savedInstanceState.getParcelable(GETTING_TRACK_INFO_STATE);
			pendingTrackItem = (AudioItem) item;
			if (pendingTrackItem != null) {
				gettingInfo = true;
			} else {
				gettingInfo = showingTrackInfo;
			}
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_STATE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_STATE);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_STATE);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_STATE);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_STATE);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_STATE);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_STATE, 0);
			
			statusText = savedInstanceState.getString(STATUS_TEXT_STATE);
			if (statusText != null) {
				setTrackTitle(statusText);			
			}
			progressPending = savedInstanceState.getBoolean(PROGRESS_STATE);
			needRefreshAction = savedInstanceState.getBoolean(REFRESH_STATE);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE_STATE);
		}
		needsListRefresh = false;
		// With the playlist manager idle, an expandable playlist is loaded from its saved file
		// with a maximum age of 24 * 60 * 60 * 1000 = 86,400,000 ms, or 0 while info dialog state
		// is being restored; any other playlist is built synchronously and bound at once. If the
		// manager is busy, only the flags and spinner are set and PlaylistManagerReceiver installs
		// the result later.
		if (!Radio135427_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
							R.array.Radio135427_track_types,
							R.array.Radio135427_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long expireTimeMillis = (showingTrackInfo || gettingInfo)
						? 0 : 24 * 60 * 60 * 1000; // max age of 24 hours
				loadPlaylist(expireTimeMillis);
			} else {
				playlist = (new PlaylistExpander(this)
					.setFolder(PLAYLIST_PATH)
					.setTracks(this,
							R.array.Radio135427_track_files,
							R.array.Radio135427_track_titles,
							R.array.Radio135427_track_descriptions,
							R.array.Radio135427_track_types)
					.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(
							getPlaylistMode()).setRepeatMode(
							RepeatMode.OFF).setOwnerClassName(getClass().getName()).build());
				updateListView(lv);
			}
		} else {
			// Without a bundle the flags are recomputed; with one they were restored above.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio135427_track_types,
						R.array.Radio135427_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio135427_PlaylistManager.isExpanding(this)) {
			    showRefreshSpinner();
			}
		}
		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		AppInitializer.initialize(this);
		
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Each entry uses the list position, not the playlist index, as its item id, and
	 * onContextItemSelected adds listOffset back. Entries appear only for a valid index; track
	 * info also needs an item, and the ringtone entry also needs a telephony radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info =
	        (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {			
				menu.setHeaderTitle(audioItem.getTitle());							
				menu.add(MENU_TRACK_INFO, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneMenuEnabled && hasCellularRadio()) {
				menu.add(MENU_RINGTONE, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(MENU_NOTIFICATION_SOUND, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}			
			if (alarmMenuEnabled) {
				menu.add(MENU_ALARM_SOUND, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(MENU_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}			
		}		
	}
	
	/**
	 * Text for the info dialog's sections. setTrackInfo fills them, onPrepareDialog hides any
	 * section whose text is null or empty, and they round-trip through the bundle.
	 */
	String trackInfoTitle;	
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Content view inflated in onCreateDialog; onPrepareDialog and onSaveInstanceState find child
	 * views in it.
	 */
	private View trackInfoView;
	
	/**
	 * showDialog calls this once per id and reuses the result, so content that changes per showing
	 * is set in onPrepareDialog instead.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;		
		switch (id) {
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;
		case TRACK_INFO_DIALOG:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, 
							new DismissResetListener(this))
					.setOnCancelListener(
							new ClickFlagResetListener(this))
					.create();
			break;
		case LOADING_TRACK_INFO_DIALOG:
			// The loading dialog is indeterminate, and cancelling it runs TaskCancelListener.
			ProgressDialog progDialog = new ProgressDialog(this);
			dialog = progDialog;
			progDialog.setMessage(getString(R.string.getting_track_info));
			progDialog.setIndeterminate(true);
			progDialog.setOnCancelListener(new TaskCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * A null URI counts as not differing, so no fetch starts for it. For example, lastHtml null
	 * and URI "x" gives true, and a URI equal to lastHtml gives false.
	 */
	private boolean differsFromLastHtml(String htmlUri) {
		boolean differs = false;
		if (htmlUri != null) {
			differs = !htmlUri.equals(lastHtml);
		}
		return differs;
	}

	/** Whether the given track has been downloaded to the audio cache. */
	private boolean isCached(String uri) {
		// A missing cache service or a null or empty URI gives false without touching the file
		// system.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * Two menu resources are inflated in order. Share is either wired to the provider or removed,
	 * refresh is kept only when needRefreshAction is set, and a spinner requested earlier through
	 * progressPending is shown now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareProviderEnabled) {
	    	// Locate MenuItem with ShareActionProvider
	    	MenuItem item = menu.findItem(R.id.share);
	    	if (item != null) {

		    	// Fetch the ShareActionProvider
	    		ShareActionProvider mShareActionProvider =
	    				(ShareActionProvider) item.getActionProvider();
	
		        // Set file with share history to the provider and set the share intent.
		        if (mShareActionProvider != null) {
		            mShareActionProvider.a("share_history.xml");
		            mShareActionProvider.a(createShareIntent());
		        }
	    	}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
			    showRefreshSpinner();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
    	return super.onCreateOptionsMenu(menu);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		playbackControls.stopBlinking();
		audioService = null;	

		// Both the image and the background drawable are cleared so the view no longer holds the
		// scaled bitmap.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;				
		}	
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Builds the share text for a track, wrapped in the listening_to string when non-empty. For
	 * example, title "Song", artist "A" and year "1999" give "Song (A, 1999)". Without a title the
	 * URI is used, and the URI is appended when the item asks for it to be shared.
	 */
	private String getNowPlayingText(AudioItem item) {
		String nowPlayingText = "";
		if (item != null) {
			String trackTitle = item.getTitle();
			if (trackTitle != null && trackTitle.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;											
				boolean hasYear = year != null && year.length() > 0;
				// Example: title "T" with only an album "X" gives "T (X)", and with only year
				// "1999" gives "T (1999)".
				if (hasArtist || hasAlbum || hasYear) {
					nowPlayingText = trackTitle + " (";
					if (hasArtist) {
						nowPlayingText += artist;
						if (hasAlbum) {
							nowPlayingText += ", " + album;
						}
						if (hasYear) {
							nowPlayingText += ", " + year;
						}
					} else if (hasAlbum) { // album but no artist
						nowPlayingText += album;
						if (hasYear) {
							nowPlayingText += ", " + year;
						}
					} else if (hasYear) { // neither artist nor album
						nowPlayingText += year;
					}
					nowPlayingText += ")";
				} else {
					nowPlayingText = trackTitle;
				}
				// When the item asks for its URI to be shared, it follows the text after a single
				// space.
				if (item.shouldShareUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += item.getUri();
				}				
			} else {
				// With no title the URI is the whole text; if it is null or empty too, the result
				// stays empty and listening_to is not applied.
				trackTitle = item.getUri();
				if (trackTitle != null && trackTitle.length() > 0) {
					nowPlayingText = item.getUri();
				}
			}
		}
		if (nowPlayingText.length() > 0) {
			nowPlayingText = getString(R.string.listening_to, nowPlayingText);
		}
		return nowPlayingText;
	}
	
	/**
	 * Needs mounted external storage, a valid index and a non-live track. Ringtones also need a
	 * telephony radio, while notification and alarm sounds do not; the work goes to
	 * SetRingtoneService, whose broadcasts SetRingtoneReceiver listens for.
	 */
	private void applyRingtone(int index, int type) {
		if (Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState())) {
			AudioItem audioItem = null;
			if (playlist != null) {	
				if (playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index);
				}					
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(this, 
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();	
					} else if (hasCellularRadio() || type != RingtoneManager.TYPE_RINGTONE) {
						Intent serviceIntent = new Intent(this, SetRingtoneService.class);
						serviceIntent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_ITEM", audioItem);
						serviceIntent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						serviceIntent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_TYPE", type);
						startService(serviceIntent);
					} else {
						Toast.makeText(this, 
								R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, 
						Toast.LENGTH_LONG).show();
			}
		} else {					
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}
	
    /**
     * Asks the playlist manager to read the saved JSON playlist no older than expireTimeMillis;
     * PlaylistManagerReceiver handles LOADED by installing it and NOT_LOADED by expanding from the
     * resource arrays.
     */
    private void loadPlaylist(long expireTimeMillis) {
	    Intent serviceIntent = new Intent(
			    "com.mivorio.dev236164.app241598.Radio135427.PlaylistManager.action.LOAD", null,
			    this, Radio135427_PlaylistManager.class);
	    serviceIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135427_playlist.json");
	    serviceIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.MAX_AGE_MILLISECS", expireTimeMillis);
	    startService(serviceIntent);
    }
	
	/**
	 * Creates the adapter the first time and otherwise swaps the playlist into it, then restores
	 * the scroll position saved by savePlaybackState, which is row 0 at offset 0 when nothing was
	 * saved.
	 */
	private void updateListView(ListView list) {
	    if (list != null) {
		if (getListAdapter() == null) {
		    setListAdapter(
			    new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio135427));
		} else {
		    PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		    if (adapter != null) {
			adapter.setPlaylist(playlist);
		    }
		}
		SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
		    int index = prefs.getInt(LIST_INDEX, 0);
		    int top = prefs.getInt(LIST_TOP, 0);
		    getListView().setSelectionFromTop(index, top);
		}
	    
		// Auto-start: track 0 plays if the service is stopped, or paused on a different playlist,
		// because && binds tighter than || in this test.
		if (needsListRefresh && playlist != null && audioService != null) {
		    boolean samePlaylist = 
				    playlist.isSamePlaylist(audioService.getPlaylist());
		    if (audioService.isStopped()
							    || audioService.isPaused() && !samePlaylist) {
				playTrack(0);
		    } 
		    needsListRefresh = false;
		}
	    }
	}

	/**
	 * Clears the fetch state and posts PlayTrackRunnable135427 to uiHandler for the dialog step.
	 */
	private void showTrackDetails(AudioItem audioItem, StreamInfo2 streamInfo) {
		trackInfoTask = null;
		pendingTrackItem = null;
		if (uiHandler != null) {
			uiHandler.post(new PlayTrackRunnable135427(this, audioItem, streamInfo));
		}
	}

	/** Fills in the track info fields from the track and its stream metadata. */
	private void setTrackInfo(AudioItem audioItem, StreamInfo2 streamInfo) {
		// Non-empty stream info puts the current song under the title after a blank line and lists
		// status, listeners as current of slots, peak, max and bitrate, one per line, with status
		// 0 shown as offline. Artist, album and year are always cleared, so those dialog sections
		// stay hidden.
		if (streamInfo != null && streamInfo != StreamInfo2.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (streamInfo.getCurrentSong().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator
						+ streamInfo.getCurrentSong();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(streamInfo.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(streamInfo.getCurrentListeners()),
							Integer.valueOf(streamInfo.getListenerSlots())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(streamInfo.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(streamInfo.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(streamInfo.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * Applies the mode to both the shown playlist and the service's active one, which may be
	 * different objects, then stores its name under PLAYLIST_MODE; a null or empty message shows
	 * no toast.
	 */
	private void setPlaylistMode(PlaylistMode plm, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(plm);
		}
		Playlist activePlaylist = (audioService != null) 
				? audioService.getPlaylist() : null;
		if (activePlaylist != null) {
			activePlaylist.setPlaylistMode(plm);
		}
		SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS, 0);		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(AUDIO_PLAYLIST_MODE_PREF, plm.name());
				editor.commit();
			}							
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Sets the mode on the service and the shown playlist; menu items pass null, so they show no
	 * toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		// Save the state so it is applied next time playing.
		SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS, 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(AUDIO_REPEAT_MODE_PREF, repeatMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Play and pause swap visibility: pause shows only when enabled is true and the service plays
	 * this playlist, otherwise play shows.
	 */
	private void updatePlayPauseButtons(boolean enabled) {
		boolean playing = enabled && isServicePlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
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

	/** Hands the given playlist to the audio service, keeping its current track where possible. */
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.checkState();
				// If the service holds a different list, it is replaced only by the same playlist.
				// The current index comes from the service list when its item matches the
				// service's current item; otherwise the current item is searched in newPlaylist by
				// equality, then by URI. Example: service index -1 and the item found at 5 in
				// newPlaylist sets the index to 5.
				if (!serviceList.isIdentical((Object) playlist)) {
					if (!serviceList.isSamePlaylist(newPlaylist)) {
						return;
					}
					int currentTrack = serviceList.getCurrentIndex();
					if (currentTrack == -1 || !AudioItem.areEqual(
							serviceList.getItem(currentTrack), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentTrack = newPlaylist.indexOf(currentItem);
							if (currentTrack == -1) {
								// try using the URI instead
								currentTrack = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentTrack = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentTrack)) {
						newPlaylist.setCurrentIndex(currentTrack);
					}
				}
				// With or without a remapped index, the new playlist takes the service's playback
				// state before it is installed.
				newPlaylist.setState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}
	
	/**
	 * Moves the cursor, then, with a service and an item at that position, installs this playlist,
	 * disables resume and sends the play intent. When not yet connected the same intent is used to
	 * bind; otherwise the display is refreshed.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackIndex);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setResumePlayback(false);
			Intent serviceIntent = new Intent(
					audioService.getPlayAction(), null, this, audioService.getClass());
			serviceIntent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX", trackIndex);
			startService(serviceIntent);
			// Clearing the cached view makes updateNowPlaying read the title again from the
			// service.
			trackTitleView = null;
			if (!serviceConnected) {
				bindRequested = true;
				bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();

		// List position and playlist state are saved each time the activity leaves the foreground.
		savePlaybackState();
		retainingConfig = false;
	}

	/**
	 * For the info dialog, each of the artist, album, year, shoutcast and description sections
	 * shows its heading, divider and text only when its text is non-empty. For the loading dialog
	 * it starts the fetch for pendingTrackItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistTab = trackInfoView.findViewById(R.id.artist_heading);
				View artistBar = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistTab != null) {
						artistTab.setVisibility(View.VISIBLE);
					}
					if (artistBar != null) {
						artistBar.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistTab != null) {
						artistTab.setVisibility(View.GONE);
					}
					if (artistBar != null) {
						artistBar.setVisibility(View.GONE);
					}					
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}

				View albumTab = trackInfoView.findViewById(R.id.album_heading);
				View albumBar = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumTab != null) {
						albumTab.setVisibility(View.VISIBLE);
					}
					if (albumBar != null) {
						albumBar.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumTab != null) {
						albumTab.setVisibility(View.GONE);
					}
					if (albumBar != null) {
						albumBar.setVisibility(View.GONE);
					}					
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}

				View yearTab = trackInfoView.findViewById(R.id.year_heading);
				View yearBar = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearTab != null) {
						yearTab.setVisibility(View.VISIBLE);
					}
					if (yearBar != null) {
						yearBar.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearTab != null) {
						yearTab.setVisibility(View.GONE);
					}
					if (yearBar != null) {
						yearBar.setVisibility(View.GONE);
					}					
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}
				
				View shoutcastTab = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastBar = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastTab != null) {
						shoutcastTab.setVisibility(View.VISIBLE);
					}
					if (shoutcastBar != null) {
						shoutcastBar.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastTab != null) {
						shoutcastTab.setVisibility(View.GONE);
					}
					if (shoutcastBar != null) {
						shoutcastBar.setVisibility(View.GONE);
					}					
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}
				
				View descriptionTab = trackInfoView.findViewById(R.id.description_heading);
				View descriptionBar = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionTab != null) {
						descriptionTab.setVisibility(View.VISIBLE);
					}
					if (descriptionBar != null) {
						descriptionBar.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {						
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
				        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
				        if(scrollView != null) {
				        	// Scrolling is posted so it runs after the text set above has been
				        	// applied to the view.
				        	scrollView.post(new ScrollToPositionRunnable(this, scrollView));
				        }
					}
				} else {
					if (descriptionTab != null) {
						descriptionTab.setVisibility(View.GONE);
					}
					if (descriptionBar != null) {
						descriptionBar.setVisibility(View.GONE);
					}					
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}				
				}
			}
		} else if (id == LOADING_TRACK_INFO_DIALOG) {
			AudioItem audioItem = pendingTrackItem;
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					// Live streams query stream info only for a URI that differs from lastHtml;
					// otherwise empty info is shown straight away.
					boolean needHtml = differsFromLastHtml(audioItem.getUri());
					if (needHtml) {
						pendingTrackItem = audioItem;
						TrackLoadCallback callback = new TrackLoadCallback(this, audioItem);
				    	StreamInfoTask task = new StreamInfoTask(callback);
				    	trackInfoTask = task;
				    	task.execute(audioItem.getUri());
					} else {
						StreamInfo2 info2 = StreamInfo2.empty();
						showTrackDetails(audioItem, info2);
					}
				} else {
					pendingTrackItem = audioItem;
					TrackInfoUpdater updater = new TrackInfoUpdater(this, audioItem);
					// Asset tracks are read by MetadataTask from an opened asset descriptor; all
					// other tracks go through StreamFetchTask with their URI.
					if (audioItem.isAsset()) {
						MetadataTask task2 = new MetadataTask(updater);
						trackInfoTask = task2;										
						try {
							String rawName = audioItem.getUri();
							// Example: folder "a" and URI "b.mp3" open "a/b.mp3"; a null or empty
							// folder opens the URI as it is.
							String folder = playlist != null ? playlist.getFolder() : null;
							String path = (folder != null && !"".equals(folder))
									? folder + "/" + rawName
										: rawName;
							task2.execute(getAssets().openFd(path));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoFailedRunnable(this, audioItem));
							}
						}
					
					} else {
						StreamFetchTask task = new StreamFetchTask(updater);
						trackInfoTask = task;
						task.execute(audioItem.getUri());
					}
				}
			} else {
				// With no pending item a toast is posted instead.
				if (uiHandler != null) {
					uiHandler.post(new UnableToGetTrackInfoToast(this));
				}
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);		
	}
	
	/**
	 * For expandable playlists the manager's stored status decides what happens on return:
	 * EXPANDED expands again, SAVED reloads with a 24-hour maximum age, and any other status does
	 * nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
        if (playlistExpandable) {
	        LifecycleHelper.onRestart();
    	    PlaylistStatus status = Radio135427_PlaylistManager.readStatus(this);
	        if (status == PlaylistStatus.EXPANDED) {
	            expandPlaylist();
	        } else if (status == PlaylistStatus.SAVED) {
	            loadPlaylist(24 * 60 * 60 * 1000); // 24 hours
	        }
        }
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is kept until onResume, when the list can apply it.
		savedListState = savedInstanceState.getParcelable(LIST_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		LifecycleHelper.onResume(this);
	}
	
    /**
     * Prefers the shown playlist's mode, then the service's, and falls back to SEQUENTIAL when
     * neither exists.
     */
    final PlaylistMode getPlaylistMode() {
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
	 * Stores the first visible row and its pixel offset, for example row 12 scrolled 30 px up
	 * gives index 12 and top -30, so updateListView can restore the same view; the playlist's
	 * state name and current index are stored too.
	 */
	private void savePlaybackState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int listTop = (firstChild == null) ? 0 : firstChild.getTop();
		SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(LIST_INDEX, listIndex);
				editor.putInt(LIST_TOP, listTop);
				if (playlist != null) {
					editor.putString(PLAYER_STATE, playlist.getState().name());
					editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
				}											
				editor.commit();
			}
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause resets
		// the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * The info scroll offset is written only while the dialog is showing; otherwise the key is
	 * absent and onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE, savedListState);
		if (pendingTrackItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO_STATE, pendingTrackItem);	
		}
		outState.putString(LAST_BAD7_HTML_STATE, lastHtml);
		outState.putBoolean(SHOWING_TRACK_INFO_STATE, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_STATE, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE_STATE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM_STATE, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST_STATE, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR_STATE, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST_STATE, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION_STATE, trackInfoDescription);
        outState.putBoolean(PROGRESS_STATE, progressPending);
        outState.putBoolean(REFRESH_STATE, needRefreshAction);
        outState.putBoolean(PLAYLIST_EXPANDABLE_STATE, playlistExpandable);
        outState.putString(STATUS_TEXT_STATE, statusText);
    }

	/**
	 * Refreshes theme and play mode, binds the audio service with a START intent unless a bind is
	 * connected or pending, registers each receiver once, then refreshes the now-playing display.
	 */
	@Override
	protected void onStart() {	
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getDefaultPlayMode(this);

		if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            Intent serviceIntent = new Intent(
                    "com.mivorio.dev236164.app241598.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236164.app241598.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = 
					new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter(
					"com.mivorio.dev236164.app241598.Radio135427.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction(
					"com.mivorio.dev236164.app241598.Radio135427.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");			
			playlistFilter.addAction(
					"com.mivorio.dev236164.app241598.Radio135427.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction(
				    "com.mivorio.dev236164.app241598.Radio135427.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction(
					"com.mivorio.dev236164.app241598.Radio135427.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistFilter);
			}
		}
		
		updateNowPlaying();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * cache sync, unbinds and unregisters so no broadcast reaches a stopped activity, and drops
	 * cached views and the spinner.
	 */
	@Override
	protected void onStop() {
		super.onStop();
        if (playlistExpandable && !Radio135427_PlaylistManager.isSavingOrExpanding(this)) {
        	savePlaylist();
        }
        if (loadTask != null) {
        	loadTask.cancel(true);
        	loadTask = null;
        }
		// Unbinds after a completed connection or while a bind is still pending.
		if (serviceConnected || bindRequested) {
			unbindService(audioConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			// There will be no status updates
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			// There will be no status updates
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshSpinner();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
	
	/**
	 * One Toast is reused, so a new message replaces the text of the last one rather than queueing
	 * behind it.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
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
	 * Gate for acting on the service: true only when both exist and the service holds the same
	 * playlist as the one shown.
	 */
	final boolean isServicePlayingPlaylist() {
		return audioService != null
				&& playlist != null
					&& playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Only the three RingtoneManager types used in this activity are accepted; any other type
	 * throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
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
				throw new IllegalArgumentException(
						"Invalid type: " + type);
         }
         return name;
	}
	
	/**
	 * A missing TelephonyManager counts as having a radio; only PHONE_TYPE_NONE means none.
	 */
	private boolean hasCellularRadio() {
		boolean hasRadio = false;
		TelephonyManager tm = 
				(TelephonyManager) 
					getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			hasRadio = true;
		}
		return hasRadio;
	}

	/**
	 * Prefers the service's now-playing text when a track is loaded, skipping the no_track
	 * placeholder and appending the URI when the item asks; else uses the playlist's current item;
	 * else listening_to with the action-bar title.
	 */
	private Intent createShareIntent() {
		String nowPlayingText = "";
			if ( audioService != null && audioService.isTrackLoaded()) {
				String trackTitle = audioService.getNowPlayingText();						
				if (trackTitle != null && trackTitle.length() > 0
						&& !trackTitle.equals(getString(R.string.no_track)))
					{
						nowPlayingText = getString(
								R.string.listening_to, trackTitle);
					}
						
				AudioItem content = audioService.getCurrentItem();
				if (content != null && content.shouldShareUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += content.getUri();
				}
			} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					nowPlayingText = getNowPlayingText(playlist.getCurrentItem());
				}
			if (nowPlayingText.length() == 0) {
				nowPlayingText = getString(R.string.listening_to,
						ActionBarHelper.getTitle(this, themeId));										
			}							
			Intent intent = new Intent(Intent.ACTION_SEND);		
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
			return intent;
	}
	
	/**
	 * If the menu item does not exist yet, the request is kept in progressPending for
	 * onCreateOptionsMenu.
	 */
	private void showRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	final void hideRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Items not handled here fall through to ActionBarHelper and then to the default handler;
	 * repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.refresh:
			    // The scroll position is saved first because the playlist will be rebuilt and
			    // updateListView restores it.
			    savePlaybackState();
			    expandPlaylist();
			    handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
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
	    			AudioService service = audioService;
	    		}
	    		Toast.makeText(this, R.string.no_current_track, 
	    				Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				break;
		}
		if (handled
				|| ActionBarHelper.onOptionsItemSelected(this, item)
				|| super.onOptionsItemSelected(item)) {
			return true;
		} else {
			return false;
		}
	}

    /**
     * Builds a playlist with folder and modes but no tracks set here, hands it to the manager as
     * current, then asks the manager to fill it from the resource arrays and save it. The spinner
     * stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status; on a null build the list is
     * rebound instead.
     */
    final void expandPlaylist() {
        Intent serviceIntent = new Intent(
            "com.mivorio.dev236164.app241598.Radio135427.PlaylistManager.action.EXPAND", null,
            this.getApplicationContext(), Radio135427_PlaylistManager.class);
        Playlist expandedPlaylist =
                new PlaylistExpander(this)
                    .setFolder(PLAYLIST_PATH)
                    .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(
                        getPlaylistMode()).setRepeatMode(
                        RepeatMode.OFF).setOwnerClassName(getClass().getName())
                    .build();
        if (expandedPlaylist != null) {
            Radio135427_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            serviceIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio135427_track_files);
            serviceIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio135427_track_titles);
            serviceIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio135427_track_descriptions);
            serviceIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio135427_track_types);
            serviceIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135427_playlist.json");
            serviceIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(serviceIntent);
            showRefreshSpinner();
        } else {
            Toast.makeText(this,
                    R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * The manager takes the playlist from its static current slot, so that slot is set before the
     * SAVE intent is sent.
     */
    final void savePlaylist() {
        Intent serviceIntent = new Intent(
            "com.mivorio.dev236164.app241598.Radio135427.PlaylistManager.action.SAVE", null,
            this, Radio135427_PlaylistManager.class);
        serviceIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135427_playlist.json");
        Radio135427_PlaylistManager.setCurrentPlaylist(playlist);
        startService(serviceIntent);
    }

	/**
	 * Acts only when the service plays this playlist. It sets the title if no title view is
	 * cached, shows the position as text or 0:00 when unknown or no track is loaded, schedules
	 * positionUpdater one second ahead while playing, and updates the buttons.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isServicePlayingPlaylist()) {
			if (audioService.isTrackLoaded()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());				
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(positionUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}		
	}
	
	/**
	 * The view is looked up once and cached; onStop does not clear it.
	 */
	private void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}  
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * After stopping the blink, the time text is made visible again.
	 */
	private void stopTimeBlinking() {
		if (playbackControls != null && timeCurrentView != null) {
			playbackControls.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	private void startTimeBlinking() {
		if (playbackControls != null) {
			playbackControls.startBlinking();
		}
	}

	/**
	 * statusText is recorded even when no view is found, so the text survives recreation.
	 */
	final void setTrackTitle(String trackTitle) {
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio135427 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			Radio135427 radio = activity;
		}
	}

    /**
     * Applies audio service broadcasts to the activity, but only while the service plays the shown
     * playlist; broadcasts at other times are ignored.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
		final Radio135427 activity;

		public AudioServiceReceiver(Radio135427 aActivity) {
			this.activity = aActivity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (activity.isServicePlayingPlaylist()) {
				if ("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED".equals(action)) {
					String state = intent.getStringExtra(
							"com.mivorio.dev236164.app241598.extra.STATE");
					intent.getIntExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 0);
					// PlaybackState.valueOf needs a non-null name of a known constant in the STATE
					// extra.
					switch (PlaybackState.valueOf(state)) {
						case Preparing:
							if (activity.audioService != null) {
								activity.setTrackTitle(activity.audioService.getNowPlayingText());
							}
							activity.updatePlayPauseButtons(true);
							activity.stopTimeBlinking();
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}							
							activity.setTimeText("0:00");
							break;
						// Stopped resets progress and buttons and blanks the title unless it
						// already shows no_track.
						case Stopped:
							activity.resetProgress();
							activity.updatePlayPauseButtons(false);
							activity.stopTimeBlinking();
							if (activity.statusText != null 
								&& !activity.statusText.equals(
								activity.getString(R.string.no_track))) {
								activity.setTrackTitle("");
							}
					        break;
						case Playing:
							activity.updateNowPlaying();
							activity.updatePlayPauseButtons(true);
							activity.stopTimeBlinking();
							break;
						// Paused shows the play button and makes the time blink.
						case Paused:
							activity.updatePlayPauseButtons(false);
							activity.startTimeBlinking();
							break;
						default: 
							break;
					}
					// refresh view to update track titles
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED".equals(action)) {
					// Position updates move the seek bar when it exists and always update the time
					// text.
					if (activity.seekBar != null) {
						int progress = intent.getIntExtra(
								"com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(progress);
						activity.setTimeText(TimeFormatter.format(progress));
					} else {
						int progress = intent.getIntExtra(
								"com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
						activity.setTimeText(TimeFormatter.format(progress));
					}
				} else if ("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlayingText = 
							intent.getStringExtra(
									"com.mivorio.dev236164.app241598.extra.NOW_PLAYING_TEXT");
					// Empty text becomes no_track; non-empty text is blanked when the service is
					// stopped and the title is not already no_track.
					if (nowPlayingText == null || nowPlayingText.length() == 0) {
						nowPlayingText = activity.getString(R.string.no_track);
					} else if (activity.audioService != null) {
						if (activity.audioService.getState() == PlaybackState.Stopped 
								&& activity.statusText != null
								&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
					activity.setTrackTitle(nowPlayingText);
				} else if ("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED".equals(action)) {
					// nothing to do
				} else if ("com.mivorio.dev236164.app241598.broadcast.ERROR".equals(action)) {
					String message = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.ERROR_MESSAGE");
					if (message != null) {
						activity.setTrackTitle(message);
					}
				}
			}
		}
	}
 
    public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio135427 activity;

		public SetRingtoneReceiver(Radio135427 aActivity) {
			this.activity = aActivity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR".equals(action)) {
			}
		}
		
	}

    /**
     * Installs playlists produced by Radio135427_PlaylistManager. LOADED and EXPANDED both take
     * the manager's current playlist, reset repeat to OFF, keep the shuffle mode, sync it into the
     * service and rebind the list, and LOADED also saves it back; NOT_LOADED falls back to
     * expanding.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio135427 activity;

		public PlaylistManagerReceiver(Radio135427 aActivity) {
			this.activity = aActivity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev236164.app241598.Radio135427.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// needsUpdate is computed before activity.playlist is replaced, so it compares the
				// service's list with the previous playlist.
				boolean needsUpdate = activity.audioService != null
				&& ((activity.audioService.getPlaylist() == null)
						|| activity.audioService.getPlaylist().isSamePlaylist(
								activity.playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
	            PlaylistMode playlistMode = activity.getPlaylistMode();	            
	            Playlist loadedPlaylist = Radio135427_PlaylistManager.getCurrentPlaylist();
	            if (loadedPlaylist != null) {
	            	activity.playlist = loadedPlaylist;
	                activity.playlist.setRepeatMode(repeatMode);
	                activity.playlist.setPlaylistMode(playlistMode);
					activity.syncServicePlaylist(activity.playlist);
					activity.updateListView(activity.getListView());
					activity.savePlaylist();	    				

					if (needsUpdate) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.notifyPlaylistChanged();					
					}
					activity.updateNowPlaying();
					if (activity.audioService != null && activity.isServicePlayingPlaylist()
							&& activity.audioService.getState() == PlaybackState.Paused) {
						activity.startTimeBlinking();
					}
	            }
			} else if ("com.mivorio.dev236164.app241598.Radio135427.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			    activity.expandPlaylist();
			} else if ("com.mivorio.dev236164.app241598.Radio135427.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean needsUpdate = activity.audioService != null
                    && ((activity.audioService.getPlaylist() == null)
                            || activity.audioService.getPlaylist().isSamePlaylist(
                        activity.playlist));
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = activity.getPlaylistMode();                
                Playlist loadedPlaylist = Radio135427_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    activity.playlist = loadedPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
					activity.syncServicePlaylist(activity.playlist);
					activity.updateListView(activity.getListView()); 	    		
					                    
                    if (needsUpdate) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.notifyPlaylistChanged();					
                    }
                }
				// The spinner is hidden even when the manager returned no playlist.
				activity.hideRefreshSpinner();
			} else if ("com.mivorio.dev236164.app241598.Radio135427.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// ignore
	        } else if ("com.mivorio.dev236164.app241598.Radio135427.PlaylistManager.broadcast.ERROR".equals(action)) {
	            String status = intent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS");
	            if (status != null) {
	                // Only ERROR_EXPANDING hides the spinner; other statuses leave it showing.
	                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
	                switch (playlistStatus) {
	                case ERROR_EXPANDING:
	                    activity.hideRefreshSpinner();
	                    break;
	                default:
	                    break;
	                }
	            }
			}
		}
		
	}

}
