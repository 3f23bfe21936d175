/*
 * Drives a list screen for a radio playlist: it shows the tracks, binds to the audio service to
 * play them, and mirrors playback in its title, time and play/pause controls. The playlist is
 * built from resources at once or, when expandable, comes asynchronously from the playlist manager
 * service, whose broadcasts the playlist receiver applies back here. onStart binds the service and
 * registers three receivers and onStop undoes both. State shared with the receivers and helper
 * objects sits in package-visible fields such as playlist, audioService, statusText and the track
 * info strings.
 */
package com.mivorio.dev236164.app241598;

import android.app.Activity;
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

public class Radio135438 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Dialog id of the progress shown while track info is fetched; onPrepareDialog starts the
	 * fetch for this id, and id 2 is the track info dialog that shows the result.
	 */
	private static final int FETCH_STREAM_DATA_DIALOG = 3;
	/**
	 * Shared by all instances; supplies the action bar setting read under the key list in
	 * onCreate.
	 */
	private static ActionBarHelper2 themeHelper = new ActionBarHelper2();
	/**
	 * -1 means not chosen yet; onCreate reads the theme id only in that case.
	 */
	int themeId = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * connected and bindRequested gate binding: onStart binds only when both are false,
	 * playTrackAt binds when not connected, and onStop unbinds if either is set and then clears
	 * both.
	 */
	boolean connected = false;
	private boolean bindRequested = false;
	/**
	 * Each of these flags gates both adding its entry in onCreateContextMenu and acting on it in
	 * onContextItemSelected.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * Decides in onCreateOptionsMenu whether the share item is kept with a share intent or
	 * removed.
	 */
	private boolean shareActionEnabled = false;
	boolean liveEnabled = false;
	/**
	 * The activity's own copy of the list; the service may hold a different instance, so code
	 * compares the two with isSamePlaylist.
	 */
	Playlist playlist;
	/**
	 * Created with the activity, so posted runnables such as track info results run on the main
	 * thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * When true, updateListView starts track 0 on an idle service or one busy with another list,
	 * then clears it.
	 */
	boolean needsRefresh;
	/**
	 * List view state stored by onSaveInstanceState or onRestoreInstanceState and applied once in
	 * onResume, then dropped.
	 */
	private Parcelable listState;
	/**
	 * Refresh action item, or null before the menu exists or when the menu has no refresh action;
	 * showRefreshProgress defers through refreshing while it is null.
	 */
	private MenuItem refreshMenuItem;
	AudioService audioService;

	private boolean retainingConfig;
	ItemLoadTask itemTask;
	private Radio135438$PlaylistManagerReceiver playlistReceiver;
	/**
	 * True when the track resources can be expanded; the list is then loaded asynchronously, saved
	 * in onStop and rechecked in onRestart.
	 */
	private boolean playlistExpandable;
	private boolean needRefreshAction;
	/**
	 * A request to show refresh progress once the refresh item exists; it is saved across
	 * recreation and replayed in onCreateOptionsMenu.
	 */
	private boolean refreshing;
	AudioCacheService audioCacheService;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheRefreshTask2 downloadTask;
	/**
	 * Added to list positions to get playlist indices; it stays 0 in this class, so a row position
	 * is the playlist index.
	 */
	private int listOffset;
	/**
	 * Cached time view; stopTimeBlink does nothing until it has been looked up.
	 */
	TextView timeCurrentView;
	/**
	 * Item whose track info is being fetched; saved across recreation so onCreate knows a fetch
	 * was running.
	 */
	AudioItem pendingItem;
	boolean showingTrackInfo;
	/**
	 * Content view of dialog 2, set in onCreateDialog.
	 */
	private View trackInfoView;
	/**
	 * The track info strings are filled by fillTrackInfo, shown by onPrepareDialog and saved in
	 * onSaveInstanceState.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Last text given to setTrackTitle; the receivers compare it with no_track to decide whether
	 * to blank the title.
	 */
	String statusText;
	/**
	 * Running fetch, cancelled in onDestroy and cleared once its result is applied.
	 */
	TrackInfoTask pendingTask;
	/**
	 * Scroll offset of the track info dialog, read from the view only while it is showing.
	 */
	int trackInfoScrollY;
	/**
	 * A URL equal to this makes isNewTrackHtml return false, so no stream lookup is made for it;
	 * kept across recreation under the key LastBad7Html.
	 */
	volatile String lastBadHtml;
	/**
	 * Cached title view; while it is null, updateNowPlaying rewrites the title from the service.
	 */
	private TextView trackTitleView;
	private ImageView backgroundImage;
	/**
	 * Package-visible so the receiver can move it; cleared in onStop and looked up again by
	 * resetProgress.
	 */
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private Radio135438$AudioServiceReceiver audioServiceReceiver;
	private Radio135438$SetRingtoneReceiver setRingtoneReceiver;
	boolean wasBound;

	private ServiceConnection audioConnection = new AudioServiceConnectionCopy(this);
	private ServiceConnection cacheConnection = new CacheServiceConnectionCopy(this);
	/**
	 * The timer that startTimeBlink and stopTimeBlink drive; the receivers start it on Paused and
	 * stop it on the other states.
	 */
	ProgressTimer downloadHelper = new ProgressTimer(new BlinkRunnableCopy(this));
	/**
	 * Posted one second ahead by updateNowPlaying while the service is playing.
	 */
	Runnable positionUpdater = new ProgressUpdaterCopy(this);

	private static boolean debugEnabled = true;

	/**
	 * Display rotation read in onCreate, -1 until then.
	 */
	private int rotation = -1;

	/**
	 * Binds the playlist to the list, restores the saved scroll position and, when a refresh was
	 * requested, starts track 0. A null list view does nothing.
	 */
	void updateListView(ListView listView) {
		if (listView != null) {
			// Adapt the Playlist data to a form suitable for presentation on
			// screen
			if (getListAdapter() == null) {
				// The first call creates the adapter; later calls swap the playlist into the
				// existing adapter.
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio135438));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restore the previous position in list
			SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
			if (prefs != null) {
				// Values saved by saveListPosition: the first visible row and its top offset in
				// pixels, 0 and 0 when nothing was saved.
				int idx = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);

				getListView().setSelectionFromTop(idx, top);
			}

			// If a refresh was requested, synchronize the player with the new
			// list
			if (needsRefresh && playlist != null && audioService != null) {
				boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist());
				// Playback restarts only when the service is idle or is busy with another
				// playlist; an active service on this playlist keeps playing.
				if (audioService.isIdle() || (audioService.isActive() && !playingThis)) {
					playTrackAt(0);
				}
				needsRefresh = false;
			}
		}
	}

	/**
	 * Builds the "listening to" line for an item. For example, title "Song", artist "A" and year
	 * "1999" give "Song (A, 1999)". If the URL is shared, a space and the URL are appended. An
	 * empty title falls back to the bare URL with no metadata, and a null item gives an empty
	 * string. A non-empty result is wrapped in listening_to.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String trackTitle = "";
		if (item != null) {
			trackTitle = item.getTitle();
			if (trackTitle == null || trackTitle.length() <= 0) {
				trackTitle = item.getUrl();
				if (trackTitle == null || trackTitle.length() <= 0) {
					trackTitle = "";
				} else {
					trackTitle = item.getUrl();
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					trackTitle += " (";
					if (hasArtist) {
						trackTitle += artist;
						if (hasAlbum) {
							trackTitle += ", ";
							trackTitle += album;
						}
						if (hasYear) {
							trackTitle += ", ";
							trackTitle += year;
						}
					} else if (hasAlbum) {
						trackTitle += album;
						if (hasYear) {
							trackTitle += ", ";
							trackTitle += year;
						}
					} else if (hasYear) {
						trackTitle += year;
					}
					trackTitle += ")";
				}
				if (item.isUrlShared()) {
					if (trackTitle.length() > 0) {
						trackTitle += " ";
					}
					trackTitle += item.getUrl();
				}
			}
		}
		return trackTitle.length() > 0 ? getString(R.string.listening_to, trackTitle) : "";
	}

	/**
	 * Asks the ringtone service to use the playlist item at position as a ringtone, notification
	 * or alarm sound, or shows a toast saying why it cannot. External storage must be mounted, the
	 * index valid and the item not a live stream, and a ringtone also needs isWifiOnly to return
	 * true. The outcome arrives later as a broadcast to the ringtone receiver.
	 */
	private void setAsSound(int position, int soundType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				// An out-of-range index becomes null and gives the could-not-get-item toast rather
				// than an exception.
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (item != null) {
					if (item.getType().isLiveStream()) {
						// getSoundTypeName throws for anything but the three RingtoneManager
						// types, so callers pass one of them.
						String typeName = getSoundTypeName(soundType);
						String msg = getString(R.string.unable_to_set_live_stream, typeName);
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					} else if (!isWifiOnly() && soundType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent startServiceIntent = new Intent(this, SetRingtoneService.class);
						startServiceIntent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_ITEM", item);
						startServiceIntent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
						startServiceIntent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(startServiceIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String typeName = getSoundTypeName(soundType);
			String msg = getString(R.string.unable_to_set_no_external_storage, typeName);
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	private void loadPlaylistFromFile(long maxAge) {
		// The playlist manager service loads the saved playlist; the result
		// arrives as a broadcast handled by the playlist receiver
		Intent serviceIntent = new Intent("com.mivorio.dev236164.app241598.Radio135438.PlaylistManager.action.LOAD", null, this, Radio135438_PlaylistManager.class);
		serviceIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135438_playlist.json");
		// maxAge is in milliseconds; the callers in this class pass 0 or one day, 86,400,000.
		serviceIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(serviceIntent);
	}

	/**
	 * Clears pendingTask and pendingItem before posting the result to the main thread, so a later
	 * state save no longer records a fetch in progress.
	 */
	void applyTrackInfo(AudioItem item, StreamInfo2 streamInfo) {
		pendingTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PlayTrackRunnableCopy(this, item, streamInfo));
		}
	}

	/**
	 * Fills the strings shown by dialog 2 from the item and, for real stream info, from that info.
	 * With a song title, title Radio and song Tune give Radio, two line separators, then Tune, and
	 * the shoutcast text lists status, listeners, peak, maximum and bitrate on separate lines.
	 * Artist, album and year are always blanked, so onPrepareDialog hides their rows. The item
	 * must not be null.
	 */
	void fillTrackInfo(AudioItem item, StreamInfo2 streamInfo) {
		// The comparison with empty() is by reference, so only that returned instance counts as no
		// info.
		if (streamInfo != null && streamInfo != StreamInfo2.empty()) {
			String newline = System.getProperty("line.separator");
			if (streamInfo.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + streamInfo.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(streamInfo.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(),
							streamInfo.getListenerSlots()))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()))
					.append(newline)
					.append(getString(R.string.metadata_bitrate, streamInfo.getBitrate())).toString();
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
	 * True only when the cache service is connected, the URL is non-empty and the cache file for
	 * that URL exists.
	 */
	boolean isCached(String url) {
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getCachePath(url)).exists();
	}

	// Hands the given playlist to the service, keeping the current track in
	// sync with what the service is playing
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.resetChangeTracking();
				// Content is compared with the activity's playlist field; the playlist receiver
				// assigns newPlaylist to that field before calling, so there the two are the same
				// list.
				if (!servicePlaylist.hasSameContent(playlist)) {
					// A different playlist returns without giving the service anything, so the
					// service keeps its own list.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is used only when it points at the item the service is
					// actually playing; otherwise the track is searched for, giving -1 when there
					// is no current item or no match.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						// Search the new playlist for the service's track,
						// first by item and then by its URL
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							trackIndex = newPlaylist.indexOf(currentTrack);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUrl(currentTrack.getUrl());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index of -1 or out of range leaves newPlaylist's current index as it was.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}

				// Set the playlist state
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service has no playlist yet; the new list is then handed over
			// without any index matching.
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	/**
	 * Applies shuffle or sequential mode to both the activity's and the service's playlist, stores
	 * it under PLAYLIST_MODE in the preferences file also used by setRepeatMode, and toasts
	 * message when it is non-empty.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		// If there's a current playlist set the mode there so it's available
		// for a playlist expansion
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		// Also set the mode for the playlist controlled by the service, which
		// may be a different instance
		Playlist serviceList = null;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}
		if (serviceList != null) {
			serviceList.setPlaylistMode(mode);
		}

		// Save the updated mode preference
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity", Activity.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes before returning, so the stored mode is current before the toast
				// appears.
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Applies a repeat mode to the service and the activity's playlist and stores it under
	 * REPEAT_MODE, the value the repeat indicator reads to pick the next mode.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity", Activity.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Shows exactly one of play and pause: pause only while isPlaying is true and the service is
	 * on this playlist, play otherwise. Buttons are looked up once and cached, and a missing
	 * button is skipped.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean playing = isPlaying && isPlayingThisPlaylist();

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

	/**
	 * False for null or for the URL stored in lastBadHtml; the dialog code passes item URLs here.
	 */
	boolean isNewTrackHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Makes position the current track, hands the playlist to the service and asks it to play that
	 * index. The item comes from the adapter, so the adapter must be set and position must be
	 * inside it; nothing starts while audioService is null.
	 */
	void playTrackAt(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		AudioItem mediaItem = (AudioItem) getListAdapter().getItem(position);
		if (mediaItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();

				audioService.setAutoResume(false);
				// The action and class come from the bound service object, so the intent targets
				// that service.
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

				// Save the playlist position so the service can use it
				intent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX", position);

				startService(intent);

				// Makes updateNowPlaying() refresh the title
				trackTitleView = null;

				// When not yet connected the same intent is used to bind, and bindRequested stops
				// onStart from binding a second time.
				if (!connected) {
					// Need to bind to the service
					bindRequested = true;

					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	/**
	 * One Toast is reused, so a new message replaces the text of the shown one; null or empty
	 * messages are ignored.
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
	 * Maps a RingtoneManager type to its display name and throws IllegalArgumentException for any
	 * other value.
	 */
	private String getSoundTypeName(int soundType) {
		String result = null;
		switch (soundType) {
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return result;
	}

	/**
	 * Looks the time view up once and caches it; does nothing if the layout lacks it.
	 */
	void setTimeText(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * statusText is set before the view is touched, so the saved and restored status holds the
	 * requested text even when the view is missing.
	 */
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
	 * Stops the timer and makes the time view visible, whatever state the blinking left it in;
	 * skipped while the time view has not been looked up.
	 */
	void stopTimeBlink() {
		if (downloadHelper != null && timeCurrentView != null) {
			downloadHelper.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlink() {
		if (downloadHelper != null) {
			downloadHelper.start();
		}
	}

	/**
	 * Puts the seek bar and time back to zero, looking the seek bar up again after onStop cleared
	 * it.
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

	// Playlist updating

	final void expandPlaylist() {
		// Builds a playlist for the resource path without adding tracks, publishes it as the
		// manager's current playlist, and asks the manager service to fill it from the four track
		// resource arrays and save it to the JSON file. The PLAYLIST_EXPANDED or ERROR broadcast
		// later hides the progress started here.
		Intent expansionIntent = new Intent("com.mivorio.dev236164.app241598.Radio135438.PlaylistManager.action.EXPAND", null, getApplicationContext(),
				Radio135438_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		// A freshly built list always starts with repeat OFF and the mode from getPlaylistMode.
		Playlist newPlaylist = expander.setPath("Radio135438/radio_playlist_241598_236164_135438").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (newPlaylist != null) {
			Radio135438_PlaylistManager.setCurrentPlaylist(newPlaylist);
			expansionIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILES_RES_ID", R.array.Radio135438_track_files);
			expansionIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio135438_track_titles);
			expansionIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio135438_track_descriptions);
			expansionIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio135438_track_types);
			expansionIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135438_playlist.json");
			expansionIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expansionIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			// An error, so update the list which is not going to happen elsewhere
			updateListView(getListView());
		}
	}

	/**
	 * Prefers the activity's playlist mode, then the service's, and falls back to SEQUENTIAL when
	 * neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			// Check the activity's playlist in case there is a more recently
			// set playlist mode and the service hasn't updated it yet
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
	 * Stores the first visible row and its pixel offset for updateListView, plus the player state
	 * and current index, in this activity's private preferences. For example, with row 3 at the
	 * top and 12 pixels of it scrolled off, listIndex is 3 and listTop is -12.
	 */
	private void saveListPosition() {
		int idx = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null ? 0 : v.getTop());
		SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", idx);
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
	 * False whenever the service or the playlist is missing.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Returns true when no TelephonyManager is available or its phone type is anything but
	 * PHONE_TYPE_NONE, and false only for PHONE_TYPE_NONE.
	 */
	private boolean isWifiOnly() {
		boolean wifiOnly = true;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			int type = telephonyManager.getPhoneType();
			wifiOnly = type != TelephonyManager.PHONE_TYPE_NONE;
		}
		return wifiOnly;
	}

	/**
	 * Builds a plain-text share intent whose message comes from the service's current track, else
	 * from the activity's current item, else from the app title. From the service, the now-playing
	 * text is used unless it is empty or the no_track text, and a shared URL is appended after a
	 * space.
	 */
	private Intent createShareIntent() {
		String message = "";
		if (audioService != null && audioService.hasTrack()) {
			// If we have a track, include its title in the
			// message
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isUrlShared()) {
				if (message.length() > 0) {
					message += " ";
				}
				message += item.getUrl();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			message = buildNowPlayingText(playlist.getCurrentItem());
		}

		// The app title fallback means the shared message is never empty.
		if (message.length() == 0) {
			message = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}

		// Build a share Intent
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, message);
		return sendIntent;
	}

	/**
	 * With the refresh item present the spinner shows at once; otherwise refreshing records the
	 * request for onCreateOptionsMenu to replay.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshing = false;
		} else {
			refreshing = true;
		}
	}

	/**
	 * Clears both the spinner and any deferred request.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshing = false;
	}

	/**
	 * Refreshes the title, time and buttons from the service, but only for this playlist. The
	 * title is set only while the title view has not been looked up, which is why playTrackAt and
	 * onStop clear that view. While playing, the position updater is posted to run one second
	 * later.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int pos = audioService.getPosition();
				// A position of -1 is shown as 0:00.
				if (pos != -1) {
					setTimeText(TimeFormatter.format(pos));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(positionUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}

			// Update the play/pause button
			updatePlayPauseButtons(audioService.isPlaying());

		}
	}

	/**
	 * Publishes the activity's playlist through the manager's static current playlist and asks the
	 * service to save it to the JSON file; the result arrives as PLAYLIST_SAVED.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev236164.app241598.Radio135438.PlaylistManager.action.SAVE", null, this, Radio135438_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135438_playlist.json");
		// Set before startService so the service finds the list when it handles the save.
		Radio135438_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// The lifecycle helper runs before the default handling, which may finish the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the control buttons and the shuffle and repeat indicators. Playback buttons send
	 * actions to the service as intents, and with no bound service they do nothing.
	 */
	@Override
	public void onClick(View src) {
		if (src != null) {
			switch (src.getId()) {
			case R.id.play:
				// Play button
				if (audioService != null) {
					// The activity's list replaces the service's before playing, so play targets
					// this list at its current index, or index 0 with no list.
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int itemIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX", itemIndex);
					intent.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
				break;
			case R.id.pause:
				// Pause button
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
				break;
			case R.id.stop:
				// Stop button
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				break;
			case R.id.prev:
				// Previous button
				if (isPlayingThisPlaylist()) {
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
			case R.id.next:
				// Next button
				if (isPlayingThisPlaylist()) {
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
			case R.id.indicator_shuffle_box:
				// Sequential becomes shuffle, and any other mode becomes sequential.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat_box:
				SharedPreferences repeatPrefs = getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity", Activity.MODE_PRIVATE);
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from the stored
				// preference rather than the service; an unknown stored name makes valueOf throw.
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
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Dispatches a context menu choice by group id, with the item id holding the row position.
	 * Groups 1 to 4 set sounds or share, 6 fetches track info, 11 to 13 and 19 manage downloads,
	 * 14 and 15 play, and 16 to 18 pause, stop or reset the current track; other groups go to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;

		int index = item.getItemId();
		// An item id of -1 skips every case and goes straight to the superclass.
		if (index != -1) {
			// Item ids are row positions, so the offset turns them into playlist indices.
			index += listOffset;

			int groupId = item.getGroupId();

			handled = true;
			switch (groupId) {
			case 1:
				if (ringtoneAllowed) {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationAllowed) {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmAllowed) {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareAllowed) {
					Intent sendIntent = null;
					if (playlist != null) {
						AudioItem audioFile = playlist.getItem(index);
						if (audioFile != null) {
							// The text is built like the now-playing line and falls back to the
							// app title when that gives nothing.
							String message = buildNowPlayingText(audioFile);

							if (message.length() == 0) {
								message = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
							}

							// Share the selected item
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, message);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;
			case 6:
				// Track info
				if (playlist != null) {
					AudioItem mediaItem = playlist.getItem(index);
					if (mediaItem != null) {
						if (mediaItem.getType().isLiveStream()) {
						}
						pendingItem = mediaItem;
						// The fetch itself starts in onPrepareDialog for this dialog, using
						// pendingItem.
						showDialog(FETCH_STREAM_DATA_DIALOG);
					}
				}
				break;
			case 11:
				// Download and play
				if (playlist != null) {
					AudioItem mediaItem = playlist.getItem(index);
					// Live streams and items that cannot be downloaded are ignored without a
					// message.
					if (mediaItem != null && mediaItem.isDownloadable() && !mediaItem.getType().isLiveStream()) {
						// A connected cache service is called directly; otherwise the request goes
						// to it as an intent.
						if (audioCacheService != null) {
							audioCacheService.startDownload(mediaItem.getUrl(), false, true);
						} else {
							// Pass the request to the cache service
							Intent serviceIntent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", mediaItem.getUrl());
							serviceIntent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", true);
							startService(serviceIntent);
						}
					}
				}
				break;
			case 12:
				// Download without playing
				if (playlist != null) {
					AudioItem mediaItem = playlist.getItem(index);
					if (mediaItem != null && mediaItem.isDownloadable() && !mediaItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(mediaItem.getUrl(), false, false);
						} else {
							// Pass the request to the cache service
							Intent serviceIntent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", mediaItem.getUrl());
							serviceIntent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", false);
							startService(serviceIntent);
						}
					}
				}
				break;
			case 13:
				// Stop download
				if (playlist != null && audioCacheService != null) {
					AudioItem mediaItem = playlist.getItem(index);
					if (mediaItem != null) {
						audioCacheService.cancelDownload(mediaItem.getUrl());
					}
				}
				break;
			case 14:
				playTrackAt(index);
				break;
			case 15:
				playTrackAt(index);
				break;
			case 16:
				// Pause
				if (audioService != null && playlist != null) {
					// Check if the current player is playing this track
					boolean isCurrentlyPlaying = isPlayingThisPlaylist();
					// Acts only when the service is on this playlist and index is its current
					// track, so choosing another row does nothing.
					if (isCurrentlyPlaying && playlist.isCurrentIndex(index)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				// Stop
				if (audioService != null && playlist != null) {
					// Check if the current player is playing this track
					boolean isCurrentlyPlaying = isPlayingThisPlaylist();
					if (isCurrentlyPlaying && playlist.isCurrentIndex(index)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					// Check if the current player is playing this track
					boolean isCurrentlyPlaying = isPlayingThisPlaylist();
					boolean isItsItem = isCurrentlyPlaying && playlist.isCurrentIndex(index);
					// For the current track the service's position is reset too; for any other row
					// only the cache's stored position is set to 0.
					if (isItsItem) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getItemUri(index), 0);
						}
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else if (audioCacheService != null) {
						audioCacheService.setPosition(playlist.getItemUri(index), 0);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				// Delete download
				if (playlist != null) {
					AudioItem mediaItem = playlist.getItem(index);
					if (mediaItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCache(mediaItem.getUrl());
						} else {
							// Pass the request to the cache service
							Intent serviceIntent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", mediaItem.getUrl());
							startService(serviceIntent);
						}
					}
				}
				break;
			default:
				handled = false;
				break;
			}
		}
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub playerControls = (ViewStub) findViewById(R.id.music_controls);
		if (playerControls != null) {
			// The stub is filled with the radio controls layout; if inflation yields nothing the
			// stub is hidden.
			playerControls.setLayoutResource(R.layout.radio_controls);
			playerControls.setInflatedId(-1);
			View rootView = playerControls.inflate();
			if (rootView == null) {
				playerControls.setVisibility(View.GONE);
			} else {
				TextView view = (TextView) rootView.findViewById(R.id.track_title);
				if (view != null) {
					try {
						view.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Ignore so the previous XML value is kept
					}
				}
			}
		}

		// The buttons are looked up once, and onClick handles their clicks.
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

		// Get the selected background theme
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setUp(actionBar, false, themeHelper.getSetting(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.setScaledBitmap(backgroundImage, getResources(), R.drawable.radio135438_background_image);
		}

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}

		boolean showingTrackInfoSaved = false;
		// Restores the track info data, the pending fetch, the status title and the refresh flags
		// written by onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = showingTrackInfoSaved = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastBadHtml;
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch that was running counts as showing track info for the load below.
			if (pendingItem != null) {
				showingTrackInfoSaved = true;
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

			refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsRefresh = false;
		// While the manager is already loading or expanding, its broadcast will bring the list, so
		// no new request is made here.
		if (!Radio135438_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio135438_track_types, R.array.Radio135438_track_files);
			// Otherwise the saved list may be at most one day old: 24 * 60 * 60 * 1000 =
			// 86,400,000 milliseconds.
			if (playlistExpandable) {
				// The playlist can be expanded, so offer the refresh action
				// and read the saved playlist
				needRefreshAction = true;

				// While track info is shown, accept the saved list regardless
				// of its age
				loadPlaylistFromFile(showingTrackInfo || showingTrackInfoSaved ? 0L : 24L * 60L * 60L * 1000L);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				// A non-expandable list is built at once from the four track resource arrays.
				playlist = expander.setPath("Radio135438/radio_playlist_241598_236164_135438").addTracks(this, R.array.Radio135438_track_files, R.array.Radio135438_track_titles,
						R.array.Radio135438_track_descriptions, R.array.Radio135438_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

				// Since the list is not loaded asynchronously, need to
				// update it right away
				updateListView(listView);
			}
		} else {
			// On recreation these flags were restored from the bundle, so they are only computed
			// on a fresh start.
			if (savedInstanceState == null) {
				// Check if the playlist can be expanded
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio135438_track_types, R.array.Radio135438_track_files);
				needRefreshAction = playlistExpandable;
			}

			// If there's an expansion task already running, show the
			// refresh progress
			if (Radio135438_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Let the volume keys adjust the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		AppInitializer.init(this);

		// Save the orientation
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Builds the menu only for a valid playlist row. Each entry uses the row position as item id
	 * and a group id that onContextItemSelected maps to an action: 6 track info, 1 ringtone, 2
	 * notification, 3 alarm and 4 share. Track info needs a non-null item, and the ringtone entry
	 * also needs isWifiOnly to return true.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int index = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem mediaItem = playlist.getItem(index);

			if (mediaItem != null) {
				menu.setHeaderTitle(mediaItem.getTitle());

				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneAllowed && isWifiOnly()) {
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
	 * Creates dialogs by id: 0 comes from DialogFactory, 2 is the track info dialog and
	 * FETCH_STREAM_DATA_DIALOG is an indeterminate progress dialog; other ids go to the
	 * superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2:
			// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
			// text and scroll views.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new TrackInfoDismissListener(this))
					.setOnCancelListener(new TrackInfoCancelListener(this)).create();
			break;
		case FETCH_STREAM_DATA_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TaskCancelDialogListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Inflates the radio menu and then the default menu, dropping share and refresh when they are
	 * off. A refresh requested before the menu existed is shown now through refreshing.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					provider.a("share_history.xml");
					provider.a(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshing) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running track info fetch, stops the blink timer and releases the background
	 * image's drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		AudioService temp = audioService;

		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		pendingItem = null;
		downloadHelper.stop();

		// With the reference gone, later calls treat the service as absent.
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * A click plays the row's track; negative indices are ignored.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrackAt(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Handles stop, refresh, share, shuffle, repeat and current-track items; anything still
	 * unhandled goes to the action bar helper and then the superclass. The shuffle items leave
	 * handled false, so they also pass on.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled = false;
		switch (menuItem.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first so updateListView can restore it when the
			// expanded list arrives.
			saveListPosition();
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
				AudioService temp = audioService;
			}
			handled = true;
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		}
		if (!handled) {
			if (!ActionBarHelper.handleOptionsItem(this, menuItem)) {
				handled = super.onOptionsItemSelected(menuItem);
			} else {
				// Handled by the action bar helper
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * Saves the list position whenever the activity leaves the foreground and clears
	 * retainingConfig, which onRetainNonConfigurationInstance sets.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * For dialog 2 it fills the track info view from the stored strings, showing each section's
	 * heading, line and text only when its string is non-empty. For the fetch dialog it starts the
	 * lookup for pendingItem: stream info for live streams, tags from an asset file descriptor for
	 * assets, and a fetch of the URL otherwise, with results returned through the listener
	 * objects.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog d) {
		super.onPrepareDialog(id, d);
		if (id == 2) {
			// Filled only while showingTrackInfo is set and onCreateDialog has inflated the view.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						// An empty title still shows a placeholder, while the other sections are
						// hidden when empty.
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted to the scroll view's queue so it runs after the new text is
							// laid out.
							scrollView.post(new ScrollToOffsetRunnable(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == FETCH_STREAM_DATA_DIALOG) {
			final AudioItem pendingItemTemp = pendingItem;
			if (pendingItemTemp != null) {
				if (pendingItemTemp.getType().isLiveStream()) {
					// A URL stored as bad skips the lookup and goes straight to the result with
					// empty stream info.
					if (isNewTrackHtml(pendingItemTemp.getUrl())) {
						pendingItem = pendingItemTemp;

						PlaybackErrorListener listener = new PlaybackErrorListener(this, pendingItemTemp);
						StreamInfoTask task = new StreamInfoTask(listener);
						pendingTask = task;
						task.execute(pendingItemTemp.getUrl());
					} else {
						applyTrackInfo(pendingItemTemp, StreamInfo2.empty());
					}
				} else {

					pendingItem = pendingItemTemp;
					TrackInfoReceived listener = new TrackInfoReceived(this, pendingItemTemp);
					// Asset files are read for Id3 tags through a file descriptor. Without a
					// playlist the URL is used alone.
					if (pendingItemTemp.isAsset()) {
						// Get the Id3 tags from the file
						MetadataTask task = new MetadataTask(listener);
						pendingTask = task;
						try {
							String fileName = pendingItemTemp.getUrl();
							String audioFolder = playlist != null ? playlist.getAudioFolder() : null;
							// An asset path is prefixed with the playlist's audio folder when one
							// is set: folder music and file a.mp3 open music/a.mp3.
							if (audioFolder != null && !"".equals(audioFolder)) {
								fileName = audioFolder + "/" + fileName;
							}
							task.execute(getAssets().openFd(fileName));
						} catch (IOException e) {
							// When the asset cannot be opened the pending state is cleared and the
							// item goes to a runnable on the main thread instead.
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoRunnable(this, pendingItemTemp));
							}
						}
					} else {
						// Fetch the mp3 info
						StreamFetchTask task = new StreamFetchTask(listener);
						pendingTask = task;
						task.execute(pendingItemTemp.getUrl());
					}
				}
			} else {
				// With no pending item an error runnable is posted on the handler.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable4(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * When the list is expandable, follows the manager's saved status: an EXPANDED list is
	 * expanded again, and a SAVED list is reloaded if it is at most one day old.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus status = Radio135438_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				// The saved list was expanded, so expand this activity's list
				// as well
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistFromFile(24 * 60 * 60 * 1000);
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

	/**
	 * Marks that a configuration change is retaining state; onPause clears the flag again.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves list state, the track info fields, the refresh flags and the status title under the
	 * keys onCreate reads back. The scroll offset is read from the live view only while the dialog
	 * is shown.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeping it in the field too lets onResume apply it if the activity resumes without being
		// recreated.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
		outState.putBoolean("StartProgressWhenActionReady", refreshing);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds to the audio service unless a bind is active or pending, registers each of the three
	 * receivers not yet registered, and refreshes the now-playing display. onStop removes the
	 * binding and the receivers again.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getDefaultPlayMode(this);

		if (!connected && !bindRequested) {
			bindRequested = true;
			// BIND_AUTO_CREATE creates the service if needed; the result arrives in
			// audioConnection.
			Intent intent = new Intent("com.mivorio.dev236164.app241598.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// AudioService status updates
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236164.app241598.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio135438$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio135438$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236164.app241598.Radio135438.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev236164.app241598.Radio135438.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev236164.app241598.Radio135438.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev236164.app241598.Radio135438.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev236164.app241598.Radio135438.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio135438$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		updateNowPlaying();
	}

	/**
	 * Saves an expandable list unless the manager is already saving or expanding, cancels the
	 * cache task, unbinds and unregisters what onStart set up, and clears cached views so they are
	 * looked up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio135438_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
		// Unbinds after a completed or still pending connection. Both flags are reset, so the next
		// onStart binds again.
		if (connected || bindRequested) {
			unbindService(audioConnection);
			connected = false;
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
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Clearing trackTitleView makes the next updateNowPlaying set the title again.
		trackTitleView = null;
		seekBar = null;

		// Also clears any deferred refresh request.
		hideRefreshProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService temp = audioService;
	}

}
