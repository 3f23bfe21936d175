/*
 * Shows a list of radio tracks and streams, drives a separately running AudioService through start
 * intents and a bound reference, and keeps its own play, pause and time controls in step with that
 * service's broadcasts. At create time the playlist is either built straight from resource arrays
 * or, when expandable, requested from Radio135425_PlaylistManager. That manager answers with
 * LOADED, NOT_LOADED or EXPANDED broadcasts and hands the playlist over through its static
 * current-playlist slot. onStart binds the audio service and registers three receivers; onStop
 * undoes both, saving an expandable playlist first. isPlayingFromPlaylist decides whether the
 * service is on this screen's list, and every AudioServiceReceiver update and several controls act
 * only when it is.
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

public class Radio135425 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Shared by every instance; onCreate asks it for the "list" style applied to the action bar.
	 */
	private static ActionBarThemeHelper themeHelper = new ActionBarThemeHelper();

	private static boolean enabled;

	/**
	 * -1 marks the theme as not yet resolved; onCreate fills it once from ActionBarHelper and it
	 * is then passed to every ActionBarHelper call, including the app-title share fallback.
	 */
	int themeId = -1;

	/**
	 * Overwritten in onStart from the default play mode in PodcastPreferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	private ImageButton playButton;
	
	private ImageButton pauseButton;

	private ImageButton stopButton;

	private TextView trackTitleView;

	TextView timeCurrentView;

	SeekBar seekBar;

	private ImageView backgroundImage;

	/**
	 * The list this screen shows. It is replaced wholesale when the playlist manager reports a
	 * load or expansion, and is handed to the audio service by play, playTrackAt and
	 * syncServicePlaylist; comparing it with the service's own playlist decides whether controls
	 * act on the service or only move this list's cursor.
	 */
	Playlist playlist;

	/**
	 * ListView state captured in onSaveInstanceState and read back by onRestoreInstanceState;
	 * onResume applies it once and clears it, so later resumes keep the live scroll position.
	 */
	private Parcelable listState;

	/**
	 * Added to every row position to get a playlist index, in list clicks and in both context menu
	 * callbacks; all three must use the same offset or a menu action hits a different item than
	 * the one whose menu was built.
	 */
	private int listOffset;

	private boolean retainInstance;

	/**
	 * Created on first use by showToast and reused for every later message.
	 */
	private Toast toast = null;
	
	/**
	 * Last text passed to setTrackTitle; saved across recreation and compared with the no_track
	 * string to decide whether a stopped state or new now-playing text should blank the title.
	 */
	String statusText;

	boolean serviceBound = false;

	/**
	 * Set whenever bindService is called so onStart does not bind a second time; onStop unbinds if
	 * either this or serviceBound is set, then clears both.
	 */
	private boolean bindRequested = false;
	
	boolean serviceConnected;

	AudioService audioService;

	AudioCacheService audioCacheService;

	/**
	 * Compared by isNewHtml against a live item's URI: when they are equal, dialog 3 skips the
	 * network fetch and shows the item with empty stream info. It survives recreation through the
	 * saved state.
	 */
	volatile String lastBad7Html;

	/**
	 * The running track info task, kept so onDestroy can cancel it; cleared when results go to
	 * showTrackInfo or when opening an asset fails.
	 */
	TrackInfoTask pendingTask;

	/**
	 * Item whose details dialog 3 is fetching. Context group 6 sets it before showDialog(3), the
	 * instance state carries it across recreation, and showTrackInfo clears it once results
	 * arrive.
	 */
	AudioItem gettingTrackInfoItem;

	/**
	 * Together with a live trackInfoView, lets onPrepareDialog fill dialog 2 and lets
	 * onSaveInstanceState record its scroll offset.
	 */
	boolean showingTrackInfo;

	/**
	 * The trackInfo strings are the rows of dialog 2; setTrackInfo fills them, onPrepareDialog
	 * shows a row only when its string is non-empty, and all of them are saved and restored with
	 * the instance state.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * Scroll offset of dialog 2, read in onSaveInstanceState only while the dialog is showing.
	 */
	int trackInfoScrollY;

	/**
	 * Content view inflated in onCreateDialog for dialog 2; onPrepareDialog and
	 * onSaveInstanceState look its children up by id.
	 */
	private View trackInfoView;

	/**
	 * When true, the next refreshList that finds a bound service starts track 0 if the service is
	 * idle or paused on another list; onCreate resets it to false.
	 */
	boolean needsRefresh;

	ItemLoadTask itemLoadTask;

	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheSyncTaskA trackInfoTask;

	private AudioServiceReceiver audioServiceReceiver;

	private SetRingtoneReceiver setRingtoneReceiver;

	private PlaylistManagerReceiver playlistManagerReceiver;

	private final Handler handler = new Handler();

	/**
	 * These four flags gate the ringtone, notification, alarm and share context menu entries and
	 * their handlers; they are private and assigned only here, so of the four only share is
	 * offered.
	 */
	private boolean ringtoneEnabled = false;

	private boolean notificationEnabled = false;

	private boolean alarmEnabled = false;

	private boolean shareEnabled = true;

	/**
	 * True when the resource arrays describe a playlist that must go through the playlist manager;
	 * it switches on loading in onCreate, reload or re-expansion in onRestart and saving in
	 * onStop.
	 */
	private boolean playlistIsExpandable;

	/**
	 * Keeps the refresh item in the options menu; it follows playlistIsExpandable and survives
	 * recreation.
	 */
	private boolean needRefreshAction;

	/**
	 * Non-null only while the options menu holds a refresh item; showProgress puts the spinner
	 * action view on it.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Remembers a showProgress call made before the menu existed, so onCreateOptionsMenu can show
	 * the spinner once refreshMenuItem is found.
	 */
	private boolean progressWhenActionReady;

	/**
	 * Private and false as initialized, so onCreateOptionsMenu removes the share item instead of
	 * wiring a ShareActionProvider.
	 */
	private boolean shareInMenu = false;

	boolean cacheUiEnabled = false;

	private int rotation = -1;

	/**
	 * Used for every bindService call and for the unbind in onStop; the same instance must be
	 * passed to both.
	 */
	private ServiceConnection audioConnection = new AudioConnection(this);

	private ServiceConnection cacheConnection = new AudioCacheConnection(
			this);

	/**
	 * Started when playback pauses; stopped on preparing, playing and stopped states and in
	 * onDestroy.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new TimerCallback(this));

	static {
		enabled = true;
	}

	/**
	 * Re-runs refreshPlaybackUi, which posts this runnable on the time view one second ahead while
	 * the service plays, so the elapsed time updates once a second.
	 */
	Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			refreshPlaybackUi();
		}
	};

	/**
	 * Builds the "listening to" text. Example: title "Song", artist "A", year "1999" gives "Song
	 * (A, 1999)". A shared URI is appended after a space. With no title, only the URI is used, or
	 * empty text if there is none. A null item also gives empty text. A non-empty result is
	 * wrapped in R.string.listening_to.
	 */
	private String buildTrackLabel(AudioItem item) {
		String trackInfo = "";
		if (item != null) {
			trackInfo = item.getTitle();
			if (trackInfo != null && trackInfo.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					trackInfo += " (";
					if (hasArtist) {
						trackInfo += artist;
						if (hasAlbum) {
							trackInfo += ", " + album;
						}
						if (hasYear) {
							trackInfo += ", " + year;
						}
					} else if (hasAlbum) {
						trackInfo += album;
						if (hasYear) {
							trackInfo += ", " + year;
						}
					} else if (hasYear) {
						trackInfo += year;
					}
					trackInfo += ")";
				}
				if (item.isUriShared()) {
					if (trackInfo.length() > 0) {
						trackInfo += " ";
					}
					trackInfo += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					trackInfo = item.getUri();
				} else {
					trackInfo = "";
				}
			}
		}
		return trackInfo.length() > 0 ? getString(R.string.listening_to, trackInfo) : "";
	}

	/**
	 * Checks run in order: external storage must be mounted, a playlist must exist, the position
	 * must be a valid index, the item must not be a live stream, and a ringtone (not a
	 * notification or alarm sound) also needs isPhoneIdle. Only when all pass is
	 * SetRingtoneService started with the item, the playlist folder and the RingtoneManager type;
	 * each failure shows a long toast instead.
	 */
	private void setAsRingtone(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(position) ? playlist
						.getItem(position) : null;
				if (item != null) {
					if (item.getStreamType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
								Toast.LENGTH_LONG).show();
					} else if (!isPhoneIdle() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(
								Radio135425.this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra(
								"com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_ITEM", 
								item);
						intent.putExtra(
								"com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_TYPE",
								type);
						startService(intent);
					}
				} else {
					Toast.makeText(Radio135425.this,
							R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis as the
	 * MAX_AGE_MILLISECS extra; callers pass 86400000 (24 hours) or 0. The answer arrives in
	 * PlaylistManagerReceiver, where PLAYLIST_NOT_LOADED triggers expandPlaylist.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.mivorio.dev236164.app241598.Radio135425.PlaylistManager.action.LOAD",
				null, this, Radio135425_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", 
				"Radio135425_playlist.json");
		intent.putExtra(
				"com.mivorio.dev236164.app241598.PlaylistManager.extra.MAX_AGE_MILLISECS", 
				maxAgeMillis);
		startService(intent);
	}

	private void refreshList(ListView list) {
		if (list != null) {
			// The first call creates the adapter; later calls keep it and only swap in the current
			// playlist.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio135425));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the row and pixel offset written by saveListPosition; with nothing saved
			// both default to 0, the top of the list.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int entry = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(entry, top);
			}
			// Example: service stopped, row 0 plays; service paused on this same playlist, left
			// alone; paused on another playlist, row 0 plays. The flag is cleared only when both
			// playlist and service exist, so a refresh before binding keeps it pending.
			if (needsRefresh && playlist != null && audioService != null) {
				boolean playingFromList = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !playingFromList)) {
					playTrackAt(0);
				}
				needsRefresh = false;
			}
		}
	}

	private void showTrackInfo(AudioItem item, StreamInfo info) {
		// Marks the fetch as finished, then posts the display to the handler, which was created
		// with the activity, so the dialog work runs on that thread even when a task callback
		// calls this.
		pendingTask = null;
		gettingTrackInfoItem = null;
		if (handler != null) {
			handler.post(new ShowTrackInfoRunnable(this,
					item, info));
		}		
	}

	// Fills the track info dialog fields from the item and, if available, the stream status.
	void setTrackInfo(AudioItem item, StreamInfo info) {
		// StreamInfo.empty() is compared by reference; that value, like null, means no stream
		// status is shown.
		if (info != null && info != StreamInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (info.getCurrentSong().length() > 0) {
				// Example: title "Station" and current song "Tune" give "Station", a blank line,
				// then "Tune".
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getCurrentSong();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines: online when the stream status is non-zero and offline otherwise, current
			// and unique listeners, peak listeners, max listeners, then bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStreamStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()),
							Integer.valueOf(info.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(info.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// These three are cleared on every call, so dialog 2 hides the artist, album and year rows
		// for items set through here.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	private void setPlaylistMode(PlaylistMode mode, String message) {
		// Applies the mode to this activity's playlist and to the service's, which may be
		// different objects, then stores its name under PLAYLIST_MODE in the AudioActivity
		// preferences; a null or empty message shows no toast.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = audioService != null ? audioService
				.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		SharedPreferences extPrefs = getSharedPreferences(
				"com.mivorio.dev236164.app241598.AudioActivity", MODE_PRIVATE);
		if (extPrefs != null) {
			SharedPreferences.Editor ed = extPrefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void setRepeatMode(RepeatMode mode, String message) {
		// Same pattern for repeat mode, but set through the service itself rather than its
		// playlist; the stored REPEAT_MODE name is what the repeat indicator reads to pick the
		// next mode.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences extPrefs = getSharedPreferences(
				"com.mivorio.dev236164.app241598.AudioActivity", MODE_PRIVATE);
		if (extPrefs != null) {
			SharedPreferences.Editor ed = extPrefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updatePlayPauseButtons(boolean playing) {
		// Pause is shown only when the caller reports playing and the service is on this playlist;
		// otherwise play is. Each button is looked up on first need and skipped when the layout
		// lacks it.
		boolean showPause = playing && isPlayingFromPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True when the cache service holds a downloaded file for the given URI.
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachePath(uri)).exists();
	}

	private boolean isNewHtml(String html) {
		// Null never counts as new; any other string counts unless it equals lastBad7Html, so
		// while that field is null every non-null URI is new.
		return html != null && (!html.equals(lastBad7Html));
	}

	private void playTrackAt(int index) {
		// Sets the playlist's current index first; the item is then read from the list adapter,
		// and nothing is sent when that row yields null or no service is held.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				// The service gets this playlist and a change notice, auto-start off, then a play
				// intent carrying the track index.
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				audioService.setAutoStart(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, Radio135425.this, audioService.getClass());
				intent.putExtra(
						"com.mivorio.dev236164.app241598.extra.TRACK_INDEX", 
						index);
				startService(intent);
				// Clearing the cached title view is what makes refreshPlaybackUi write the
				// service's now-playing text again, since it sets the title only when this
				// reference is null.
				trackTitleView = null;
				// When not yet bound, the same play intent is used for binding; otherwise the
				// controls are refreshed right away.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					refreshPlaybackUi();
				}
			}
		}
	}

	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			// If the service has no playlist yet, the new one is simply installed. Otherwise the
			// service's playback state is copied onto the new playlist, and when the service's
			// playlist is not sameAs this activity's, the current index is remapped first.
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.checkState();
				if (!oldPlaylist.sameAs(playlist)) {
					// A service on some unrelated playlist is left untouched: the method returns
					// before setPlaylist.
					if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The old index is kept while it still points at the item the service plays.
					// Example: old index 2 holds X and the service plays X, so the new list gets
					// index 2; if the service plays Y, Y is found in the new list by item, then by
					// URI, and its index (say 5) is used. A result of -1 or out of range leaves
					// the new list's index unchanged.
					int currentTrackIndex = oldPlaylist.getCurrentIndex();
					if (currentTrackIndex == -1 || !AudioItem.isSame(oldPlaylist.getItem(currentTrackIndex),
							audioService.getCurrentItem())) {
						AudioItem nowPlaying = audioService.getCurrentItem();
						if (nowPlaying != null) {
							currentTrackIndex = newPlaylist.indexOf(nowPlaying);
							if (currentTrackIndex == -1) {
								currentTrackIndex = newPlaylist.indexOfUri(nowPlaying.getUri());
							}
						} else {
							currentTrackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentTrackIndex)) {
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	private void showToast(String message) {
		// Null or empty messages are ignored; one Toast is created with empty text and reused, its
		// text replaced before each show.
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

	private String getTypeLabel(int type) {
		// Maps the three RingtoneManager types to labels for the refusal toasts; any other value
		// throws IllegalArgumentException, so callers must pass only these.
		String label;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}

	private void setTimeText(String timeText) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}

	final void setTrackTitle(String title) { 
		// Records the text in statusText even when no title view is found, so it can still be
		// saved and compared later.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	final void expandPlaylist() {
		// Builds a playlist with path, current shuffle mode, repeat off and owner but without
		// setTracks, publishes it through the manager's static current-playlist slot, and asks the
		// manager to expand it from the four resource arrays and save the result to the JSON file.
		// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status reaches
		// PlaylistManagerReceiver.
		Intent intent = new Intent(
				"com.mivorio.dev236164.app241598.Radio135425.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio135425_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this)
		.setPath("Radio135425/radio_playlist_241598_236164_135425")
		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwner(getClass().getName());	
		Playlist playlist = builder.build();
		if (playlist != null) {
			Radio135425_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra(
					"com.mivorio.dev236164.app241598.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio135425_track_files);
			intent.putExtra(
					"com.mivorio.dev236164.app241598.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio135425_track_titles);
			intent.putExtra(
					"com.mivorio.dev236164.app241598.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio135425_track_descriptions);
			intent.putExtra(
					"com.mivorio.dev236164.app241598.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio135425_track_types);
			intent.putExtra(
					"com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", 
					"Radio135425_playlist.json");
			intent.putExtra(
					"com.mivorio.dev236164.app241598.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
					true);			
			startService(intent);
			showProgress();
		} else {
			// When the builder returns null nothing is sent; the list is redrawn as it stands.
			Toast.makeText(this, R.string.unable_to_expand_playlist, 
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	final PlaylistMode getPlaylistMode() {
		// The mode comes from this activity's playlist, then the service's, and is SEQUENTIAL when
		// neither exists; the stored PLAYLIST_MODE preference is not read here.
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

	private void saveListPosition() {
		// Stores the first visible row and its top pixel offset (0 when no row is laid out) for
		// refreshList to restore, plus the player state name and current index when a playlist
		// exists. Called from onPause and before a manual refresh.
		int entry = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = v == null ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", entry);
				ed.putInt("listTop", top);
				if (playlist != null) {
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}

	final boolean isPlayingFromPlaylist() {
		// True only when both sides exist and the service's playlist isSamePlaylist as this one;
		// it gates the service receiver, the pause button and whether prev and next go to the
		// service.
		return audioService != null && playlist != null 
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean isPhoneIdle() {
		// True when no TelephonyManager is available; otherwise true unless the reported phone
		// type is PHONE_TYPE_NONE.
		boolean phoneIsIdle = true;		
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telManager != null) {
			int phoneType = telManager.getPhoneType();
			phoneIsIdle = phoneType != TelephonyManager.PHONE_TYPE_NONE;
		}
		return phoneIsIdle;
	}

	private Intent buildShareIntent() {
		// Text comes from the first source that yields any: the service's now-playing text (unless
		// it equals no_track) with a shareable URI appended, then the playlist's current item via
		// buildTrackLabel, then "listening to" with the app title.
		String trackInfo = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				trackInfo = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isUriShared()) {
				if (trackInfo.length() > 0) {
					trackInfo += " ";
				}
				trackInfo += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			trackInfo = buildTrackLabel(playlist.getCurrentItem());
		}
		if (trackInfo.length() == 0) {
			trackInfo = getString(R.string.listening_to, 
					ActionBarHelper.getAppTitle(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackInfo);
		return intent;
	}

	private void showProgress() {
		// With no refresh item yet, the request is deferred through progressWhenActionReady for
		// onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenActionReady = false;
		} else {
			progressWhenActionReady = true;
		}
	}

	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Also cancels a deferred spinner, so a later menu build does not show it.
		progressWhenActionReady = false;
	}

	final void refreshPlaybackUi() {
		// Does nothing unless the service is on this playlist.
		if (audioService != null && isPlayingFromPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// Sets the title only after playTrackAt or onStop cleared the view reference, so
				// each tick does not overwrite titles set from broadcasts.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				// A position of -1 shows 0:00; any other is formatted by TimeFormatter.
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				// While playing, posts progressRunnable one second ahead; it calls back here,
				// forming the once-a-second loop, which ends when isPlaying turns false or the
				// service leaves this playlist.
				if (audioService.isPlaying()) {
					if (timeCurrentView != null) {
						timeCurrentView.postDelayed(progressRunnable, 
								1000L);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev236164.app241598.Radio135425.PlaylistManager.action.SAVE",
				null, this, Radio135425_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME",
				"Radio135425_playlist.json");
		// The intent carries only the file name, so the playlist itself is published through the
		// manager's static slot before SAVE starts.
		Radio135425_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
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

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				// Play always hands this playlist to the service first, so pressing it switches
				// the service to this list, starting from the current index (0 without a
				// playlist).
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					Intent intent = new Intent(audioService.getPlayAction(), 
							null, Radio135425.this, audioService.getClass());
					intent.putExtra(
							"com.mivorio.dev236164.app241598.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra(
							"com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 
							3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), 
							null, Radio135425.this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent dieIntent = new Intent(audioService.getStopAction(), 
							null, Radio135425.this, audioService.getClass());
					startService(dieIntent);
				}
			} else if (id == R.id.prev) {
				// Prev and next go to the service only when it is on this playlist; otherwise only
				// the local cursor moves and the rows are redrawn, with no playback started.
				if (isPlayingFromPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), 
							null, Radio135425.this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Radio135425.this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingFromPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), 
							null, Radio135425.this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Radio135425.this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Flips between shuffle and sequential based on getPlaylistMode, toasting the new
				// state.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, 
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, 
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles the stored repeat mode from OFF to ONE_TRACK to ALL_TRACKS and back to
				// OFF, reading REPEAT_MODE (OFF when unset); a stored name that is not a
				// RepeatMode constant makes valueOf throw IllegalArgumentException.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev236164.app241598.AudioActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		// The item id carries the row position set in onCreateContextMenu and the group id picks
		// the action; an id of -1 goes straight to the superclass.
		int position = item.getItemId();
		if (position != -1) {
			handled = true;
			// Row position plus listOffset gives the playlist index.
			position = listOffset + position;
			switch (item.getGroupId()) {
			// Group 18: if the row is the service's current track, the service is notified,
			// auto-start turned off and the player reset before the cached file is removed; other
			// rows only have their cache removed, and only with a bound cache service. The rows
			// are redrawn when anything was done.
			case 18:
				if (audioService != null && playlist != null) {
					boolean cleaned = false;
							boolean umountAndRefresh = playlist
									.isSamePlaylist(audioService.getPlaylist()) && playlist
											.isCurrentIndex(position);
							if (umountAndRefresh) {
								audioService.notifyPlaylistChanged();
								audioService.setAutoStart(false);
								audioService.resetPlayer();
								cleaned = true;
								if (audioCacheService != null) {
									String uri = playlist.getItemUri(position);
									audioCacheService.removeCached(uri, 0);
								}
							} else if (audioCacheService != null) {
								String uri = playlist.getItemUri(position);
								audioCacheService.removeCached(uri, 0);
								cleaned = true;
							}
							if (cleaned) {
								BaseAdapter adapter = (BaseAdapter) getListAdapter();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
				}
				break;
			// Groups 11 and 12 download a cacheable, non-live item through the bound cache
			// service, or else through a DOWNLOAD intent to AudioCacheService; they differ only in
			// the last download argument and the AUTOPLAY extra, true for 11 and false for 12.
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioItem.isCacheable()) {
							if (!audioItem.getStreamType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(), false, true);
								} else {
									Intent intent = new Intent(
											"com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD",
											null, 
											getApplicationContext(), 
											AudioCacheService.class);
									intent.putExtra(
											"com.mivorio.dev236164.app241598.extra.FROM_URI",
											audioItem.getUri());
									intent.putExtra(
											"com.mivorio.dev236164.app241598.extra.AUTOPLAY", 
											true);
									startService(intent);
								}
							}
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist
							.getItem(position);
					if (audioItem != null) {
						if (audioItem.isCacheable()) {
							if (!audioItem.getStreamType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(), false, false);
								} else {
									Intent intent = new Intent(
											"com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD",
											null, 
											getApplicationContext(), 
											AudioCacheService.class);
									intent.putExtra(
											"com.mivorio.dev236164.app241598.extra.FROM_URI",
											audioItem.getUri());
									intent.putExtra(
											"com.mivorio.dev236164.app241598.extra.AUTOPLAY", 
											false);
									startService(intent);
								}
							}
						}
					}
				}
				break;
			// Group 13 cancels a download only through a bound cache service; with none it does
			// nothing.
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			// Group 19 deletes the cached file, directly or through a DELETE intent.
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCached(audioItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev236164.app241598.AudioCache.action.DELETE",
									null, 
									getApplicationContext(), 
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev236164.app241598.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			// Groups 16 and 17 pause or stop the service only when this row is its current track
			// on this playlist, turning auto-start off first.
			case 16:
				if (audioService != null && playlist != null) {
					boolean playingFromList = playlist
							.isSamePlaylist(audioService.getPlaylist());
					boolean isCurrentTrack = playingFromList && playlist.isCurrentIndex(position);
					if (isCurrentTrack) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoStart(false);
						Intent intent = new Intent(audioService.getPauseAction(), 
								null, Radio135425.this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean playingFromList = playlist
							.isSamePlaylist(audioService.getPlaylist());
					boolean isCurrentTrack = playingFromList && playlist.isCurrentIndex(position);
					if (isCurrentTrack) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoStart(false);
						Intent intent = new Intent(audioService.getStopAction(), 
								null, Radio135425.this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			// Group 6 records the item and opens dialog 3; onPrepareDialog for that id starts the
			// fetch.
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getStreamType().isLiveStream();
						gettingTrackInfoItem = audioItem;
						showDialog(3);
					}
				}
				break;
			// Groups 1 to 3 act only while their flag is set, matching the entries
			// onCreateContextMenu adds.
			case 1:
				if (ringtoneEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			// Group 4 shares the row's buildTrackLabel text, or "listening to" with the app title
			// when that is empty; a missing playlist or item shows a toast and starts nothing.
			case 4:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String trackInfo = buildTrackLabel(audioItem);
							if (trackInfo.length() == 0) {
								trackInfo = getString(R.string.listening_to, 
										ActionBarHelper.getAppTitle(Radio135425.this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, trackInfo);
						} else {
							Toast.makeText(Radio135425.this,
									R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(Radio135425.this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// Groups 14 and 15 both play the row.
			case 14:
				playTrackAt(position);
				break;
			case 15:
				playTrackAt(position);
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

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.audio_list);
		// Inflates the controls layout into the stub; with NO_ID as inflated id, the inflated root
		// keeps its own id.
		ViewStub musicControlsView = (ViewStub) findViewById(R.id.music_controls);
		if (musicControlsView != null) {
			musicControlsView.setLayoutResource(R.layout.radio_controls);
			musicControlsView.setInflatedId(View.NO_ID);
			View controlsView = musicControlsView.inflate();
			if (controlsView == null) {
				musicControlsView.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) controlsView
						.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// A color parse failure leaves the default text color.
					try {
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// do nothing
					}
				}
			}
		}
		// Only play, pause and stop get this activity as their click listener here.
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
			ActionBarHelper.styleActionBar(actionBar, false,
					themeHelper.getStyle(this, "list"));
			ActionBarHelper.initActionBar(this, actionBar, themeId);
		}
		ListView lv = getListView();
		registerForContextMenu(lv);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.setScaledBitmap(backgroundImage, getResources(),
					R.drawable.radio135425_background_image);
		}
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			// Tints the frosting overlay with a fixed ARGB color.
			frostingView.setBackgroundColor(2134061875);
		}
		boolean gettingItemInfo = false;
		// Restores track info and menu state after recreation; a saved GettingTrackInfo item means
		// a details fetch was under way, which later sets the load's max age to 0.
		if (state != null) {
			showingTrackInfo = state.getBoolean("ShowingTrackInfo");
			lastBad7Html = state.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastBad7Html;
			gettingTrackInfoItem = (AudioItem) state.getParcelable("GettingTrackInfo");
			if (gettingTrackInfoItem != null) {
				gettingItemInfo = true;
			}
			trackInfoTitle = state
					.getString("TrackInfoTitle");
			trackInfoAlbum = state
					.getString("TrackInfoAlbum");
			trackInfoArtist = state
					.getString("TrackInfoArtist");
			trackInfoYear = state
					.getString("TrackInfoYear");
			trackInfoShoutcast = state
					.getString("TrackInfoShoutcast");
			trackInfoDescription = state
					.getString("TrackInfoDescription");
			trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);
			statusText = state
					.getString("StatusText");
			// Puts the last title back on screen.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressWhenActionReady = state.getBoolean(
					"StartProgressWhenActionReady");
			needRefreshAction = state.getBoolean(
					"NeedRefreshAction");
			playlistIsExpandable = state.getBoolean(
					"PlaylistIsExpandable");
		}
		needsRefresh = false;
		// With the manager idle, an expandable playlist is loaded from its saved JSON with
		// maxAgeMillis 86400000 (24 hours), or 0 while track info was showing or being fetched; a
		// plain playlist is built straight from the four resource arrays and shown at once.
		if (!Radio135425_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this,
					R.array.Radio135425_track_types,
					R.array.Radio135425_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				boolean doSaveCheck = !showingTrackInfo && !gettingItemInfo;
				long maxAgeMillis = doSaveCheck ? 86400000L : 0L;
				requestPlaylistLoad(maxAgeMillis);
			} else {
				PlaylistBuilder builder = new PlaylistBuilder(this)
				.setPath("Radio135425/radio_playlist_241598_236164_135425")
				.setTracks(this, R.array.Radio135425_track_files,
						R.array.Radio135425_track_titles,
						R.array.Radio135425_track_descriptions,
						R.array.Radio135425_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName());	
				playlist = builder.build();
				refreshList(lv);
			}
		} else {
			// With the manager still busy, its result will arrive by broadcast; only a fresh start
			// recomputes the expandable flag, and the spinner shows if an expansion is under way.
			if (state == null) {
				playlistIsExpandable = Playlist.isExpandable(this,
						R.array.Radio135425_track_types,
						R.array.Radio135425_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			if (Radio135425_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
		// Hardware volume keys adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);	
		LinearLayout contentLayout = (LinearLayout)findViewById(
				R.id.contentLayout);
		LifecycleHelper.onCreate(this, contentLayout); 
		AppInitializer.init(this);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Builds entries only for a valid playlist index. Each entry's item id is the raw row
		// position, which onContextItemSelected turns back into an index by adding listOffset; the
		// group ids here match the cases there, and the track info entry needs a non-null item.
		int itemIndex = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(itemIndex)) {
			AudioItem audioItem = playlist.getItem(itemIndex);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem
						.getTitle());
				menu.add(6, info.position, 0,
					R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also requires isPhoneIdle, the same check setAsRingtone repeats.
			if (ringtoneEnabled && isPhoneIdle()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2:
			LayoutInflater factory = LayoutInflater.from(this);
			// Kept in a field because onPrepareDialog and onSaveInstanceState look up its
			// children.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView).setPositiveButton
					(android.R.string.ok, new TrackInfoOkListener(this))
					.setOnCancelListener(new TrackInfoCancelListener(this)).create();
			break;
		case 3:
			// Dialog 3 is an indeterminate spinner; onPrepareDialog starts a fetch each time it is
			// shown, and cancelling goes to TrackInfoProgressCancelListener.
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new TrackInfoProgressCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareInMenu) {
			MenuItem shareItem = menu.findItem(R.id.share);
			ShareActionProvider shareActionProvider = shareItem != null ? 
					(ShareActionProvider) shareItem.getActionProvider() : null;
			if (shareActionProvider != null) {
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				Intent intent = buildShareIntent();
				shareActionProvider.setShareIntent(intent);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item survives only when needRefreshAction is set; its reference is kept for
		// showProgress, and a spinner requested before the menu existed is applied now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenActionReady) {
				showProgress();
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
		AudioService unboundService = audioService;
		// Stops the pending fetch, clears the fetch item and the progress timer, and drops the
		// service reference.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		gettingTrackInfoItem = null;
		progressTimer.stop();
		audioService = null;
		// Releases the background image's drawable and background.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A tap plays the tapped row; negative indices are ignored.
		int itemIndex = listOffset + position;
		if (itemIndex >= 0) {
			playTrackAt(itemIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// Repeat choices count as handled only with a playlist present; without one they fall
		// through to ActionBarHelper and the superclass.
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
		// Shuffle choices apply the mode without a toast and leave handled false, so the item
		// still reaches ActionBarHelper and the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.refresh:
			// The scroll position is saved first so refreshList can restore it when the expanded
			// list arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			// Sends the share intent straight to startActivity.
			startActivity(buildShareIntent());
			handled = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent dieIntent = new Intent(audioService.getStopAction(), 
						null, Radio135425.this, audioService.getClass());
				startService(dieIntent);
			}
			handled = true;
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Persists the list position on every pause and clears retainInstance, which
		// onRetainNonConfigurationInstance sets during a configuration change.
		saveListPosition();
		retainInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 is filled only while showingTrackInfo is set and its view exists. The title
		// falls back to track_has_no_title; each of the artist, album, year, stream status and
		// description rows shows its heading, divider and text only when its string is non-empty,
		// and hides all three otherwise.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText
								.setText(getString(R.string.track_has_no_title));
					}
				}	
				View subtitleHeadingView = trackInfoView
						.findViewById(R.id.artist_heading);
				View subtitleLine = trackInfoView
						.findViewById(R.id.artist_line);
				TextView subtitleText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (subtitleHeadingView != null) {
						subtitleHeadingView.setVisibility(View.VISIBLE);
					}
					if (subtitleLine != null) {
						subtitleLine.setVisibility(View.VISIBLE);
					}
					if (subtitleText != null) {
						subtitleText.setText(trackInfoArtist);
						subtitleText.setVisibility(View.VISIBLE);
					}
				} else {
					if (subtitleHeadingView != null) {
						subtitleHeadingView.setVisibility(View.GONE);
					}
					if (subtitleLine != null) {
						subtitleLine.setVisibility(View.GONE);
					}
					if (subtitleText != null) {
						subtitleText.setVisibility(View.GONE);
					}
				}
				View albumHeadingView = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView
						.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeadingView = trackInfoView
						.findViewById(R.id.year_heading);
				View yearLine = trackInfoView
						.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeadingView = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeadingView = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Passed to ScrollRunnable135425 through post, so it runs on a later
							// turn of the UI thread, after the description text set above.
							scrollView.post(new ScrollRunnable135425(this,
									scrollView));
						}
					}
				} else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts one of three fetches: live streams go to StreamInfoTask unless the
			// URI equals lastBad7Html, in which case info is shown at once with empty stream data;
			// asset items are read by MetadataTask from an AssetFileDescriptor; other items go to
			// StreamFetchTask by URI. Each running task is stored in pendingTask.
			AudioItem trackInfoItem = gettingTrackInfoItem;
			if (trackInfoItem != null) {
				if (trackInfoItem.getStreamType().isLiveStream()) {
					if (isNewHtml(trackInfoItem.getUri())) {
						gettingTrackInfoItem = trackInfoItem;
						TrackInfoFetchCallback callback = new TrackInfoFetchCallback(this, trackInfoItem);
						StreamInfoTask infoTask = new StreamInfoTask(callback);
						pendingTask = infoTask;
						infoTask.execute(trackInfoItem.getUri());
					} else {
						showTrackInfo(trackInfoItem,
								StreamInfo.empty());
					}
				} else {
					gettingTrackInfoItem = trackInfoItem;
					TrackInfoCallback callback = new TrackInfoCallback(this, trackInfoItem);
					if (trackInfoItem.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						pendingTask = task;
						try {
							String uri = trackInfoItem.getUri();
							// Asset paths are relative to the playlist folder when one is set.
							// With no playlist loaded yet, the URI is used alone.
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								uri = folder + "/" + uri;
							}
							AssetFileDescriptor afd = getAssets().openFd(uri);
							task.execute(afd);
						} catch (IOException e) {
							// When the asset cannot be opened, the fetch state is cleared and the
							// error is posted to the handler instead of shown here.
							e.printStackTrace();
							pendingTask = null;
							gettingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoErrorRunnable(this, 
										trackInfoItem));
							}
						}
					} else {
						StreamFetchTask task = new StreamFetchTask(callback);
						pendingTask = task;
						task.execute(trackInfoItem.getUri());
					}
				}
			} else {
				// With no item to describe, NoItemRunnable is posted instead.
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
		// Only expandable playlists are refreshed: an EXPANDED status re-runs expandPlaylist and
		// SAVED reloads the JSON with maxAgeMillis 86400000; other statuses leave the list as it
		// is.
		if (playlistIsExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus loadStatus = Radio135425_PlaylistManager.getStatus(this);
			if (loadStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (loadStatus == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L);
			}
		}		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume applies it to the ListView.
		listState = savedInstanceState
				.getParcelable("listState");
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
		retainInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is also kept in the field.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (gettingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read and written only while it is showing; otherwise no
		// TrackInfoScrollY is saved.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView
					.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", 
						trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressWhenActionReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction); 
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.refreshActionBar(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		// Binds once per start with an explicit START intent to AudioService carrying a fixed
		// PLAYER_TYPE extra of 3.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev236164.app241598.audio.action.START",
					null, Radio135425.this, AudioService.class);
			intent.putExtra(
					"com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 
					3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when not already held; onStop unregisters and nulls all
		// three, so each start registers a fresh set.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev236164.app241598.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev236164.app241598.Radio135425.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev236164.app241598.Radio135425.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev236164.app241598.Radio135425.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev236164.app241598.Radio135425.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev236164.app241598.Radio135425.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(
					this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver,
						intentFilter);
			}
		}
		// Brings the controls up to date with whatever service reference is already held.
		refreshPlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistIsExpandable) {
			// Saves an expandable playlist unless the manager is already saving or expanding it.
			if (!Radio135425_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}		
		// Unbinds even when a bind was only requested, since bindService was already called with
		// this connection.
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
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
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Dropping the cached views makes the next refreshPlaybackUi set the title afresh; any
		// spinner is removed.
		trackTitleView = null;
		seekBar = null;
		hideProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		Radio135425 radio;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache broadcasts need no UI update here.
		}

	} // AudioCacheServiceReceiver

	/**
	 * Updates this screen's controls from the audio service's state, position, now-playing, track
	 * change and error broadcasts registered in onStart.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {

		final Radio135425 radio;

		public AudioServiceReceiver(Radio135425 activity) {
			super();
			this.radio = activity;
		} // AudioServiceReceiver

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every broadcast is ignored unless the service is playing this activity's playlist.
			if (radio.isPlayingFromPlaylist()) {
				if ("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent
							.getStringExtra("com.mivorio.dev236164.app241598.extra.STATE");
					int playerType = intent
							.getIntExtra(
									"com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 
									0);
					// A missing STATE extra makes valueOf throw NullPointerException, and an
					// unknown name IllegalArgumentException.
					PlaybackState state = PlaybackState.valueOf(
							stateName);
					switch (state) {
					// Preparing shows the pause button before playback starts and resets seek bar
					// and time; the timer is stopped only when the time view is known.
					case Preparing:
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						radio.updatePlayPauseButtons(true);
						if (radio.progressTimer != null 
								&& radio.timeCurrentView != null) {
							radio.progressTimer.stop();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						break;
					case Playing:
						radio.refreshPlaybackUi();
						radio.updatePlayPauseButtons(true);
						if (radio.progressTimer != null 
								&& radio.timeCurrentView != null) {
							radio.progressTimer.stop();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					// Paused is the only state that starts progressTimer.
					case Paused:
						radio.updatePlayPauseButtons(false);
						if (radio.progressTimer != null) {
							radio.progressTimer.start();
						}
						break;
					// Stopped resets progress and blanks the title unless it is null or already
					// reads no_track.
					case Stopped:
						if (radio.seekBar == null) {
							radio.seekBar = (SeekBar) radio.findViewById(
									R.id.seekbar);
						}
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						radio.updatePlayPauseButtons(false);
						if (radio.progressTimer != null 
								&& radio.timeCurrentView != null) {
							radio.progressTimer.stop();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (radio.statusText != null && !radio.statusText.equals(
								radio.getString(R.string.no_track))) {
							radio.setTrackTitle("");
						}
						break;
					default:
						break;
					}
					// Any state change redraws the rows, including states not handled above.
					BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED".equals(action)) {
					// The seek position updates the bar when it is known, and the time text either
					// way.
					if (radio.seekBar != null) {
						int seekPosition = intent.getIntExtra(
								"com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
						radio.seekBar.setProgress(seekPosition);
						radio.setTimeText(TimeFormatter.format(seekPosition));
					} else {
						int seekPosition = intent.getIntExtra(
								"com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
						radio.setTimeText(TimeFormatter.format(seekPosition));
					}
				} else if ("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlaying = intent
							.getStringExtra("com.mivorio.dev236164.app241598.extra.NOW_PLAYING_TEXT");
					// Empty text shows no_track. Non-empty text arriving while the service is
					// stopped blanks the title instead, unless the current title is null or
					// already reads no_track.
					if (nowPlaying == null || nowPlaying.length() == 0) {
						nowPlaying = radio.getString(R.string.no_track);
					} else {
						if (radio.audioService != null &&
								radio.audioService.getPlaybackState() == 
								PlaybackState.Stopped) {
							if (radio.statusText != null
									&& !radio.statusText.equals(radio
											.getString(R.string.no_track))) {
								nowPlaying = "";
							}
						}
					}
					radio.setTrackTitle(nowPlaying);
				} else if ("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED".equals(action)) {
					// nothing to update on a track change
				} else if ("com.mivorio.dev236164.app241598.broadcast.ERROR".equals(action)) {
					// A service error message replaces the title; a broadcast without one changes
					// nothing.
					String errorMessage = intent
							.getStringExtra("com.mivorio.dev236164.app241598.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						radio.setTrackTitle(errorMessage);
					}
				}
			}
		}

	} // AudioServiceReceiver

	public static class PlaylistManagerReceiver extends BroadcastReceiver {

		final Radio135425 radio;

		public PlaylistManagerReceiver(Radio135425 activity) {
			super();
			this.radio = activity;
		} // PlaylistManagerReceiver

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev236164.app241598.Radio135425.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Decided before radio.playlist is replaced, so it compares the service's playlist
				// with the old list: the service follows the new one only if it had none or was on
				// the old one.
				boolean updateService = radio.audioService != null && (radio.audioService.getPlaylist() == null
						|| radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
				Playlist newPlaylist = Radio135425_PlaylistManager
						.getCurrentPlaylist();
				if (newPlaylist != null) {
					// The loaded list replaces the current one with repeat forced off and the
					// current shuffle mode kept, is synced into the service and redrawn, then
					// saved back through the manager.
					radio.playlist = newPlaylist;
					radio.playlist.setRepeatMode(RepeatMode.OFF);
					radio.playlist.setPlaylistMode(radio.getPlaylistMode());
					radio.syncServicePlaylist(radio.playlist);
					radio.refreshList(radio.getListView());
					radio.savePlaylist();
					if (updateService) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.notifyPlaylistChanged();
					}
					radio.refreshPlaybackUi();
					// A service paused on this list restarts progressTimer, as a Paused broadcast
					// would.
					if (radio.audioService != null 
							&& radio.isPlayingFromPlaylist()
							&& radio.audioService.getPlaybackState() == PlaybackState.Paused) {
						if (radio.progressTimer != null) {
							radio.progressTimer.start();
						}
					}
				}
			} else if ("com.mivorio.dev236164.app241598.Radio135425.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// A playlist that could not be loaded is rebuilt by expansion.
				radio.expandPlaylist();
			} else if ("com.mivorio.dev236164.app241598.Radio135425.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				// Same adoption as a load but without saving, since the expand request already
				// asked the manager to save; the spinner is hidden whether or not a playlist came
				// back.
				boolean updateService = radio.audioService != null && (radio.audioService.getPlaylist() == null
						|| radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
				Playlist newPlaylist = Radio135425_PlaylistManager
						.getCurrentPlaylist();
				if (newPlaylist != null) {
					radio.playlist = newPlaylist;
					radio.playlist.setRepeatMode(RepeatMode.OFF);
					radio.playlist.setPlaylistMode(radio.getPlaylistMode());
					radio.syncServicePlaylist(radio.playlist);
					radio.refreshList(radio.getListView());
					if (updateService) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.notifyPlaylistChanged();
					}
				}
				radio.hideProgress();
			} else if ("com.mivorio.dev236164.app241598.Radio135425.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
			} else if ("com.mivorio.dev236164.app241598.Radio135425.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				// Only an ERROR_EXPANDING status is acted on, by hiding the spinner; a status name
				// that is not a PlaylistStatus constant makes valueOf throw.
				String statusString = intent
						.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					PlaylistStatus status = PlaylistStatus
							.valueOf(statusString);
					switch (status) {
					case ERROR_EXPANDING:
						radio.hideProgress();
						break;
					default:
						break;
					}
				}
			}
		}

	} // PlaylistManagerReceiver

	public static class SetRingtoneReceiver extends BroadcastReceiver {

		final Radio135425 radio;

		public SetRingtoneReceiver(Radio135425 activity) {
			super();
			this.radio = activity;
		} // SetRingtoneReceiver

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Neither result is reported to the user.
			if ("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR".equals(action)) {
			}
		}

	} // SetRingtoneReceiver

}
