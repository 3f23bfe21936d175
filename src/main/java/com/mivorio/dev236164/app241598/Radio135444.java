/*
 * Radio135444 is a list screen that shows a radio playlist and controls a bound AudioService. The
 * playlist is either built at once from resource arrays or, when expandable, loaded and expanded
 * in the background by Radio135444_PlaylistManager, with results arriving through the playlist
 * receiver and progress shown in the refresh menu item. onStart binds the player service and
 * registers three receivers, and onStop saves the playlist, unbinds and unregisters them, so the
 * receivers only run while the screen is started. Buttons, list clicks and context menu items send
 * intents to the service, and a track info dialog is filled by background tasks whose results come
 * back through callbacks and handler posts.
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

@SuppressWarnings("WeakerAccess")
public class Radio135444 extends SherlockListActivity
        implements View.OnClickListener {

	private static boolean debugEnabled = true;
	private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2();

	private Radio135444$PlaylistManagerReceiver playlistManagerReceiver;
	private LoadTask loadTask;

	private View trackInfoView;
	/**
	 * Scroll offset of the track info scroll view; saved in onSaveInstanceState, restored in
	 * onCreate and reset to zero by resetTrackInfoScrollY.
	 */
	int trackInfoScrollY;
	/**
	 * These track info texts fill dialog 2; they are saved and restored across recreation so the
	 * dialog can be refilled without fetching again.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched; saved as GettingTrackInfo so a recreated screen knows a
	 * fetch was under way, and cleared before results are shown.
	 */
	AudioItem pendingItem;
	/**
	 * The running background fetch, cancelled in onDestroy.
	 */
	TrackInfoTask pendingTask;
	/**
	 * Uri that isNewTrack compares against so the same live stream is not fetched again; volatile
	 * so a write from another thread is seen by the main thread.
	 */
	volatile String lastBad7Html;

	/**
	 * True when the playlist comes from the playlist manager rather than being built in onCreate;
	 * gates saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Requests autoplay on the next updateList that has a service; updateList clears it after the
	 * check.
	 */
	boolean reloadPlaylist;
	private boolean retainingInstance;
	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
	 */
	private Parcelable listState;
	/**
	 * Menu item that hosts the indeterminate progress view; null until the options menu is built,
	 * and when there is no refresh action.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a progress request made before refreshMenuItem existed, so onCreateOptionsMenu can
	 * honour it.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps the refresh item; set for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * Saved across recreation; when it is true at creation, the playlist is loaded with a maximum
	 * age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to list positions to turn them into playlist indexes.
	 */
	private int playlistOffset;

	/**
	 * The playlist this screen shows; compared with the service's playlist by isSameAs to decide
	 * whether controls act on the service or only move the selection.
	 */
	Playlist playlist;
	CacheServiceBinder cacheServiceBinder;

	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	String statusText;

	/**
	 * Null until the player service connection supplies it and again after onDestroy, so uses here
	 * check for null first.
	 */
	AudioService audioService;
	private Radio135444$AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	private Radio135444$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * -1 means not yet read; onCreate then fetches it from ActionBarHelper.
	 */
	int themeIndex = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * serviceBound is true once connected, while bindRequested marks a bind in progress so onStart
	 * and playTrack do not bind twice; onStop unbinds when either is set.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * These flags decide which context menu actions are offered; only sharing is on by default.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * Whether the options menu keeps a share action provider; false removes the share item.
	 */
	private boolean shareInMenu = false;
	boolean stopped = false;
	/**
	 * Main-thread handler used to post track info results and error toasts.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;

	/**
	 * The connection objects are kept as fields so the same instance reaches unbindService in
	 * onStop.
	 */
	private ServiceConnection playerConnection =
			new PlayerServiceConnection2(this);
	private ServiceConnection cacheConnection =
			new CacheServiceConnection(this);

	/**
	 * Timer for the paused time display: startBlinking starts it, and stopBlinking stops it and
	 * makes the time text visible again.
	 */
	ProgressTimer playbackTimer = new ProgressTimer(new ToggleVisibilityTask(this));
	/**
	 * Posted one second ahead by refreshPlaybackUi while playing, to update the time text.
	 */
	Runnable timeUpdater = new ProgressUpdateTask(this);

	/**
	 * The title is recorded in statusText even when no title view exists yet, so it can be saved
	 * and compared later; the view is found lazily because playTrack and onStop clear the cached
	 * reference.
	 */
	@SuppressWarnings("deprecation")
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Does nothing when the layout has no time view.
	 */
	private void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * True only when both playlists exist and the service is playing the very playlist shown here;
	 * many controls branch on this.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null) &&
				(playlist != null) &&
				(playlist.isSameAs(audioService.getPlaylist()));
	}

	/**
	 * Refreshes time, title and buttons only for this playlist's playback. A position of -1 from
	 * the service is shown as 0:00, as is an inactive service; while playing, timeUpdater is
	 * posted one second ahead to keep the time moving.
	 */
	final void refreshPlaybackUi() {
		if ((audioService != null) && isPlayingPlaylist()) {
			if (audioService.isActive()) {
				// The title is refilled only after trackTitleView has been cleared, as playTrack
				// and onStop do.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int currentPosition = audioService.getCurrentPosition();
				if (currentPosition != -1) {
					setTimeText(TimeFormatter.format(currentPosition));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (timeCurrentView != null) {
						timeCurrentView.postDelayed(timeUpdater, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			// Update the visibility of the play/pause buttons
			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the position is valid,
	 * the item is not a live stream and, for a ringtone, that the device has a phone radio; only
	 * then is SetRingtoneService started with the item, the playlist folder and the type. Each
	 * failed check shows its own long toast.
	 */
	private void setRingtone(int itemPosition, int type) {
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			AudioItem selectedItem = null;
			if (playlist != null) {
				if (playlist.isValidIndex(itemPosition)) {
					selectedItem = playlist.getItem(itemPosition);
				}
				if (selectedItem != null) {
					if (selectedItem.getSourceType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										ringtoneTypeName(type)), Toast.LENGTH_LONG)
								.show();
					} else if (!hasTelephony() &&
							(type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_ITEM",
								selectedItem);
						intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_TYPE",
								type);
						this.startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
	 * the scroll position saved by savePosition (first row index and its top offset, both 0 when
	 * never saved). When reloadPlaylist is set and a service is bound, the first track may be
	 * played.
	 */
	@SuppressWarnings("deprecation")
	private void updateList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio135444));
			} else {
				PlaylistAdapter adapter =
						(PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restore previous scroll position
			SharedPreferences persistedState = getPreferences(Context.MODE_PRIVATE);
			if (persistedState != null) {
				int index = persistedState.getInt("listIndex", 0);
				int top = persistedState.getInt("listTop", 0);
				ListView list = getListView();
				list.setSelectionFromTop(index, top);
			}

			if (reloadPlaylist && (playlist != null) &&
					(audioService != null)) {
				boolean alreadyPlaying = playlist.isSameAs(
						audioService.getPlaylist());
				// Autoplay happens whenever the service wants it, or for a playlist it is not
				// already playing when it only wants new ones; for example shouldAutoplay false,
				// shouldAutoplayNew true and this playlist already playing gives no restart.
				if (audioService.shouldAutoplay() ||
						(audioService.shouldAutoplayNew() && (!alreadyPlaying))) {
					// Play the first item
					playTrack(0);
				}
				// Cleared only when the check could run, so a reload without a service keeps the
				// request.
				reloadPlaylist = false;
			}
		}
	}

	// Shows a toast in one place
	private void showToast(String message) {
		if (message != null) {
			if (message.length() > 0) {
				// One Toast is reused so quick messages replace each other instead of queueing;
				// null or empty messages show nothing.
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

	/**
	 * Sets the current index first, then hands the playlist to the service and starts it with a
	 * play intent carrying the index. The item is read from the list adapter, so the adapter must
	 * already be set. If the service is not yet bound, the same intent is used to bind; otherwise
	 * the UI is refreshed at once.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem selectedItem =
				(AudioItem) getListAdapter().getItem(position);
		if ((selectedItem != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);

			Intent intent = new Intent(audioService.getPlayAction(), null,
					Radio135444.this, audioService.getClass());
			intent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX", position);
			startService(intent);

			// Refresh title
			trackTitleView = null;

			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	/**
	 * Reports a phone radio unless a TelephonyManager exists and says PHONE_TYPE_NONE; with no
	 * manager at all it assumes one.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager =
				(TelephonyManager) getSystemService(
						Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			if (telephonyManager.getPhoneType() !=
					TelephonyManager.PHONE_TYPE_NONE) {
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Maps a RingtoneManager type to its display name for toasts; any other type throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String typeName;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " +
						ringtoneType);
		}
		return typeName;
	}

	/**
	 * Clears the pending markers before posting, so a later onSaveInstanceState does not record a
	 * finished fetch as still running; PlayTrackTask then runs on the main thread through the
	 * handler.
	 */
	private void showTrackInfo(AudioItem item, StreamInfo info) {
		pendingTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PlayTrackTask(this, item, info));
		}
	}

	/**
	 * Prefers the screen's playlist, then the service's mode, and falls back to SEQUENTIAL when
	 * neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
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

	/**
	 * Applies the mode to both this playlist and the service's playlist, which may be different
	 * objects, then stores its name under PLAYLIST_MODE with a synchronous commit; mode must be
	 * non-null because its name is stored, and a message is toasted only when non-empty.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist serviceList = null;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}
		if (serviceList != null) {
			serviceList.setPlaylistMode(mode);
		}

		// Store the playlist mode to reuse later
		SharedPreferences mappings =
				getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity",
						Context.MODE_PRIVATE);
		if (mappings != null) {
			SharedPreferences.Editor editor = mappings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Same pattern as setPlaylistMode: the service and playlist get the mode, and REPEAT_MODE is
	 * stored, which onClick reads back to pick the next mode.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		// Store the repeat mode to reuse later
		SharedPreferences mappings =
				getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity",
						Context.MODE_PRIVATE);
		if (mappings != null) {
			SharedPreferences.Editor editor = mappings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * True only for a non-null uri that differs from lastBad7Html; a null uri counts as not new.
	 */
	private boolean isNewTrack(String uri) {
		boolean result = false;
		if (uri != null) {
			if (!uri.equals(lastBad7Html)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Shows exactly one of play and pause: pause only when playing is true and this playlist is
	 * the one playing. For example, with another screen's playlist playing, playing=true still
	 * shows play.
	 */
	private void updatePlayButtons(boolean playing) {
		// Show the pause button instead of play while this playlist is playing
		boolean hidePlayButton = false;
		if (playing && isPlayingPlaylist()) {
			hidePlayButton = true;
		}
		if (playButton == null) {
			playButton = (ImageButton)
					findViewById(R.id.play);
		}
		if (playButton != null) {
			if (hidePlayButton) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)
					findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (hidePlayButton) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Helpers for the receivers and callbacks of this activity

	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	static void accessUpdateList(Radio135444 activity, ListView listView) {
		activity.updateList(listView);
	}

	// Fills the track info fields from the item and its stream information
	static void applyStreamInfo(Radio135444 activity, AudioItem item, StreamInfo info) {
		// An empty StreamInfo is recognised by identity with StreamInfo.empty() and shares the
		// null branch: title only and no stream section. Otherwise a non-empty song title follows
		// the item title after a blank line, and the stream section lists online state (status not
		// 0), listeners, peak, maximum and bitrate, one per line. Artist, album and year are
		// always blanked and the description comes from the item.
		if ((info != null) && (info != StreamInfo.empty())) {
			String lineSeparator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
						+ info.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			activity.trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_current_listeners,
							info.getCurrentListeners(), info.getUniqueListeners()))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_peak_listeners,
							info.getPeakListeners()))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_max_listeners,
							info.getMaxListeners()))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_bitrate,
							info.getBitrate()))
					.toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	static boolean isSeekBarEnabled() {
		return false;
	}

	/**
	 * True only with a bound cache service, a non-empty uri and an existing file at the service's
	 * cache path for that uri.
	 */
	static boolean isCached(Radio135444 activity, String uri) {
		return (activity.audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(activity.audioCacheService.getCachePath(uri)).exists();
	}

	static void accessShowTrackInfo(Radio135444 activity, AudioItem item, StreamInfo info) {
		activity.showTrackInfo(item, info);
	}

	// Carries the current track over to the new playlist and hands it to the service
	static void transferPlaylist(Radio135444 activity, Playlist newPlaylist) {
		// If the service has a playlist that does not match the screen's current one, that
		// playlist must be the same list as newPlaylist or the method returns leaving the service
		// alone; then the current index is carried over, keeping the service's index when it still
		// points at the playing item and otherwise searching newPlaylist for the item and then its
		// uri, with -1 leaving the index unset. After that, or when the service playlist matched,
		// the service state is copied; in every case that does not return early, newPlaylist
		// becomes the service's playlist.
		if ((activity.audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.ensureInitialized();
				if (!servicePlaylist.matches(activity.playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int currentIndex = servicePlaylist.getCurrentIndex();
					if ((currentIndex == -1) || !AudioItem.isSame(servicePlaylist.getItem(currentIndex),
							activity.audioService.getCurrentItem())) {
						AudioItem playingItem = activity.audioService.getCurrentItem();
						if (playingItem != null) {
							currentIndex = newPlaylist.indexOf(playingItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOf(playingItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				newPlaylist.setState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.refresh();
		}
	}

	static void accessUpdatePlayButtons(Radio135444 activity, boolean playing) {
		activity.updatePlayButtons(playing);
	}

	static boolean isTimeDisplayEnabled() {
		return true;
	}

	static boolean accessIsNewTrack(Radio135444 activity, String uri) {
		return activity.isNewTrack(uri);
	}

	static boolean isNowPlayingEnabled() {
		return true;
	}

	static int resetTrackInfoScrollY(Radio135444 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	static boolean isCacheEnabled() {
		return false;
	}

	/**
	 * Each clear helper returns the value it stored, so a caller can assign or test it in one
	 * expression.
	 */
	static AudioItem clearPendingItem(Radio135444 activity) {
		activity.pendingItem = null;
		return null;
	}

	static RepeatMode getRepeatMode() {
		return RepeatMode.OFF;
	}

	static TrackInfoTask clearPendingTask(Radio135444 activity) {
		activity.pendingTask = null;
		return null;
	}

	// Stops the blinking of the current time and leaves it visible
	static void stopBlinking(Radio135444 activity) {
		if ((activity.playbackTimer != null) && (activity.timeCurrentView != null)) {
			activity.playbackTimer.stop();
			activity.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	static void accessSetTimeText(Radio135444 activity, String text) {
		activity.setTimeText(text);
	}

	/**
	 * Looks the seek bar up again if onStop cleared it, then zeroes the bar and shows 0:00.
	 */
	static void resetProgress(Radio135444 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setTimeText("0:00");
	}

	static void startBlinking(Radio135444 activity) {
		if (activity.playbackTimer != null) {
			activity.playbackTimer.start();
		}
	}

	static void playFirstTrack(Radio135444 activity) {
		activity.playTrack(0);
	}

	static boolean clearReloadPlaylist(Radio135444 activity) {
		activity.reloadPlaylist = false;
		return false;
	}

	static CacheServiceBinder clearCacheServiceBinder(Radio135444 activity) {
		activity.cacheServiceBinder = null;
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			// Play always hands the playlist to the service again and starts from the playlist's
			// current index, or 0 without a playlist.
			if (viewId == R.id.play) {
				if (audioService != null) {
					// Notify the service of the playlist
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null,
							Radio135444.this, audioService.getClass());
					intent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null,
							Radio135444.this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
							Radio135444.this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				// See if we're playing the playlist
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null,
							Radio135444.this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					// Not playing this playlist: only the selection moves and no playback starts.
					playlist.movePrevious();
					// Move the selection in the list
					BaseAdapter adapter =
							(BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				// See if we're playing the playlist
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null,
							Radio135444.this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					// Counted as a manual advance; the rows are then redrawn to show the moved
					// selection.
					playlist.moveNext(AdvanceReason.MANUAL);
					// Move the selection in the list
					BaseAdapter adapter =
							(BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Change mode
				PlaylistMode newMode;
				// Toggles shuffle: SEQUENTIAL becomes SHUFFLE and any other mode becomes
				// SEQUENTIAL.
				if (getPlaylistMode() ==
						PlaylistMode.SEQUENTIAL) {
					newMode =
							PlaylistMode.SHUFFLE;
					setPlaylistMode(newMode, getString(R.string.audio_shuffle_is_on));
				} else {
					newMode =
							PlaylistMode.SEQUENTIAL;
					setPlaylistMode(newMode, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Change mode
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity",
						MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				// The mode is read back from the REPEAT_MODE preference (OFF when unset), not from
				// the playlist, and cycled OFF to ONE_TRACK to ALL_TRACKS to OFF; a stored name
				// that is no RepeatMode constant makes valueOf throw.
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
						setRepeatMode(RepeatMode.OFF,
								getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Asks the playlist manager service to load the saved playlist file; maxAge is the oldest
	 * accepted age in milliseconds, and the playlist receiver handles the loaded and not-loaded
	 * broadcasts.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent =
				new Intent(
						"com.mivorio.dev236164.app241598.Radio135444.PlaylistManager.action.LOAD",
						null, Radio135444.this, Radio135444_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME",
				"Radio135444_playlist.json");
		intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(intent);
	}

	/**
	 * Called when the activity is first created.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Inflate the radio controls
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			// NO_ID lets the inflated controls keep their own layout id.
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View controlsView = stub.inflate();
			if (controlsView == null) {
				// Hide the view
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView =
						(TextView) controlsView.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Pass - leave color unchanged
					}
				}
			}
		}

		// Play, pause and stop buttons are on the controls bar
		if (playButton == null) {
			playButton = (ImageButton)
					findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)
					findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton)
					findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeIndex(this);
		}

		// Set up specific items in ActionBar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
					actionBarHelper.getSetting(this, "list"));
			ActionBarHelper.configure(this, actionBar, themeIndex);
		}

		// Get the list
		ListView list = getListView();
		// Enable context menus
		registerForContextMenu(list);

		// Set the reference to the background
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadImage(backgroundImage, getResources(), R.drawable.radio135444_background_image);
		}

		// Set the frosting
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			// ARGB 0x7f333333 is dark grey at about half opacity, laid over the background image.
			frostingView.setBackgroundColor(0x7f333333);
		}

		boolean showTrackInfoOnStart;
		// Restores track info and progress state; a pending fetch or a showing info dialog both
		// mean the info should come back, which also makes the load below ask for a maximum age of
		// 0.
		if (savedInstanceState != null) {
			showingTrackInfo =
					savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html =
					savedInstanceState.getString("LastBad7Html");
			String debugMessage = "got mLastBad7Html: " + lastBad7Html;
			pendingItem =
					savedInstanceState.getParcelable("GettingTrackInfo");
			showTrackInfoOnStart = (pendingItem != null) || showingTrackInfo;
			trackInfoTitle =
					savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum =
					savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist =
					savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear =
					savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast =
					savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription =
					savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY =
					savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText =
					savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady =
					savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction =
					savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable =
					savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			showTrackInfoOnStart = false;
		}
		// A freshly created screen never requests autoplay on reload.
		reloadPlaylist = false;

		// When no load is already running, an expandable playlist is loaded with a maximum age of
		// 86400000 ms (one day), or 0 when track info is or was showing; a fixed playlist is built
		// from the resource arrays and shown at once.
		if (!Radio135444_PlaylistManager.isLoading(
				Radio135444.this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio135444_track_types,
					R.array.Radio135444_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !showTrackInfoOnStart ?
						86400000L : 0L);
			} else {
				// Set the static Playlist
				playlist = new PlaylistExpander(this)
						.setFolder("Radio135444/radio_playlist_241598_236164_135444")
						.addTracks(this, R.array.Radio135444_track_files,
								R.array.Radio135444_track_titles,
								R.array.Radio135444_track_descriptions,
								R.array.Radio135444_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(Radio135444.this.getClass().getName())
						.build();

				// Display the playlist items.
				updateList(list);
			}
		} else {
			// A load is already running: expandability is recomputed only on a fresh start, since
			// saved state restores it otherwise, and progress is shown while an expansion is under
			// way.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio135444_track_types,
						R.array.Radio135444_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio135444_PlaylistManager.isExpanding(
					Radio135444.this)) {
				showProgress();
			}
		}

		// Set our application to use the device's volume controls
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.attachContent(this, (LinearLayout)
				findViewById(R.id.contentLayout));

		AppInitializer.init(this);

		// Get the current rotation
		Display display =
				((WindowManager) getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share item stays only with shareInMenu, wired to a share history file and the
		// current share intent; otherwise it is removed.
		if (shareInMenu) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider =
						(ShareActionProvider) shareMenuItem.getActionProvider();
				if (shareActionProvider != null) {
					// Set file with share history to the provider and set the share intent.
					shareActionProvider.a("share_history.xml");
					Intent shareIntent = buildShareIntent();
					shareActionProvider.a(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// Inflating the default options menu XML file
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needed; a progress request made before the menu
		// existed is applied now that the item is known.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showProgress();
			}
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

	@SuppressWarnings("deprecation")
	@Override
	public boolean onContextItemSelected(android.view.MenuItem
			                                     item) {
		// Item ids carry list positions and group ids pick the action, as set up in
		// onCreateContextMenu; playlistOffset turns the id into a playlist index. Known groups
		// return true even when their action is skipped, and other groups go to the superclass.
		boolean result = false;
		int itemId = item.getItemId();
		if (itemId != -1) {
			result = true;
			int position = playlistOffset + itemId;
			int groupId = item.getGroupId();
			switch (groupId) {
				// Ringtone
				case 1:
					if (ringtoneAllowed) {
						setRingtone(position,
								RingtoneManager.TYPE_RINGTONE);
					}
					break;
				// Notification sound
				case 2:
					if (notificationAllowed) {
						setRingtone(position,
								RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				// Alarm sound
				case 3:
					if (alarmAllowed) {
						setRingtone(position,
								RingtoneManager.TYPE_ALARM);
					}
					break;
				// Share
				case 4:
					if (shareAllowed) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(position);
							if (selectedItem != null) {
								String listeningToString =
										listeningToText(selectedItem);
								String extraString;
								// An empty listening text falls back to the listening-to string
								// with the action bar title.
								if (listeningToString.length() == 0) {
									extraString =
											getString(R.string.listening_to,
													ActionBarHelper.getTitle(
															Radio135444.this,
															themeIndex));
								} else {
									extraString = listeningToString;
								}
								shareIntent = new
										Intent(
										Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT,
										extraString);
							} else {
								Toast.makeText(Radio135444.this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
								shareIntent = null;
							}
						} else {
							Toast.makeText(Radio135444.this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
							shareIntent = null;
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				// Track info
				case 6:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							selectedItem.getSourceType().isLiveStream();
							// Stores the item and shows progress dialog 3; onPrepareDialog then
							// starts the fetch for pendingItem.
							pendingItem = selectedItem;
							showDialog(3);
						}
					}
					break;
				// Download and autoplay
				case 11:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							// Only downloadable, non-live items are downloaded; with a bound cache
							// service the call is direct, otherwise an intent starts the service
							// with the uri and an autoplay flag.
							if (selectedItem.isDownloadable() &&
									(!selectedItem.getSourceType().isLiveStream())) {
								if (audioCacheService != null) {
									audioCacheService.download(selectedItem.getUri(),
											false, true);
								} else {
									Intent downloadIntent =
											new Intent(
													"com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD",
													null,
													getApplicationContext(),
													AudioCacheService.class);
									downloadIntent.putExtra(
											"com.mivorio.dev236164.app241598.extra.FROM_URI",
											selectedItem.getUri());
									// Autoplay when the download completes
									downloadIntent.putExtra(
											"com.mivorio.dev236164.app241598.extra.AUTOPLAY", true);
									startService(downloadIntent);
								}
							}
						}
					}
					break;
				// Download
				case 12:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							// Same as the download-and-autoplay case but without autoplay.
							if (selectedItem.isDownloadable() &&
									(!selectedItem.getSourceType().isLiveStream())) {
								if (audioCacheService != null) {
									audioCacheService.download(selectedItem.getUri(),
											false, false);
								} else {
									Intent downloadIntent =
											new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD",
													null,
													getApplicationContext(),
													AudioCacheService.class);
									downloadIntent.putExtra(
											"com.mivorio.dev236164.app241598.extra.FROM_URI",
											selectedItem.getUri());
									// No autoplay
									downloadIntent.putExtra(
											"com.mivorio.dev236164.app241598.extra.AUTOPLAY", false);
									startService(downloadIntent);
								}
							}
						}
					}
					break;
				case 13:
					// Cancelling needs a bound cache service; it has no intent fallback.
					if ((playlist != null) && (audioCacheService != null)) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							audioCacheService.cancelDownload(selectedItem.getUri());
						}
					}
					break;
				// Play/Replay
				case 14:
					// Groups 14 and 15 both start the selected track.
					playTrack(position);
					break;
				case 15:
					playTrack(position);
					break;
				// Pause
				case 16:
					if (audioService != null) {
						// Pause and stop act only when this playlist is playing in the service and
						// the chosen row is its current track; otherwise the choice is accepted
						// and nothing happens.
						boolean isPlaying = false;
						if (playlist != null) {
							isPlaying = playlist.isSameAs(
									audioService.getPlaylist()) &&
									playlist.isCurrentIndex(position);
						}
						if (isPlaying) {
							audioService.refresh();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getPauseAction(), null,
									Radio135444.this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				// Stop
				case 17:
					if (audioService != null) {
						boolean isPlaying = false;
						if (playlist != null) {
							isPlaying = playlist.isSameAs(
									audioService.getPlaylist()) &&
									playlist.isCurrentIndex(position);
						}
						if (isPlaying) {
							audioService.refresh();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getStopAction(), null,
									Radio135444.this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				// Remove from cache
				case 18:
					if ((audioService != null) && (playlist != null)) {
						boolean removed;
						// Removing the playing track first releases the player and then removes
						// the cache entry; any other row is removed only with a bound cache
						// service, and rows are redrawn only after a removal.
						if (playlist.isSameAs(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(position)) {
							// Stop it and reset
							audioService.refresh();
							audioService.setAutoResume(false);
							audioService.release();
							if (audioCacheService != null) {
								audioCacheService.removeItem(
										playlist.getCacheableItem(position), 0);
							}
							removed = true;
						} else if (audioCacheService != null) {
							audioCacheService.removeItem(
									playlist.getCacheableItem(position), 0);
							removed = true;
						} else {
							removed = false;
						}
						// Notify if necessary
						if (removed) {
							BaseAdapter adapter =
									(BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Delete the cached file
				case 19:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							// Deleting has an intent fallback when the cache service is not bound.
							if (audioCacheService != null) {
								audioCacheService.delete(selectedItem.getUri());
							} else {
								Intent deleteIntent =
										new Intent(
												"com.mivorio.dev236164.app241598.AudioCache.action.DELETE", null,
												getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI",
										selectedItem.getUri());
								startService(deleteIntent);
							}
						}
					}
					break;
				default:
					result = super.onContextItemSelected(item);
					break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	                                ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids carry the list position and groups match the cases in onContextItemSelected;
		// entries are added only for a valid playlist index, and the ringtone entry also needs a
		// phone radio.
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info =
				(AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + playlistOffset;
		if ((playlist != null) && (playlist.isValidIndex(position))) {
			AudioItem selectedItem = playlist.getItem(position);
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	private Intent buildShareIntent() {
		// With an active service the text is listening-to the now-playing text, unless it is empty
		// or the no-track string, followed by the item's uri when shareable; otherwise it
		// describes the playlist's current item. When all of this yields nothing, the action bar
		// title is shared instead.
		String extraString = "";
		if ((audioService != null) && audioService.isActive()) {
			String title = audioService.getNowPlayingText();
			if ((title != null) && (title.length() > 0)
					&& (!title.equals(
					getString(R.string.no_track)))) {
				extraString = getString(R.string.listening_to,
						title);
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && (item.hasShareableUri())) {
				if (extraString.length() > 0) {
					extraString += " ";
				}
				extraString += item.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			extraString = listeningToText(playlist.getCurrentItem());
		}
		if (extraString.length() == 0) {
			extraString = getString(R.string.listening_to, ActionBarHelper.getTitle(
					Radio135444.this, themeIndex));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, extraString);
		return shareIntent;
	}

	private String listeningToText(AudioItem item) {
		// Builds title (artist, album, year) from the parts present, then appends a shareable uri
		// after a space; for example title T, no artist, album A and year Y gives T (A, Y). An
		// untitled item uses its uri alone, and an empty result returns the empty string rather
		// than a wrapped format.
		String name = "";
		if (item != null) {
			name = item.getTitle();
			if ((name != null) && (name.length() > 0)) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist !=
						null) && (artist.length() > 0);
				boolean hasAlbum = (album !=
						null) && (album.length() > 0);
				boolean hasYear = (year !=
						null) && (year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					name += " (";
					if (hasArtist) {
						name += artist;
						if (hasAlbum) {
							name += ", " + album;
						}
						if (hasYear) {
							name += ", " + year;
						}
					} else if (hasAlbum) {
						name += album;
						if (hasYear) {
							name += ", " + year;
						}
					} else if (hasYear) {
						name += year;
					}
					name += ")";
				}
				if (item.hasShareableUri()) {
					if (name.length() > 0) {
						name += " ";
					}
					name += item.getUri();
				}
			} else {
				name =
						(item.getUri() != null) && (item.getUri().length() > 0)
								? item.getUri() : "";
			}
		}
		return name.length() > 0 ? getString(R.string.listening_to, name) : "";
	}

	final void savePlaylist() {
		// The playlist is made the manager's current playlist before the save intent starts, under
		// the same file name that loadPlaylist reads.
		Intent intent =
				new Intent(
						"com.mivorio.dev236164.app241598.Radio135444.PlaylistManager.action.SAVE",
						null, Radio135444.this, Radio135444_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME",
				"Radio135444_playlist.json");
		Radio135444_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Records the first visible row and its top offset (0 when no row is laid out) for updateList
	 * to restore, plus the playlist's state name and current index.
	 */
	private void savePosition() {
		// Get current scroll position
		int index = getListView().getFirstVisiblePosition();
		View itemView = getListView().getChildAt(0);
		int top = (itemView == null) ? 0 : itemView.getTop();

		// Store current position
		SharedPreferences persistedState = getPreferences(Context.MODE_PRIVATE);
		if (persistedState != null) {
			SharedPreferences.Editor editor = persistedState.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState",
							playlist.getState().name());
					editor.putInt("currentTrack",
							playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Cancels any running track info fetch and stops the blink timer; the service reference
		// and background image drawables are dropped so the destroyed screen no longer holds them.
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService tempService = audioService;
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		playbackTimer.stop();
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);

		super.onPause();

		// The list position is saved on every pause so a later updateList can restore it.
		savePosition();

		retainingInstance = false;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are refreshed: an EXPANDED status starts a new expansion,
		// SAVED reloads with a one-day maximum age, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status =
					Radio135444_PlaylistManager.readStatus(
							Radio135444.this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();

		// Restored once and then cleared, so a later resume does not jump back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	/**
	 * Shows the indeterminate progress in the refresh item, or remembers the request until
	 * onCreateOptionsMenu provides the item; hideProgress clears both.
	 */
	@SuppressWarnings("deprecation")
	private void showProgress() {
		// Set the menu item to the progress view
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// Only stored here; onResume applies it to the list.
		listState = savedState.getParcelable("listState");
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the list scroll state and every track info field; the dialog's live scroll offset
		// is captured only while the info dialog is showing.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast",
				trackInfoShoutcast);
		outState.putString("TrackInfoDescription",
				trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady",
				startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable",
				playlistExpandable);
		outState.putString("StatusText",
				statusText);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(
				Radio135444.this);

		// Refresh the action bar
		ActionBarHelper.update(getSupportActionBar(), themeIndex);

		playerType = PodcastPreferences.getDefaultPlayMode(
				this);

		// Bind if we're not connected and not trying to bind
		if (!serviceBound) {
			// Binds with a START intent unless already bound or a bind is pending; onStop unbinds
			// in either case.
			if (!bindRequested) {
				bindRequested = true;
				Intent startIntent =
						new Intent("com.mivorio.dev236164.app241598.audio.action.START",
								null, Radio135444.this, AudioService.class);
				startIntent.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);
				bindService(startIntent, playerConnection,
						Context.BIND_AUTO_CREATE);
			}
		}

		// Each receiver is created and registered once per start; onStop unregisters it and nulls
		// the field so the next onStart registers again.
		if (audioServiceReceiver == null) {
			// Get notifications for state changes
			IntentFilter intentFilter =
					new IntentFilter("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev236164.app241598.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio135444$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			// Get notifications for set ringtones
			IntentFilter ringtoneFilter =
					new IntentFilter("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Radio135444$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			// Get notifications for playlist changes
			IntentFilter receiverFilter = new
					IntentFilter(
					"com.mivorio.dev236164.app241598.Radio135444.PlaylistManager.broadcast.PLAYLIST_LOADED");
			receiverFilter.addAction(
					"com.mivorio.dev236164.app241598.Radio135444.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			receiverFilter.addAction(
					"com.mivorio.dev236164.app241598.Radio135444.PlaylistManager.broadcast.PLAYLIST_SAVED");
			receiverFilter.addAction(
					"com.mivorio.dev236164.app241598.Radio135444.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			receiverFilter.addAction(
					"com.mivorio.dev236164.app241598.Radio135444.PlaylistManager.broadcast.ERROR");
			receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio135444$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, receiverFilter);
			}
		}

		// Brings the UI up to date in case playback changed while stopped; it does nothing until a
		// service is known.
		refreshPlaybackUi();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved unless the manager is already saving.
		if (playlistExpandable &&
				(!Radio135444_PlaylistManager.isSaving(
						Radio135444.this))) {
			savePlaylist();
		}

		// Cancel loadTask if it's still running
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Unbinding also when only a bind was requested releases a pending connection.
		if (serviceBound || bindRequested) {
			unbindService(playerConnection);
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
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cached views are dropped here and found again after the next start.
		trackTitleView = null;
		seekBar = null;

		hideProgress();

		LifecycleHelper.onStop(
				Radio135444.this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService tempService = audioService;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	                                Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onListItemClick(ListView listView, View itemView,
	                               int position, long id) {
		// Offset for scroll
		int offsetPosition = playlistOffset + position;

		// List position plus playlistOffset gives the playlist index; negative results are
		// ignored.
		if (offsetPosition >= 0) {
			playTrack(offsetPosition);
		}

		super.onListItemClick(listView, itemView, position, id);
	}

	/**
	 * Makes a playlist with folder, modes and owner but no tracks added the manager's current
	 * playlist, then asks the manager to fill it from the track resource arrays and save it
	 * afterwards; progress shows until the receiver gets PLAYLIST_EXPANDED or an expansion error.
	 * If building returns null, a toast appears and the old playlist is shown.
	 */
	@SuppressWarnings("deprecation")
	final void expandPlaylist() {
		// Create intent to expand
		Intent intent = new
				Intent(
				"com.mivorio.dev236164.app241598.Radio135444.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio135444_PlaylistManager.class);

		// Create the playlist to be expanded
		Playlist initialPlaylist = new PlaylistExpander(this)
				.setFolder("Radio135444/radio_playlist_241598_236164_135444")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(Radio135444.this.getClass().getName())
				.build();

		if (initialPlaylist != null) {
			// Set the playlist to be expanded
			Radio135444_PlaylistManager.setCurrentPlaylist(
					initialPlaylist);

			// Set the intent parameters in the extras
			intent.putExtra(
					"com.mivorio.dev236164.app241598.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio135444_track_files);
			intent.putExtra(
					"com.mivorio.dev236164.app241598.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio135444_track_titles);
			intent.putExtra(
					"com.mivorio.dev236164.app241598.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio135444_track_descriptions);
			intent.putExtra(
					"com.mivorio.dev236164.app241598.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio135444_track_types);
			intent.putExtra(
					"com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME",
					"Radio135444_playlist.json");
			intent.putExtra(
					"com.mivorio.dev236164.app241598.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			// Start the task
			startService(intent);

			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			// Display the old playlist
			updateList(getListView());
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = false;
		int itemId = item.getItemId();
		if (itemId == R.id.stop) {
			result = true;
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null,
						Radio135444.this, audioService.getClass());
				startService(intent);
			}
		} else if (itemId == R.id.refresh) {
			// Refresh saves the scroll position first and then expands again.
			result = true;
			// Force a reload
			savePosition();
			expandPlaylist();
		} else if (itemId == R.id.share) {
			result = true;
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
		} else if (itemId == R.id.shuffle_mode_on) {
			// Shuffle items leave result false, so the item still goes on to ActionBarHelper and
			// the superclass.
			setPlaylistMode(PlaylistMode.SHUFFLE,
					null);
		} else if (itemId == R.id.shuffle_mode_off) {
			setPlaylistMode(PlaylistMode.SEQUENTIAL,
					null);
		} else if (itemId == R.id.repeat_mode_off) {
			// Without a playlist the repeat items do nothing here and fall through to the other
			// handlers.
			if (playlist != null) {
				result = true;
				setRepeatMode(RepeatMode.OFF, null);
			}
		} else if (itemId == R.id.repeat_mode_single) {
			if (playlist != null) {
				result = true;
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
		} else if (itemId == R.id.repeat_mode_all) {
			if (playlist != null) {
				result = true;
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
		} else if (itemId == R.id.goto_current_track) {
			if (playlist != null) {
				AudioService tempService = audioService;
			}
			// Shows the no-current-track toast whether or not a playlist exists.
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			result = true;
		}

		// Unhandled items go to ActionBarHelper first, then to the superclass.
		return result || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Dialog 0 comes from DialogFactory, 2 is the track info dialog built around
		// trackInfoView, and 3 is the cancellable progress dialog shown while info is fetched.
		switch (id) {
			case 0:
				dialog = DialogFactory.create(this);
				break;
			case 2:
				// Show track info
				LayoutInflater inflator = LayoutInflater.from(this);
				trackInfoView = inflator.inflate(
						R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok,
								new ClearFlagOnClickAlt(this))
						.setOnCancelListener(new ClearFlagOnCancelAlt(this))
						.create();
				break;
			case 3:
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(
						getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(
						new CancelTrackInfoListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 is refilled from the trackInfo fields each time it shows; each section's
		// heading, line and text appear only when its text is non-empty.
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleView =
							(TextView)
									trackInfoView.findViewById(R.id.title_text);
					if (titleView != null) {
						if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
							titleView.setText(trackInfoTitle);
						} else {
							titleView.setText(getString(R.string.track_has_no_title));
						}
					}
					// Make artist visible if we have an artist
					View headingView =
							trackInfoView.findViewById(R.id.artist_heading);
					View lineView =
							trackInfoView.findViewById(R.id.artist_line);
					TextView textView =
							(TextView) trackInfoView.findViewById(R.id.artist_text);
					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					// Make album visible if we have an album
					headingView =
							trackInfoView.findViewById(R.id.album_heading);
					lineView =
							trackInfoView.findViewById(R.id.album_line);
					textView =
							(TextView) trackInfoView.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					// Make year visible if we have a year
					headingView =
							trackInfoView.findViewById(R.id.year_heading);
					lineView =
							trackInfoView.findViewById(R.id.year_line);
					textView =
							(TextView) trackInfoView.findViewById(R.id.year_text);
					if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					// Make Shoutcast message visible if we have a message
					headingView =
							trackInfoView.findViewById(R.id.shoutcast_heading);
					lineView =
							trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView)
							trackInfoView.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					// Make description visible if we have a description
					headingView =
							trackInfoView.findViewById(R.id.description_heading);
					lineView =
							trackInfoView.findViewById(R.id.description_line);
					textView =
							(TextView) trackInfoView.findViewById(R.id.description_text);
					if ((trackInfoDescription != null) &&
							(trackInfoDescription.length() > 0)) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView)
									trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so the saved scroll offset is applied after the new text
								// is laid out.
								scrollView.post(new RestoreScrollTask(this,
										scrollView));
							}
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts the fetch for pendingItem: live streams fetch stream info unless the
			// uri equals the last one fetched, assets read metadata from the asset file, and other
			// items are fetched by uri. Each task is kept in pendingTask so onDestroy can cancel
			// it.
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getSourceType().isLiveStream()) {
					if (isNewTrack(item.getUri())) {
						pendingItem = item;
						StreamTrackCallback callback = new
								StreamTrackCallback(
								Radio135444.this, item);
						StreamInfoTask task = new
								StreamInfoTask(
								callback);
						pendingTask = task;
						task.execute(item.getUri());
					} else {
						// Show what is already known
						showTrackInfo(item, StreamInfo.empty());
					}
				} else {
					pendingItem = item;
					RadioTrackInfoCallback callback =
							new RadioTrackInfoCallback(
									Radio135444.this, item);
					if (item.isAsset()) {
						// Get from metadata
						MetadataTask task = new
								MetadataTask(
								callback);
						pendingTask = task;
						try {
							String pathname = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// For example folder F and uri a.mp3 give F/a.mp3; an empty or missing
							// folder uses the uri as it is.
							String path = ((folder != null) && !"".equals(folder))
									? folder + "/" + pathname : pathname;
							AssetFileDescriptor afd =
									getAssets().openFd(path);
							task.execute(afd);
						} catch (IOException e) {
							// A missing asset clears the pending markers and posts an error task
							// to the main thread.
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(
										new AssetTrackInfoErrorTask(
												Radio135444.this, item));
							}
						}
					} else {
						// Fetch if possible
						StreamFetchTask task = new StreamFetchTask(callback);
						pendingTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// Without a pending item an error toast task is posted instead of a fetch.
				if (handler != null) {
					handler.post(new TrackInfoErrorToastTaskAlt(this));
				}
			}
		}
	}
}
