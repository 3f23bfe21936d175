/*
 * Shows a radio playlist as a list screen with play, pause and stop controls, a track title and a
 * time display, and drives playback through a bound AudioService. When the track resources
 * describe an expandable playlist, Radio135429_PlaylistManager loads or expands it and its results
 * arrive through PlaylistManagerReceiver broadcasts; otherwise the playlist is built straight from
 * the resource arrays. onStart binds the service and registers three receivers; onStop saves the
 * playlist, unbinds, unregisters the receivers and clears cached views so they are looked up
 * again. User actions reach the service as start-service intents carrying its play, pause, stop,
 * next and previous actions, while shuffle and repeat choices are stored in shared preferences.
 * Track details for the info dialog are fetched by background tasks, held in the trackInfo fields
 * and carried through recreation in the saved instance state.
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

public class Radio135429 extends SherlockListActivity implements View.OnClickListener {
	private static boolean firstLaunch = true;
	private static ActionBarHelper2 layoutHelper = new ActionBarHelper2();
	private Radio135429$PlaylistManagerReceiver playlistManagerReceiver;
	private CheckCacheAsyncTask checkCacheTask;
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog; onSaveInstanceState saves it only while the dialog
	 * shows, and onCreate restores it with 0 as the default.
	 */
	int trackInfoScrollY;
	/**
	 * Texts of the track info dialog (id 2); onPrepareDialog hides a section whose text is null or
	 * empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose details the progress dialog (id 3) is fetching. If it is non-null after
	 * recreation, onCreate requests the playlist with a max age of 0 instead of one day.
	 */
	AudioItem gettingTrackInfoItem;
	/**
	 * Background fetch for the track info dialog; postTrackInfo clears it, and onDestroy cancels
	 * it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Value that isNewHtml compares a live item's URI against; it is saved and restored across
	 * recreation.
	 */
	volatile String lastBad7Html;
	/**
	 * Whether the track resources need expanding by the manager; it decides between loading and
	 * building in onCreate, the save in onStop and the reload in onRestart.
	 */
	private boolean playlistIsExpandable;
	/**
	 * When set, updateListAdapter may start track 0 and then clears the flag; onCreate sets it
	 * false.
	 */
	boolean playOnLoad;
	private boolean retainingInstance;
	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	/**
	 * Refresh menu item, or null before the options menu is built or when the menu drops it.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made while refreshMenuItem was null, so that onCreateOptionsMenu
	 * can show the spinner later.
	 */
	private boolean startProgressWhenActionReady;
	/**
	 * Keeps the refresh item in the options menu; set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to list positions to get playlist indexes; this class leaves it at 0.
	 */
	private int positionOffset;
	Playlist playlist;
	ItemLoadTask itemLoadTask;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	String statusText;
	AudioService audioService;
	private Radio135429$AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	private Radio135429$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * -1 means the theme is not resolved yet; onCreate fills it in.
	 */
	int themeIndex = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	boolean serviceBound = false;
	/**
	 * Set before bindService so that onStart does not bind a second time while a bind is pending;
	 * onStop clears it.
	 */
	private boolean bindingService = false;
	/**
	 * Feature switches read by the context and options menus. With these values the context menu
	 * offers share but not the ringtone, notification or alarm entries, and the options menu drops
	 * its share item.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionProviderEnabled = false;
	boolean autoPlay = false;
	/**
	 * Created on the thread that creates the activity; fetch results and errors are posted through
	 * it.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	private ServiceConnection audioServiceConnection = new PlaylistServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection2(this);
	/**
	 * Started while playback is paused and stopped on the other states.
	 */
	ProgressTimer progressTicker = new ProgressTimer(new BlinkRunnable2(this));
	/**
	 * Posted 1000 ms ahead by updateNowPlaying while the service is playing.
	 */
	java.lang.Runnable progressUpdater = new ProgressUpdateRunnable2(this);
	
	/**
	 * Builds the share text for an item. A titled item gives its title with album, artist and year
	 * in parentheses, and the URI is appended after a space when isUriShown. An untitled item
	 * gives its URI alone. The result is wrapped in the listening_to string.
	 */
	private String buildTrackLabel(AudioItem item) {
		java.lang.String title = "";

		if (item != null) {
			title = item.getTitle();
			if (title == null || title.length() <= 0) {
				title = item.getUri();
				if (title == null || title.length() <= 0) {
					title = "";
				} else {
					title = item.getUri();
				}
			} else {
				java.lang.String album = item.getAlbum();
				java.lang.String artist = item.getArtist();
				java.lang.String year = item.getYear();
				boolean hasAlbum = (album == null || album.length() <= 0) ? false : true;
				boolean hasArtist = (artist == null || artist.length() <= 0) ? false : true;
				boolean hasYear = (year == null || year.length() <= 0) ? false : true;
				// Only the fields that are present go into the parentheses; for example title
				// "Song", no album, artist "X" and year "1999" give "Song (X, 1999)".
				if (hasAlbum || hasArtist || hasYear) {
					java.lang.String info = title + " (";
					if (hasAlbum) {
						info = info + album;
						if (hasArtist) {
							info = info + ", " + artist;
						}
						if (hasYear) {
							info = info + ", " + year;
						}
					} else if (hasArtist) {
						info = info + artist;
						if (hasYear) {
							info = info + ", " + year;
						}
					} else if (hasYear) {
						info = info + year;
					}
					title = info + ")";
				}
				// The URI is appended after the parenthesised info, with a space only if text is
				// already there.
				if (item.isUriShown()) {
					java.lang.String shoutcastTitle = item.getUri();
					if (title.length() > 0) {
						title = title + " ";
					}
					title = title + shoutcastTitle;
				}
			}
		}
		// A null item, or one with neither title nor URI, yields "".
		return title.length() > 0 ? getString(R.string.listening_to, title) : "";
	}
	
	/**
	 * Starts SetRingtoneService to set the track at trackIndex as the given RingtoneManager type.
	 * Otherwise it shows a toast naming the reason: external storage is not mounted, there is no
	 * playlist, the index is invalid, the track is a live stream, or a ringtone is requested on a
	 * device without telephony. typeLabel throws for types other than 1, 2 and 4, so ringtoneType
	 * must be one of those.
	 */
	private void setAsSound(int trackIndex, int ringtoneType) {
		java.lang.String externalStorageState = Environment.getExternalStorageState();
		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		if ("mounted".equals(externalStorageState)) {
			if (playlist != null) {
				AudioItem audioItem;
				if (playlist.isValidIndex(trackIndex)) {
					audioItem = playlist.getItem(trackIndex);
				} else {
					audioItem = null;
				}
				if (audioItem != null) {
					boolean isLiveStream = audioItem.getTrackType().isLiveStream();
					if (isLiveStream) {
						// Toast duration 1 is Toast.LENGTH_LONG.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeLabel(ringtoneType)), 1).show();
					} else if (!isPhoneCapable() && ringtoneType == 1) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
					} else {
						Intent setRingtoneService = new Intent(this, SetRingtoneService.class);
						setRingtoneService.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_ITEM", audioItem);
						setRingtoneService.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
						setRingtoneService.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(setRingtoneService);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, 1).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeLabel(ringtoneType)), 1).show();
		}
	}
	
	/**
	 * Asks Radio135429_PlaylistManager to load the playlist stored as Radio135429_playlist.json,
	 * passing maxAgeMillis through. The receiver's PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
	 * branches handle the outcome. onCreate and onRestart pass one day, 86400000 ms, and onCreate
	 * passes 0 while track info is shown or being fetched.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent playlistManagerService = new Intent("com.mivorio.dev236164.app241598.Radio135429.PlaylistManager.action.LOAD", null, this, Radio135429_PlaylistManager.class);
		playlistManagerService.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135429_playlist.json");
		playlistManagerService.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(playlistManagerService);
	}
	
	/**
	 * Creates the PlaylistAdapter on first use and afterwards only swaps its playlist, then
	 * restores the scroll position that savePlaybackPosition stored. It does nothing for a null
	 * list view.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio135429));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				// Both default to 0, which selects the first row at the top.
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Track 0 starts only if the service is stopped, or paused on another playlist;
			// playOnLoad is cleared whether or not playback started.
			if (playOnLoad && playlist != null && audioService != null) {
				boolean isCurrent = playlist.hasSameSource(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isCurrent)) {
					playTrack(0);
				}
				playOnLoad = false;
			}
		}
	}
	
	/**
	 * Receives fetched stream info, clears the fetch state and posts a ShowStreamRunnable, so the
	 * result is handled on the handler's thread.
	 */
	void postTrackInfo(AudioItem audioItem, StreamInfo2 streamInfo) {
		trackInfoTask = null;
		gettingTrackInfoItem = null;
		if (handler != null) {
			handler.post(new ShowStreamRunnable(this, audioItem, streamInfo));
		}
	}

	/**
	 * Fills the track info fields from an item and optional stream info; audioItem must be
	 * non-null. Artist, album and year are always set to "", so onPrepareDialog hides those
	 * sections.
	 */
	void showStreamInfo(AudioItem audioItem, StreamInfo2 streamInfo) {
		// The != test compares references with StreamInfo2.empty().
		if (streamInfo != null && streamInfo != StreamInfo2.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// A song title goes below the item title after a blank line, for example "Station", an
			// empty line, then "Song".
			if (streamInfo.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(streamInfo.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(streamInfo.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.getBitrate())))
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
	 * True only when the cache service is connected, the URI is non-empty and the cache file for
	 * that URI exists on disk.
	 */
	boolean isTrackCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCacheFilePath(uri)).exists();
	}

	// Hands the freshly loaded playlist to the service, keeping the track it is playing selected.
	void syncServicePlaylist(Playlist newPlaylist) {
		// Does nothing without a connected service or a new playlist.
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.isDebugEnabled();
				// When the service holds a playlist that differs from the activity's, that
				// playlist must share newPlaylist's source; otherwise the method returns and the
				// service keeps its own playlist.
				if (!oldPlaylist.isEqualTo(playlist)) {
					if (!oldPlaylist.hasSameSource(newPlaylist)) {
						return;
					}
					// The old current index is kept only if it still points at the item the
					// service is playing. Otherwise the playing item is searched in the new list,
					// first by equality and then by URI; for example, an item at old index 3 that
					// now sits at 5 moves the index to 5, and an item in neither list leaves -1.
					int trackIndex = oldPlaylist.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.isSameTrack(oldPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							trackIndex = newPlaylist.indexOf(currentTrack);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index that is not found leaves newPlaylist's own current index unchanged.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Carries the service's playback state over so that the new list shows the same
				// state.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// A service that held no playlist receives newPlaylist without any index matching.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * Applies the order to both the activity's and the service's playlist, commits its name under
	 * PLAYLIST_MODE in the AudioActivity preferences, and shows the message only if it is
	 * non-empty.
	 */
	private void setPlayOrder(PlaylistMode playOrder, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(playOrder);
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playOrder);
		}
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Applies the mode to the service and the playlist and commits its name under REPEAT_MODE, the
	 * key onClick reads to cycle the repeat modes.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Pause is shown and play hidden only when playing is true and the service is on this
	 * playlist; every other case shows play and hides pause. A button that is still null is looked
	 * up first, and a missing one is skipped.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean visibleInList = playing && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (visibleInList) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (visibleInList) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * False for null or for the value already in lastBad7Html; onPrepareDialog then skips the live
	 * stream fetch and posts empty info.
	 */
	boolean isNewHtml(String html) {
		return html != null && !html.equals(lastBad7Html);
	}
	
	/**
	 * Makes trackIndex current, hands the playlist to the service and starts it with the play
	 * action and TRACK_INDEX. The item is read from the list adapter before any null check, so an
	 * adapter must already be set.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// Clears the service's auto-pause mark because the user asked for playback.
			audioService.setAutoPaused(false);
			Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			startIntent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX", trackIndex);
			startService(startIntent);
			// Clearing the view makes updateNowPlaying set the title again from the service.
			trackTitleView = null;
			// Without a connection the service is bound here; with one, the display refreshes at
			// once.
			if (!serviceBound) {
				bindingService = true;
				bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}
	
	/**
	 * One Toast is reused, so a new message replaces the text of the same toast; duration 0 is
	 * Toast.LENGTH_SHORT.
	 */
	private void showToast(String toastMessage) {
		if (toastMessage != null && toastMessage.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", 0);
			}
			if (toast != null) {
				toast.setText(toastMessage);
				toast.show();
			}
		}
	}
	
	/**
	 * Maps RingtoneManager types 1, 2 and 4 (TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM) to
	 * their labels; any other value throws IllegalArgumentException.
	 */
	private String typeLabel(int ringtoneType) {
		java.lang.String label;
		switch (ringtoneType) {
			case 1:
				label = getString(R.string.ringtone);
				break;
			case 2:
				label = getString(R.string.notification_sound);
				break;
			case 4:
				label = getString(R.string.alarm_sound);
				break;
			default:
				throw new java.lang.IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return label;
	}
	
	void setTimeText(String timeText) {
		// The view is looked up when not cached, and the call is a no-op if the layout lacks it.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}
	
	final void setTrackTitle(String title) {
		// statusText is stored even without a title view, because the receivers compare against it
		// and it is saved with the instance state.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Builds the playlist with the expander, without setResources, publishes it as the manager's
	 * current playlist and sends EXPAND with the track resource arrays, the file name and
	 * SAVE_AFTER_EXPANDING. The refresh spinner then shows until a PLAYLIST_EXPANDED or
	 * ERROR_EXPANDING broadcast hides it. If the expander returns null, a toast is shown and the
	 * list is refreshed with the current playlist.
	 */
	final void expandPlaylist() {
		Intent pm2 = new Intent("com.mivorio.dev236164.app241598.Radio135429.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio135429_PlaylistManager.class);
		PlaylistExpander playlistExpander = new PlaylistExpander(this);
		Playlist expandedPlaylist = playlistExpander.setName("Radio135429/radio_playlist_241598_236164_135429")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlayOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (expandedPlaylist != null) {
			Radio135429_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			pm2.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILES_RES_ID", R.array.Radio135429_track_files);
			pm2.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio135429_track_titles);
			pm2.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio135429_track_descriptions);
			pm2.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio135429_track_types);
			pm2.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135429_playlist.json");
			pm2.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(pm2);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
			ListView listView = getListView();
			updateListAdapter(listView);
		}
	}
	
	final PlaylistMode getPlayOrder() {
		// The configured play order; the fallbacks only apply when none is configured.
		PlaylistMode playOrder = null;
		if (playOrder == null) {
			// The activity's playlist wins over the service's mode, and SEQUENTIAL is used when
			// neither exists.
			if (playlist != null) {
				playOrder = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playOrder = audioService.getPlaylistMode();
			} else {
				playOrder = PlaylistMode.SEQUENTIAL;
			}
		}
		return playOrder;
	}
	
	/**
	 * Stores the first visible row and its top offset under listIndex and listTop for
	 * updateListAdapter, plus the playlist's state name and current index. If row 5 is first and
	 * scrolled 12 px up, listIndex 5 and listTop -12 are saved; with no rows the top is 0.
	 */
	private void savePlaybackPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top;
		if (v == null) {
			top = 0;
		} else {
			top = v.getTop();
		}
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * Checked by the receivers and the controls: true when the service is connected and its
	 * playlist has the same source as the activity's.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.hasSameSource(audioService.getPlaylist());
	}
	
	private boolean isPhoneCapable() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as capable; only PHONE_TYPE_NONE gives false.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Builds a plain-text ACTION_SEND intent. While the service is active the text comes from its
	 * now-playing text, ignoring no_track, plus the item URI when isUriShown. Otherwise it comes
	 * from the activity's current item through buildTrackLabel. If both give nothing, the action
	 * bar title for the theme is used.
	 */
	private Intent createShareIntent() {
		String trackLabel = "";
		if (audioService != null && audioService.isActive()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				trackLabel = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.isUriShown()) {
				String shoutcastTitle = audioItem.getUri();
				// When the now-playing text is missing, the URI alone becomes the label and the
				// title fallback below is skipped.
				if (trackLabel.length() > 0) {
					trackLabel = trackLabel + " ";
				}
				trackLabel = trackLabel + shoutcastTitle;
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			trackLabel = buildTrackLabel(playlist.getCurrentItem());
		}
		if (trackLabel.length() == 0) {
			String podcastTitle = ActionBarHelper.getTitle(this, themeIndex);
			trackLabel = getString(R.string.listening_to, podcastTitle);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackLabel);
		return intent;
	}
	
	/**
	 * Replaces the refresh item with an indeterminate progress view. Before the options menu
	 * exists, the request is remembered and onCreateOptionsMenu replays it.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenActionReady = false;
		} else {
			startProgressWhenActionReady = true;
		}
	}
	
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Also drops a deferred request, so a hide that comes before the menu is built wins.
		startProgressWhenActionReady = false;
	}

	/**
	 * Refreshes title, time and buttons only when the service is on this playlist. The title is
	 * set only while trackTitleView is null, that is, after playTrack or onStop cleared it. A
	 * position of -1 shows "0:00".
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
			boolean playing = audioService.isActive();
			if (playing) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int currentPosition = audioService.getPosition();
				if (currentPosition != -1) {
					setTimeText(TimeFormatter.format(currentPosition));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (currentTimeView != null) {
						// Posted on the time view, so nothing is scheduled when that view is
						// missing.
						currentTimeView.postDelayed(progressUpdater, 1000L);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	/**
	 * Publishes the activity's playlist as the manager's current playlist before starting SAVE,
	 * because the intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent playlistManagerService = new Intent("com.mivorio.dev236164.app241598.Radio135429.PlaylistManager.action.SAVE", null, this, Radio135429_PlaylistManager.class);
		playlistManagerService.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135429_playlist.json");
		Radio135429_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistManagerService);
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
	 * Routes the control buttons and the shuffle and repeat indicators; a null view is ignored.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play hands the playlist to the service and starts from its current index, or
					// from 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int currentIndex;
					if (playlist != null) {
						currentIndex = playlist.getCurrentIndex();
					} else {
						currentIndex = 0;
					}
					playIntent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX", currentIndex);
					playIntent.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);
					startService(playIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				// When the service is on another playlist, prev and next only move the local
				// current index and redraw the list.
				if (isPlayingThisPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
						if (playlistAdapter != null) {
							playlistAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, 1).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(PlaylistStatusReason.MANUAL);
						BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
						if (playlistAdapter != null) {
							playlistAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, 1).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any order other than SEQUENTIAL switches back to SEQUENTIAL.
				if (getPlayOrder() == PlaylistMode.SEQUENTIAL) {
					setPlayOrder(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlayOrder(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The stored REPEAT_MODE name, OFF by default, drives the cycle OFF, ONE_TRACK,
				// ALL_TRACKS and back to OFF; a stored name that is not a constant makes valueOf
				// throw.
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
			}
		}
	}

	/**
	 * The item id carries the list position and the group id selects the action; adding
	 * positionOffset gives the playlist index. Every known group returns true even when its guard
	 * skips the action, and unknown groups go to the superclass. Groups 1 to 4 and 6 match the
	 * entries that onCreateContextMenu adds.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean b = false;
		int itemId = item.getItemId();
		if (itemId != -1) {
			int trackId = positionOffset + itemId;
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneEnabled) {
						setAsSound(trackId, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationSoundEnabled) {
						setAsSound(trackId, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmSoundEnabled) {
						setAsSound(trackId, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem item2 = playlist.getItem(trackId);
							if (item2 != null) {
								String trackLabel = buildTrackLabel(item2);
								if (trackLabel.length() == 0) {
									String podcastTitle = ActionBarHelper.getTitle(this, themeIndex);
									trackLabel = getString(R.string.listening_to, podcastTitle);
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, trackLabel);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, 1).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				case 6:
					if (playlist != null) {
						AudioItem audioItem2 = playlist.getItem(trackId);
						if (audioItem2 != null) {
							audioItem2.getTrackType().isLiveStream();
							gettingTrackInfoItem = audioItem2;
							// Dialog 3 is the progress dialog; onPrepareDialog starts the fetch
							// for gettingTrackInfoItem.
							showDialog(3);
						}
					}
					break;
				case 11:
					if (playlist != null) {
						AudioItem audioItem3 = playlist.getItem(trackId);
						if (audioItem3 != null) {
							// Downloads only cacheable tracks that are not live streams. With the
							// cache service not connected, the DOWNLOAD intent carries AUTOPLAY
							// true here and false in group 12.
							if (audioItem3.isCacheable() && !audioItem3.getTrackType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem3.getUri(), false, true);
								} else {
									Intent autoplayIntent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									autoplayIntent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", audioItem3.getUri());
									autoplayIntent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", true);
									startService(autoplayIntent);
								}
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem audioItem4 = playlist.getItem(trackId);
						if (audioItem4 != null) {
							if (audioItem4.isCacheable() && !audioItem4.getTrackType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem4.getUri(), false, false);
								} else {
									Intent downloadIntent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", audioItem4.getUri());
									downloadIntent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", false);
									startService(downloadIntent);
								}
							}
						}
					}
					break;
				case 13:
					if (playlist != null) {
						if (audioCacheService != null) {
							AudioItem audioItem5 = playlist.getItem(trackId);
							if (audioItem5 != null) {
								audioCacheService.cancelDownload(audioItem5.getUri());
							}
						}
					}
					break;
				case 14:
					playTrack(trackId);
					break;
				case 15:
					playTrack(trackId);
					break;
				case 16:
					// Pause and stop act only when the chosen row is the current track of the
					// playlist the service is playing.
					if (audioService != null && playlist != null && playlist.hasSameSource(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(trackId)) {
							audioService.refresh();
							audioService.setAutoPaused(false);
							Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(pauseIntent);
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null && playlist.hasSameSource(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(trackId)) {
							audioService.refresh();
							audioService.setAutoPaused(false);
							Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(stopIntent);
						}
					}
					break;
				case 18:
					if (audioService != null && playlist != null) {
						b = false;
						boolean b2;
						if (playlist.hasSameSource(audioService.getPlaylist())) {
							b2 = playlist.isCurrentIndex(trackId);
						} else {
							b2 = false;
						}
						// The current track's player is released before its cache entry is
						// removed, and the list is redrawn only when something changed.
						if (b2) {
							audioService.refresh();
							audioService.setAutoPaused(false);
							audioService.releasePlayer();
							if (audioCacheService != null) {
								audioCacheService.removeFromCache(playlist.getUri(trackId), 0);
							}
							b = true;
						} else {
							if (audioCacheService != null) {
								audioCacheService.removeFromCache(playlist.getUri(trackId), 0);
								b = true;
							}
						}
						if (b) {
							BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if (playlist != null) {
						AudioItem audioItem6 = playlist.getItem(trackId);
						if (audioItem6 != null) {
							if (audioCacheService != null) {
								audioCacheService.delete(audioItem6.getUri());
							} else {
								Intent deleteIntent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", audioItem6.getUri());
								startService(deleteIntent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			b = true;
		} else {
			b = super.onContextItemSelected(item);
		}
		return b;
	}

	/**
	 * Inflates the radio controls, wires play, pause and stop, applies the action bar theme and
	 * the background, restores saved track info state, then obtains the playlist. An expandable
	 * playlist is requested from the manager unless a load or expansion is already running; a
	 * fixed one is built from the resource arrays and shown at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub vs = (ViewStub) findViewById(R.id.music_controls);
		if (vs != null) {
			vs.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated layout keeps its own root id.
			vs.setInflatedId(-1);
			View inflated = vs.inflate();
			if (inflated == null) {
				vs.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// If parsing throws IllegalArgumentException, the title keeps its layout
					// color.
					try {
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {}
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
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setup(actionBar, false, layoutHelper.resolve(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}
		ListView viewById = getListView();
		registerForContextMenu(viewById);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.setScaledBitmap(backgroundImage, getResources(), R.drawable.radio135429_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB color: alpha 0x7F, about half opaque, over gray 0x333333.
			frosting.setBackgroundColor(0x7F333333);
		}
		boolean gettingTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastBad7Html;
			gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (gettingTrackInfoItem != null) {
				gettingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Restores the title shown before recreation, which also refills statusText.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		playOnLoad = false;
		// While the manager is busy no new request is sent; expandability is recomputed only on a
		// fresh start, because otherwise it comes from the bundle.
		if (Radio135429_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio135429_track_types, R.array.Radio135429_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			if (Radio135429_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio135429_track_types, R.array.Radio135429_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				long maxAge;
				// The one-day limit (86400000 ms) applies unless track info is shown or being
				// fetched, in which case 0 is passed.
				if (!showingTrackInfo && !gettingTrackInfo) {
					maxAge = 86400000L;
				} else {
					maxAge = 0L;
				}
				requestPlaylistLoad(maxAge);
			} else {
				PlaylistExpander pe = new PlaylistExpander(this);
				playlist = pe.setName("Radio135429/radio_playlist_241598_236164_135429")
						.setResources(this,
							R.array.Radio135429_track_files,
							R.array.Radio135429_track_titles,
							R.array.Radio135429_track_descriptions,
							R.array.Radio135429_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlayOrder())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				updateListAdapter(viewById);
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		AppInitializer.init(this);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			// Records the rotation at creation time.
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Entries use info.position as their id, so that onContextItemSelected can add positionOffset
	 * back. Nothing is added for an invalid index, and the ringtone entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int trackId = info.position + positionOffset;
		if (playlist != null && playlist.isValidIndex(trackId)) {
			AudioItem audioItem = playlist.getItem(trackId);
			if (audioItem != null) {
				String title = audioItem.getTitle();
				menu.setHeaderTitle(title);
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isPhoneCapable()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Id 0 comes from DialogFactory, id 2 is the track info dialog whose view is kept in
	 * trackInfoView for onPrepareDialog, and id 3 is an indeterminate progress dialog shown while
	 * details are fetched.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0:
				dialog = DialogFactory.create(this);
				break;
			case 2:
				LayoutInflater layoutInflater = LayoutInflater.from(this);
				trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ClearFlagOnClickListener(this)).setOnCancelListener(new ClearFlagOnCancelListener(this)).create();
				break;
			case 3:
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new CancelTaskOnCancelListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		// With the provider disabled the share item is removed from the menu.
		if (shareActionProviderEnabled) {
			MenuItem share = menu.findItem(R.id.share);
			if (share != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) share.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.a("share_history.xml");
					Intent shareIntent = createShareIntent();
					shareActionProvider.a(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		menuInflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item stays only when needed, and a spinner request deferred before the menu
		// existed is started now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenActionReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running info fetch, stops the ticker, drops the service reference and releases the
	 * background image's drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfoItem = null;
		progressTicker.stop();
		// The receivers and methods here check audioService for null, so later callbacks skip the
		// service.
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		int trackId = position + positionOffset;
		// Negative indexes are ignored.
		if (trackId >= 0) {
			playTrack(trackId);
		}
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * b records whether the item was handled; unhandled items go to ActionBarHelper and then the
	 * superclass. The shuffle items leave b false, so they pass on as well.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = false;
		int itemId = item.getItemId();
		switch (itemId) {
			case R.id.stop:
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				b = true;
				break;
			case R.id.refresh:
				// The scroll position is saved first so that updateListAdapter can restore it
				// after the expansion.
				savePlaybackPosition();
				expandPlaylist();
				b = true;
				break;
			case R.id.share:
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				b = true;
				break;
			case R.id.shuffle_mode_on:
				setPlayOrder(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlayOrder(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					b = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					b = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					b = true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = audioService;
				}
				// The toast is shown in every case, with or without a playlist.
				Toast.makeText(this, R.string.no_current_track, 1).show();
				b = true;
				break;
		}
		return b || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Each pause stores the scroll position and playlist state.
		savePlaybackPosition();
		retainingInstance = false;
	}

	/**
	 * For dialog 2, each section's heading, divider and text are shown or hidden together
	 * according to whether its value is empty. For dialog 3, the fetch that fits the item starts:
	 * MetadataTask for an asset, StreamFetchTask for other files, or StreamInfoTask for a live
	 * stream whose URI isNewHtml accepts. A live stream it rejects gets empty info at once, and a
	 * null item posts an error.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Filled only while the info dialog is marked as showing and its view exists.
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
							// Posted to the scroll view's queue so it runs after this pass.
							scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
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
			AudioItem audioItem = gettingTrackInfoItem;
			if (audioItem != null) {
				if (!audioItem.getTrackType().isLiveStream()) {
					gettingTrackInfoItem = audioItem;
					LoadedMetadataHandler loadedMetadataHandler = new LoadedMetadataHandler(this, audioItem);
					if (audioItem.isAsset()) {
						MetadataTask metadataTask = new MetadataTask(loadedMetadataHandler);
						trackInfoTask = metadataTask;
						try {
							AssetFileDescriptor fd;
							String fileName = audioItem.getUri();
							// A non-empty audio folder is prefixed, for example "audio/track.mp3".
							// With no playlist loaded yet, the URI is used alone.
							String audioFolder = playlist != null ? playlist.getAudioFolder() : null;
							if (audioFolder != null && !"".equals(audioFolder)) {
								fileName = audioFolder + "/" + fileName;
							}
							fd = getAssets().openFd(fileName);
							metadataTask.execute(fd);
						} catch (IOException e) {
							// An asset that cannot be opened clears the fetch state and posts an
							// error instead of starting the task.
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoErrorRunnable(this, audioItem));
							}
						}
					} else {
						StreamFetchTask streamFetchTask = new StreamFetchTask(loadedMetadataHandler);
						trackInfoTask = streamFetchTask;
						streamFetchTask.execute(audioItem.getUri());
					}
				} else if (isNewHtml(audioItem.getUri())) {
					gettingTrackInfoItem = audioItem;
					ResolveHandler resolveHandler = new ResolveHandler(this, audioItem);
					StreamInfoTask streamInfoTask = new StreamInfoTask(resolveHandler);
					trackInfoTask = streamInfoTask;
					streamInfoTask.execute(audioItem.getUri());
				} else {
					postTrackInfo(audioItem, StreamInfo2.empty());
				}
			} else {
				if (handler != null) {
					handler.post(new ShowStreamErrorRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, checks the manager's stored status: EXPANDED starts a new
	 * expansion, SAVED requests a load with the one-day limit, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistIsExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Radio135429_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Kept until onResume, which applies it to the list.
		listState = state.getParcelable("listState");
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
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves everything that onCreate reads back. The dialog scroll offset is written only while
	 * the info dialog shows, otherwise onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ListView listView = getListView();
		listState = listView.onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (gettingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastBad7Html);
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the service unless it is bound or binding, then registers each of the three receivers
	 * only if it is not already registered, and finally refreshes the now-playing display.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateTheme(actionBar, themeIndex);
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		if (!serviceBound && !bindingService) {
			bindingService = true;
			Intent startIntent = new Intent("com.mivorio.dev236164.app241598.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);
			bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev236164.app241598.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio135429$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter setRingtoneServiceFilter = new IntentFilter("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET");
			setRingtoneServiceFilter.addAction("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR");
			setRingtoneServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio135429$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, setRingtoneServiceFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter playlistManagerFilter = new IntentFilter("com.mivorio.dev236164.app241598.Radio135429.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter.addAction("com.mivorio.dev236164.app241598.Radio135429.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction("com.mivorio.dev236164.app241598.Radio135429.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction("com.mivorio.dev236164.app241598.Radio135429.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction("com.mivorio.dev236164.app241598.Radio135429.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio135429$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistManagerFilter);
			}
		}
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistIsExpandable) {
			// The save is skipped while the manager is already saving or expanding.
			if (!Radio135429_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (checkCacheTask != null) {
			checkCacheTask.cancel(true);
			checkCacheTask = null;
		}
		// Unbinds when bound or while a bind is pending. The flags are cleared so the next onStart
		// binds again.
		if (serviceBound || bindingService) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindingService = false;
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
		// Clearing these forces fresh view lookups, and a null trackTitleView makes
		// updateNowPlaying rewrite the title on the next onStart.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
