/*
 * Shows a radio playlist as a list, plays it through a bound AudioService and keeps the on-screen
 * controls in step with the service. The playlist is built directly from resource arrays, or, when
 * Playlist.restore reports it as expandable, it is loaded, expanded and saved through the
 * Radio135435_PlaylistManager service, and the playlist receiver installs the result. onStart
 * binds to the audio service and registers the three receivers; onStop saves the playlist, unbinds
 * and unregisters them, so broadcasts are handled only while the activity is started.
 * Package-visible fields and static helper methods let the receivers, connections and task
 * callbacks in other files read and change this state.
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

public class Radio135435 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sStartEnabled = true;
    /**
     * One helper shared by all instances; onCreate asks it for the "list" style that is applied to
     * the action bar.
     */
    private static ActionBarHelper2 sStyleHelper = new ActionBarHelper2();
    private Radio135435$PlaylistManagerReceiver playlistReceiver;
    private LoadTask metadataTask;
    private View trackInfoView;
    /**
     * Vertical scroll of the track info text. It is captured in onSaveInstanceState while the
     * dialog is showing and reset through resetTrackInfoScroll.
     */
    int trackInfoScrollY;
    /**
     * fillTrackInfo fills the track info fields, and onPrepareDialog shows them as rows of dialog
     * 2. They are saved and restored with the instance state, so a recreated dialog keeps them.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. The track info context action sets it, preparing
     * dialog 3 consumes it, and applying a result or a failure clears it. It is saved under
     * GettingTrackInfo.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running info fetch, if any; onDestroy cancels it.
     */
    TrackInfoTask infoTask;
    /**
     * hasTitleChanged compares against this value, and it is kept across recreation under the
     * LastBad7Html key. Declaring it volatile makes a write from another thread visible to the UI
     * thread.
     */
    volatile String lastBadHtml;
    /**
     * Holds the result of Playlist.restore. When true, the playlist goes through the manager
     * service, and onRestart and onStop load, expand or save it.
     */
    private boolean playlistExpandable;

    /**
     * When set, updateListAdapter may restart playback at track 0 once both a playlist and the
     * service are present; onCreate clears it.
     */
    boolean needsListRefresh;
    private boolean retainingConfig;
    /**
     * List scroll state. onSaveInstanceState takes it, onRestoreInstanceState gets it back, and
     * onResume applies it once.
     */
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * Set when the refresh spinner was requested before the options menu existed;
     * onCreateOptionsMenu then starts it.
     */
    private boolean progressPending;
    /**
     * Decides whether the refresh menu item is kept; when false, the item is removed from the
     * menu.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is on screen. onPrepareDialog fills dialog 2 only when it
     * is set, and it is saved with the instance state.
     */
    boolean showingTrackInfo;
    /**
     * Added to list positions to get playlist indexes. This class only reads it, so it stays 0 and
     * the two indexes match.
     */
    private int listOffset;
    Playlist playlist;
    ItemLoadTask pendingLoadTask;
    /**
     * May be null. resetSeekBar looks it up when needed, and onStop drops it so the next use finds
     * the current view.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView mBackgroundImage;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * The last text given to setTrackTitle. The receivers compare it with the no_track string to
     * decide whether a stopped player clears the title, and it is saved as StatusText.
     */
    String statusText;
    AudioService audioService;
    private Radio135435$AudioServiceReceiver audioServiceReceiver;
    boolean rebindPending;
    AudioCacheService audioCacheService;
    private Radio135435$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * -1 means the theme has not been resolved yet; onCreate resolves it once.
	 */
	int themeId = -1;
    /**
     * Overwritten from the play mode preference in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A single toast that showToast reuses.
     */
    private Toast toast = null;
    /**
     * serviceBound is package-visible and is not set to true in this class. serviceBindRequested
     * marks that bindService has already been called, so onStart binds once and onStop unbinds
     * when either flag is set.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * Fixed feature switches. None is reassigned in this class, so the context menu never offers
     * the ringtone, notification or alarm entries, it does offer sharing, and the options menu's
     * share item is removed.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    boolean autoPlayRequested = false;
    private int displayRotation = -1;
    /**
     * Both connections and both updaters hold this activity. updateNowPlayingUi posts
     * positionUpdater, and the static progress helpers start and stop progressUpdater.
     */
    private ServiceConnection playerConnection = new AudioServiceConnection(this);
    private ServiceConnection audioCacheConnection = new AudioCacheServiceConnection(this);
    ProgressUpdater progressUpdater = new ProgressUpdater(new ProgressUpdateCallback(this));
    Runnable positionUpdater = new PositionUpdateRunnable(this);

    /**
     * Static entry the service receiver uses to format a seek position; TimeFormatter decides the
     * format.
     */
    static String formatPosition(int position) {
    	return TimeFormatter.format(position);
    }

    /**
     * Builds "Title (Artist, Album, Genre)" with only the non-empty parts, for example title
     * "Song", artist "A", no album, genre "G" gives "Song (A, G)". The URI is appended after a
     * space when the item asks for it. With no title the URI alone is used, and a null item gives
     * an empty label. A non-empty result is wrapped in the listening_to string.
     */
    private String formatTrackLabel(AudioItem item) {
    	String s;
    	if (item != null) {
    		s = item.getTitle();
    		if (s != null && s.length() > 0) {
	    		String artist, album, genre;
	    		boolean hasArtist, hasAlbum, hasGenre;
	    		artist = item.getArtist();
	    		album = item.getAlbum();
	    		genre = item.getGenre();
	    		hasArtist = artist != null && artist.length() > 0;
	    		hasAlbum = album != null && album.length() > 0;
	    		hasGenre = genre != null && genre.length() > 0;
	    		if (hasArtist || hasAlbum || hasGenre) {
	    			s = s + " (";
	    			if (hasArtist) {
	    				s = s + artist;
	    				if (hasAlbum) {
	    					s = s + ", " + album;
	    				}
	    				if (hasGenre) {
	    					s = s + ", " + genre;
	    				}
	    			}
	    			else if (hasAlbum) {
	    				s = s + album;
	    				if (hasGenre) {
	    					s = s + ", " + genre;
	    				}
	    			}
	    			else if (hasGenre) {
	    				s = s + genre;
	    			}
	    			s = s + ")";
	    		}
		        if (item.showUri()) {
		        	if (s.length() > 0) {
		        		s = s + " ";
		        	}
		        	s = s + item.getUri();
		        }
    		} else {
    			String uri;
    			uri = item.getUri();
    			if (uri != null && uri.length() > 0) {
    				s = item.getUri();
    			} else {
    				s = "";
    			}
    		}
    	} else {
    		s = "";
    	}
    	return s.length() > 0 ? getString(R.string.listening_to, s) : "";
    }
    /**
     * Checks run in order: external storage mounted, playlist present, position valid, item not a
     * live stream, and for ringtones a device that can make calls. The first failed check shows a
     * toast. When all pass, SetRingtoneService is started with the item, the playlist directory
     * and the RingtoneManager type; the ringtone receiver listens for that service's broadcasts.
     */
    private void setAsSound(int position, int type) {
    	// Only proceed if external storage is actually mounted.
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		if (playlist != null) {
    			AudioItem item;
    			if (playlist.isValid(position)) {
    				item = playlist.getItem(position);
    			} else {
    				item = null;
    			}
    			if (item != null) {
    				boolean isStream;
    				PlayerType playerType;
    				
    				playerType = item.getPlayerType();
    				isStream = playerType.isStream();
    				if (isStream) {
    					String toastText;
    					toastText = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
    					Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
    				}
    				else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
    					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
    				}
    				else {
	    				Intent svcIntent;
	
	    				svcIntent = new Intent(this, SetRingtoneService.class);
	    				svcIntent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_ITEM", item);
	    				svcIntent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_FOLDER", playlist.getDirectory());
	    				svcIntent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_TYPE", type);
	    				startService(svcIntent);
    				}
    			} else {
    				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    			}
    		} else {
    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    		}
    	} else {
    		String toastText;
    		toastText = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
    		Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
    	}
    }
	/**
	 * maxAge is in milliseconds. Callers pass 86400000, which is 24 × 60 × 60 × 1000, or one day,
	 * or they pass 0. The file name is the same one that savePlaylist and expandPlaylist use, so
	 * all three work on one stored copy.
	 */
	private void requestPlaylistLoad(long maxAge) {
		Intent svcIntent;
		svcIntent = new Intent("com.mivorio.dev236164.app241598.Radio135435.PlaylistManager.action.LOAD", null,
								this, Radio135435_PlaylistManager.class);
		svcIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135435_playlist.json");
		svcIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(svcIntent);
	}
	@SuppressWarnings("deprecation")
	private void updateListAdapter(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				// The first call creates the adapter; later calls keep the same adapter object and
				// only swap in the current playlist.
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio135435));
			} else {
				PlaylistAdapter a;
				a = (PlaylistAdapter)getListAdapter();
				if (a != null) {
					a.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs;
			prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index, top;
				// Restores the scroll that savePlaybackPosition wrote to this activity's private
				// preferences; on first run both values default to 0, the top of the list.
				index = prefs.getInt("listIndex", 0);
				top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (needsListRefresh) {
				// Are we already using this playlist?
				if (playlist != null && audioService != null) {
					boolean isSame;
					// && binds tighter than ||, so playback restarts at track 0 whenever the
					// service is started, but a paused service restarts only when it holds a
					// different list. For example, a started service holding the same list still
					// reaches playTrack(0).
					isSame = playlist.matches(audioService.getPlaylist());
					// Will we be playing something?
					if (audioService.isStarted() || audioService.isPaused() && !isSame) {
						// Refresh the service with the new list.
						playTrack(0);
					}
					// The flag is cleared only here, once both playlist and service exist;
					// otherwise it stays set for the next call.
					needsListRefresh = false;
				}
			}
		}
	}

	/**
	 * Static bridge that lets the receiver classes in their own files reach this private method;
	 * the other one-line static wrappers in this class work the same way.
	 */
	static void loadListAdapter(Radio135435 radio, ListView lv) {
		radio.updateListAdapter(lv);
	}

	/**
	 * Task callbacks call this with the fetched data. The task and the pending item are cleared
	 * first, so the instance state no longer records a fetch in progress, and the dialog update is
	 * posted to the main handler instead of running on the calling thread.
	 */
	private void applyTrackMetadata(final AudioItem item, final StreamInfo2 info) {
		infoTask = null;
		pendingTrackInfoItem = null;
		if (mainHandler != null) {
			mainHandler.post(new TrackInfoReadyRunnable(this, item, info));
		}
	}

	/**
	 * Fills the track info fields from the item and, when available, the stream's server info.
	 */
	static void fillTrackInfo(Radio135435 radio, AudioItem item, StreamInfo2 info) {
		// StreamInfo2.none() is compared by reference, so only that exact object counts as no
		// info. With info, a non-empty song title is added after a blank line: item "Station" and
		// song "Tune" give "Station", two line separators, then "Tune". The server block lists
		// status, listeners, peak, max and bitrate on separate lines, and status reads online
		// whenever getStatus() is non-zero. Artist, album and year are always blank, so dialog 2
		// hides those rows.
		if (info != null && info != StreamInfo2.none()) {
			String newline;
			newline = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			radio.trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? radio.getString(R.string.metadata_status_online)
							: radio.getString(R.string.metadata_status_offline))
					.append(newline)
					.append(radio.getString(R.string.metadata_current_listeners,
							info.getCurrentListeners(), info.getUniqueListeners())).append(newline)
					.append(radio.getString(R.string.metadata_peak_listeners,
							info.getPeakListeners())).append(newline)
					.append(radio.getString(R.string.metadata_max_listeners,
							info.getMaxListeners())).append(newline)
					.append(radio.getString(R.string.metadata_bitrate,
							info.getBitrate())).toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
	}

	/**
	 * The mode is set on both the activity's playlist and the service's, which may be separate
	 * objects, and then stored as PLAYLIST_MODE in the shared AudioActivity preferences; commit
	 * writes synchronously. getPlaylistMode does not read this stored value back.
	 */
	private void setPlaylistMode(PlaylistMode newMode, String toastText) {
		if (playlist != null) {
			playlist.setMode(newMode);
		}
		Playlist playlist2;
		if (audioService != null) {
			playlist2 = audioService.getPlaylist();
		} else {
			playlist2 = null;
		}
		if (playlist2 != null) {
			playlist2.setMode(newMode);
		}
		// Store the new setting
        SharedPreferences prefs;
        prefs = getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity", 0);
        if (prefs != null) {
	        SharedPreferences.Editor editor;
	        editor = prefs.edit();
	        if (editor != null) {
		        editor.putString("PLAYLIST_MODE", newMode.name());
		        editor.commit();
	        }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
	}
	/**
	 * Follows the same pattern as setPlaylistMode: the service and the activity's playlist both
	 * get the mode, and it is stored as REPEAT_MODE. Loaded playlists still start with
	 * getDefaultRepeatMode, which is OFF.
	 */
	private void setRepeatMode(RepeatMode newMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}
		// Store the new setting
        SharedPreferences prefs;
        prefs = getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity", 0);
        if (prefs != null) {
	        SharedPreferences.Editor editor;
	        editor = prefs.edit();
	        if (editor != null) {
		        editor.putString("REPEAT_MODE", newMode.name());
		        editor.commit();
	        }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
	}
	/**
	 * When both buttons exist, exactly one is visible. Pause shows only when playing is true and
	 * the service holds this activity's playlist; otherwise play shows. Each button is looked up
	 * on first use.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean playingThis;
		playingThis = playing && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingThis) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingThis) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Feature switches fixed for this build.
	static boolean isAlbumArtEnabled() {
		return false;
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * service's cache path for that URI.
	 */
	static boolean isCached(Radio135435 radio, String uri) {
		return radio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(radio.audioCacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * Null never counts as changed; while lastBadHtml is unset, any non-null string does.
	 * onPrepareDialog passes the stream URI here.
	 */
	private boolean hasTitleChanged(final String html) {
		boolean changed;
		changed = html != null && !html.equals(lastBadHtml);
		return changed;
	}
	/**
	 * Requires the list adapter to be set, because the item is read from the adapter at the same
	 * index as the playlist. The service gets the playlist and is prepared with autoplay off, and
	 * then the play action carries TRACK_INDEX. If the service is not bound yet, the same intent
	 * is used to bind it. Nothing happens without both an item and a service.
	 */
	private void playTrack(int index) {
		AudioItem item;
		if (playlist != null) {
			playlist.select(index);
		}
		item = (AudioItem)getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			Intent svcIntent;
			audioService.setPlaylist(playlist);
			audioService.prepare();
			audioService.setAutoPlay(false); // We always explicitly send play below...
			svcIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			svcIntent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX", index);
			startService(svcIntent);
			// With the reference cleared, the next updateNowPlayingUi call sets the title again,
			// because it only does so when trackTitleView is null.
			trackTitleView = null; // Request re-query of track title view
			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(svcIntent, playerConnection, BIND_AUTO_CREATE);
			} else {
				updateNowPlayingUi();
			}
		}
	}

	static void deliverTrackMetadata(Radio135435 radio, AudioItem item, StreamInfo2 info) {
		radio.applyTrackMetadata(item, info);
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping its current track selected.
	 */
	static void syncServicePlaylist(Radio135435 radio, Playlist newList) {
		// Callers set radio.playlist to newList before calling, so the contains test normally
		// checks the old service list against the new one. Without a service or list nothing
		// happens, and with no old list the new one is installed directly. If the old list neither
		// contains nor matches the new one, the service keeps its list. Otherwise the playing item
		// is located again. For example, if old index 3 no longer holds the service's current item
		// and that item now sits at 5, index 5 is selected, found by equality first and then by
		// URI.
		if (radio.audioService != null && newList != null) {
			Playlist oldList;
			oldList = radio.audioService.getPlaylist();
			if (oldList != null) {
				Playlist.reset();
				if (!oldList.contains(radio.playlist)) {
					if (!oldList.matches(newList)) {
						return;
					}
					int queuePosition;
					queuePosition = oldList.getCurrentIndex();
					if (queuePosition == -1 || !AudioItem.isSameTrack(oldList.getItem(queuePosition),
							radio.audioService.getCurrentItem())) {
						AudioItem queueItem;
						queueItem = radio.audioService.getCurrentItem();
						if (queueItem != null) {
							queuePosition = newList.indexOf(queueItem);
							if (queuePosition == -1) {
								queuePosition = newList.indexOfUri(queueItem.getUri());
							}
						} else {
							queuePosition = -1;
						}
					}
					if (newList.isValid(queuePosition)) {
						newList.select(queuePosition);
					}
				}
				newList.setState(radio.audioService.getState());
			}
			radio.audioService.setPlaylist(newList);
			radio.audioService.prepare();
		}
	}

	static void showPlayPauseButtons(Radio135435 radio, boolean playing) {
		radio.updatePlayPauseButtons(playing);
	}

	/**
	 * One Toast is kept and only its text is replaced, so repeated messages reuse it; null or
	 * empty messages show nothing.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			// Now let's show the (potentially new) toast
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	static boolean isStreamOnly() {
		return true;
	}

	static boolean checkTitleChanged(Radio135435 radio, String html) {
		return radio.hasTitleChanged(html);
	}

	/**
	 * The time view is looked up on first use and cached; startProgressUpdates relies on that
	 * cached reference.
	 */
	private void setTimeText(String timeText) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}
    /**
     * Maps a RingtoneManager type to its label. Any other value throws IllegalArgumentException,
     * so setAsSound must receive one of the three constants.
     */
    private String getSoundTypeName(int type) {
    	String name;
    	switch (type) {
    	case RingtoneManager.TYPE_ALARM:
    		name = getString(R.string.alarm_sound);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION:
    		name = getString(R.string.notification_sound);
    		break;
    	case RingtoneManager.TYPE_RINGTONE:
    		name = getString(R.string.ringtone);
    		break;
    	default:
    		throw new IllegalArgumentException("Invalid type: " + type);
    	}
    	return name;
    }

	static boolean isNowPlayingTextEnabled() {
		return true;
	}

	/**
	 * Like the other small static helpers below, this lets code outside the class reset an
	 * activity field; the return value is always the constant shown.
	 */
	static int resetTrackInfoScroll(Radio135435 radio) {
		radio.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * A Handler built with no argument attaches to the looper of the thread that creates the
	 * activity, so runnables posted to it run on the main thread.
	 */
	private final Handler mainHandler = new Handler();

	/**
     * @param titleText the titleText to set
     */
	final void setTrackTitle(String titleText) {
		statusText = titleText;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(titleText);
		}
	}

	static boolean isDownloadEnabled() {
		return false;
	}

	static AudioItem clearPendingTrackInfoItem(Radio135435 radio) {
		radio.pendingTrackInfoItem = null;
		return null;
	}

	/**
	 * The playlist receiver gives this mode to every playlist it installs, whatever REPEAT_MODE
	 * was stored.
	 */
	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static TrackInfoTask clearInfoTask(Radio135435 radio) {
		radio.infoTask = null;
		return null;
	}

	/**
	 * Builds an empty playlist shell with the playlist path, the playlist mode and this class as
	 * owner, and hands it to the manager through its static current-playlist slot. The intent then
	 * asks the manager to fill the shell from the four resource arrays and save it to the shared
	 * JSON file. The refresh spinner runs until the playlist receiver sees EXPANDED or an
	 * expansion error. If the builder returns null, a toast is shown and the list is rebound to
	 * the playlist already held.
	 */
	final void expandPlaylist() {
		Intent svcIntent;
		svcIntent = new Intent("com.mivorio.dev236164.app241598.Radio135435.PlaylistManager.action.EXPAND", null,
								getApplicationContext(), Radio135435_PlaylistManager.class);
		Playlist list;
		list = new PlaylistExpander(this).setPath("Radio135435/radio_playlist_241598_236164_135435")
										.setSource(PlaylistSource.AUTOMATIC)
										.setMode(getPlaylistMode())
										.setRepeatMode(RepeatMode.OFF)
										.setOwner(getClass().getName())
										.build(); 
		if (list != null) {
			Radio135435_PlaylistManager.setCurrentPlaylist(list);
			svcIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILES_RES_ID", R.array.Radio135435_track_files);
			svcIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio135435_track_titles);
			svcIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio135435_track_descriptions);
			svcIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio135435_track_types);
			svcIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135435_playlist.json");
			svcIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(svcIntent);
			showRefreshProgress();
		}
		else {
			// Unable to expand.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	/**
	 * As written, the result is always SEQUENTIAL. mode is set before the null check, so the
	 * playlist and service fallbacks are never reached and the stored PLAYLIST_MODE is not
	 * consulted.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode;
		mode = PlaylistMode.SEQUENTIAL;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getMode();
			} else {
				if (audioService != null) {
					mode = audioService.getPlaylistMode();
				} else {
					mode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return mode;
	}
	/**
	 * Saves the first visible row's index and its top offset in pixels (0 for an empty list) for
	 * updateListAdapter to restore, along with the playlist's state name and current index.
	 * onPause calls it, and so does the refresh action before expanding.
	 */
	@SuppressWarnings("deprecation")
	private void savePlaybackPosition() {
		int index, top;
		View child;
		index = getListView().getFirstVisiblePosition();
		child = getListView().getChildAt(0);
		if (child == null) {
			top = 0;
		} else {
			top = child.getTop();
		}
	
		SharedPreferences state;
		state = getPreferences(MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor editor;
			editor = state.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name()); 
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * False until the service is bound and a playlist exists; the receivers use it to ignore
	 * playback of any other list.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null &&
				playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Does nothing until setTimeText has looked up the time view, because the updater is only
	 * started together with showing that view.
	 */
	static void startProgressUpdates(Radio135435 radio) {
		if (radio.progressUpdater != null && radio.timeCurrentView != null) {
			radio.progressUpdater.start();
			radio.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

    /** Whether the current device can make phone calls; assumed when it cannot be determined. */
    private boolean hasTelephony() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
	/**
	 * The text is chosen in this order: the service's current title wrapped in listening_to,
	 * skipped when it equals no_track, plus the URI when the item asks for it; then the selected
	 * playlist item's label; then listening_to with the app name. For example, a service title
	 * "Jazz" with showUri false gives listening_to("Jazz").
	 */
	private Intent createShareIntent() {
		String shareText;
		shareText = "";
		if (audioService != null && audioService.hasTrack()) {
			String title;
			title = audioService.getTrackTitle();
			if (title != null && title.length() > 0 &&
					!title.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, title);
			}
	        AudioItem item = audioService.getCurrentItem();
	        if (item != null && item.showUri()) {
	        	if (shareText.length() > 0) {
	        		shareText += " ";
	        	}
	        	shareText += item.getUri();
	        }
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = formatTrackLabel(playlist.getSelectedItem());
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}
        Intent shareIntent;
       shareIntent = new Intent(Intent.ACTION_SEND);
       shareIntent.setType("text/plain");
       shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	static void updateTimeText(Radio135435 radio, String timeText) {
		radio.setTimeText(timeText);
	}

	/**
	 * If the menu item does not exist yet, the request is kept in progressPending and
	 * onCreateOptionsMenu applies it.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			// We'll set a flag to start 'spinning' when the menu can be updated.
			progressPending = true;
		}
	}

	/**
	 * Also runs when playback stops; the seek bar is looked up again if onStop dropped it.
	 */
	static void resetSeekBar(Radio135435 radio) {
		if (radio.seekBar == null) {
			radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}
		radio.setTimeText("0:00");
	}

	/**
	 * progressPending is cleared too, so a later menu creation does not restart the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}
	/**
	 * Acts only while the service holds this activity's playlist. The title is set only when
	 * trackTitleView is null, as it is after playTrack or onStop. A position of -1 shows 0:00, and
	 * while playing, positionUpdater is posted to run after 1000 ms.
	 */
	final void updateNowPlayingUi() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getTrackTitle());
				}
				int position;
				position = audioService.getPosition();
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
	 * Save the expanded/shuffled playlist.
	 */
	final void savePlaylist() {
		Intent svcIntent;
		svcIntent = new Intent("com.mivorio.dev236164.app241598.Radio135435.PlaylistManager.action.SAVE", null,
								this, Radio135435_PlaylistManager.class);
		svcIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135435_playlist.json");
		Radio135435_PlaylistManager.setCurrentPlaylist(playlist);
		startService(svcIntent);
	}

	static void stopProgressUpdates(Radio135435 radio) {
		if (radio.progressUpdater != null) {
			radio.progressUpdater.stop();
		}
	}

	static void playFirstTrack(Radio135435 radio) {
		radio.playTrack(0);
	}

	static boolean clearListRefresh(Radio135435 radio) {
		radio.needsListRefresh = false;
		return false;
	}

	static ItemLoadTask clearPendingLoadTask(Radio135435 radio) {
		radio.pendingLoadTask = null;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.back(this);

		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId;
			viewId = v.getId();
			// Each press sends the playlist to the service again and prepares it. TRACK_INDEX is
			// the playlist's current index as it stands (this class uses -1 for no selection), or
			// 0 when there is no playlist. PLAYER_TYPE 3 matches the bind intent in onStart.
			if (viewId == R.id.play) {
				if (audioService != null) {
					Intent svcIntent;
					audioService.setPlaylist(playlist);
					audioService.prepare();
					svcIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					svcIntent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					svcIntent.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);
					startService(svcIntent);
				}
			} else if (viewId == R.id.pause) {
					if (audioService != null) {
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.prev) {
				// While the service plays this list, previous and next are sent to the service;
				// otherwise only the local selection moves and the rows are redrawn.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
				}
				else {
					if (playlist != null) {
						playlist.moveToPrevious();
						@SuppressWarnings("deprecation")
						BaseAdapter a = (BaseAdapter)getListAdapter(); 
						if (a != null) {
							a.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else {
					if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
						@SuppressWarnings("deprecation")
						BaseAdapter a = (BaseAdapter)getListAdapter(); 
						if (a != null) {
							a.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Because getPlaylistMode always returns SEQUENTIAL, this toggle takes the
				// shuffle-on branch on every press.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode playlistMode;
				playlistMode = RepeatMode.OFF;
				// The switch reads a local fixed to OFF, so each press sets ONE_TRACK and shows
				// the repeating-current-song message.
				switch (playlistMode) {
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
			}
		}
	}

	/**
	 * onCreateContextMenu stores the list position as the item id and the action as the group id,
	 * and the position is shifted by listOffset to index the playlist. Every group listed here
	 * returns true, even when a feature switch or a missing playlist means nothing was done.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int contextId;
		contextId = item.getItemId();
		if (contextId != -1) {
			int actualPosition;
			actualPosition = listOffset + contextId;
			switch (item.getGroupId()) {
				case 1 : // Set as ringtone
					if (ringtoneEnabled) {
						setAsSound(actualPosition, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2 : // Set as notification sound
					if (notificationSoundEnabled) {
				        setAsSound(actualPosition, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3 : // Set as alarm sound
					if (alarmSoundEnabled) {
				        setAsSound(actualPosition, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4 : // Share
					if (shareEnabled) {
						Intent shareIntent;
						shareIntent = null;
						if (playlist != null) {
							AudioItem selectedItem;
							selectedItem = playlist.getItem(actualPosition);
							if (selectedItem != null) {
								String shareText;
								shareText = formatTrackLabel(selectedItem);
						        if (shareText.length() == 0) {
						            shareText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
						        }
				                shareIntent = new Intent(Intent.ACTION_SEND);
				                shareIntent.setType("text/plain");
				                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			            	}
							else {
			    				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
			    					.show();
			    			}
						} else {
			    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				// Only records the item and shows dialog 3; the fetch starts when onPrepareDialog
				// runs for id 3.
				case 6: // Display track info
					if (playlist != null) {
						AudioItem selectedItem;
						selectedItem = playlist.getItem(actualPosition);
						if (selectedItem != null) {
							selectedItem.getPlayerType().isStream();
							this.pendingTrackInfoItem = selectedItem;
							showDialog(3);
						}
					}
					break;
				case 11:
					// Start/Resume download
					if (playlist != null) {
						AudioItem item;
						item = playlist.getItem(actualPosition);
						// Streams are never downloaded. When the cache service is bound, the
						// download is queued directly; otherwise AudioCacheService is started with
						// a DOWNLOAD intent. The third queueDownload argument matches the
						// fallback's AUTOPLAY extra: true here, false for group 12.
						if (item != null && item.canDownload()) {
							if (!item.getPlayerType().isStream()) {
								if (audioCacheService != null) {
									audioCacheService.queueDownload(item.getUri(), false, true);
								} else {
									Intent downloadIntent;
									downloadIntent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD", null,
																getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", item.getUri());
									downloadIntent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", true);
									startService(downloadIntent);
								}
							}
						}
					}
					break;
				case 12:
					// Resume download
					if (playlist != null) {
						AudioItem item;
						item = playlist.getItem(actualPosition);
						if (item != null && item.canDownload()) {
							if (!item.getPlayerType().isStream()) {
								if (audioCacheService != null) {
									audioCacheService.queueDownload(item.getUri(), false, false);
								} else {
									Intent downloadIntent;
									downloadIntent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD", null,
																getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", item.getUri());
									downloadIntent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", false);
									startService(downloadIntent);
								}
							}
						}
					}
					break;
				case 13:
					// Cancel download
					if (playlist != null && audioCacheService != null) {
						AudioItem item;
						item = playlist.getItem(actualPosition);
						if (item != null) {
							audioCacheService.cancelDownload(item.getUri());
						}
					}
					break;
				case 14:
					// Play track
					playTrack(actualPosition);
					break;
				case 15:
					playTrack(actualPosition);
					break;
				case 16:
					// Pause
					if (audioService != null && playlist != null) {
						boolean isCurrent;
						// Pause and stop act only on the row that is the current track of the list
						// the service holds; any other row is ignored.
						isCurrent = playlist.matches(audioService.getPlaylist()) &&
										playlist.isCurrent(actualPosition);
						if (isCurrent) {
							Intent svcIntent;
							audioService.prepare();
							audioService.setAutoPlay(false);
							svcIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(svcIntent);
						}
					}
					break;
				case 17:
					// Stop
					if (audioService != null && playlist != null) {
						boolean isCurrent;
						isCurrent = playlist.matches(audioService.getPlaylist()) &&
										playlist.isCurrent(actualPosition);
						if (isCurrent) {
							Intent svcIntent;
							audioService.prepare();
							audioService.setAutoPlay(false);
							svcIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(svcIntent);
						}
					}
					break;
				case 18:
					// Reset position
					if (audioService != null && playlist != null) {
						boolean changed;
						changed = false;
						boolean isCurrent;
						isCurrent = playlist.matches(audioService.getPlaylist()) &&
										playlist.isCurrent(actualPosition);
						// For the current track, the service's current item is cleared and the
						// cached position is set to 0. For any other row, only the cached position
						// is reset, and only when the cache service is bound. The rows are redrawn
						// only if something changed.
						if (isCurrent) {
							audioService.prepare();
							audioService.setAutoPlay(false);
							audioService.clearCurrent();
							if (audioCacheService != null) {
								audioCacheService.setPosition(playlist.getFileName(actualPosition), 0);
							}
							changed = true;
						} else {
							if (audioCacheService != null) {
								audioCacheService.setPosition(playlist.getFileName(actualPosition), 0);
								changed = true;
							}
						}
						if (changed) {
							@SuppressWarnings("deprecation")
							BaseAdapter a;
							a = (BaseAdapter)getListAdapter();
							if (a != null) {
								a.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					// Remove
					if (playlist != null) {
						AudioItem item;
						item = playlist.getItem(actualPosition);
						if (item != null) {
							// Deletes the cached file through the bound cache service, or starts
							// the service with a DELETE intent when it is not bound.
							if (audioCacheService != null) {
								audioCacheService.deleteCache(item.getUri());
							} else {
								Intent deleteCacheIntent;
								deleteCacheIntent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DELETE", null,
																getApplicationContext(), AudioCacheService.class);
								deleteCacheIntent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", item.getUri());
								startService(deleteCacheIntent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
				}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		// The controls stub is inflated with the radio layout, and NO_ID leaves the inflated
		// root's own id in place; if inflation yields nothing, the stub is hidden.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			if (controls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView)controls.findViewById(R.id.track_title);
				if (textView != null) {
					// If the parser throws IllegalArgumentException, the title keeps its default
					// colour.
					try {
						textView.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException e) {
						// Ignored
					}
				}
			}
		}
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
			themeId = ActionBarHelper.getThemeId(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.applyStyle(actionBar, false, sStyleHelper.getStyle(this, "list"));
			ActionBarHelper.setup(this, actionBar, themeId);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);
		mBackgroundImage = (ImageView)findViewById(R.id.background_image);
		if (mBackgroundImage != null) {
			BitmapLoader.setScaledBitmap(mBackgroundImage, getResources(), R.drawable.radio135435_background_image);
		}
		View frost;
		frost = findViewById(R.id.background_frosting);
		if (frost != null) {
			// Alpha 0x7F is 127 out of 255, about half opacity.
			frost.setBackgroundColor(0x7F333333); // Semi-transparent dark grey
		}
		boolean restoringTrackInfo;
		// Reads back what onSaveInstanceState wrote, so the keys must match there, including
		// LastBad7Html and GettingTrackInfo.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String msg;
			msg = "got mLastBad7Html: " + lastBadHtml;
			pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// Set when a fetch was in progress or the info dialog was open.
			restoringTrackInfo = pendingTrackInfoItem != null || showingTrackInfo;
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
	
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		needsListRefresh = false;
		// When the manager is not busy, an expandable playlist is requested from storage;
		// otherwise the playlist is built straight from the four resource arrays and bound. While
		// the manager is busy, nothing is loaded here and the playlist receiver installs the list.
		// Only a fresh start recomputes the expandable flag.
		if (!Radio135435_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.restore(this, R.array.Radio135435_track_types, R.array.Radio135435_track_files); 
			if (playlistExpandable) {
				needRefreshAction = true;
				// Accept a cached playlist up to a day old unless track info is being restored.
				requestPlaylistLoad(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			} else {
				playlist = new PlaylistExpander(this).setPath("Radio135435/radio_playlist_241598_236164_135435")
				.setResources(this, R.array.Radio135435_track_files, R.array.Radio135435_track_titles,
								R.array.Radio135435_track_descriptions, R.array.Radio135435_track_types)
													.setSource(PlaylistSource.AUTOMATIC)
													.setMode(getPlaylistMode())
													.setRepeatMode(RepeatMode.OFF)
													.setOwner(getClass().getName()) 
													.build(); 
				updateListAdapter(lv);
			}
		}
		else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.restore(this, R.array.Radio135435_track_types, R.array.Radio135435_track_files); 
				needRefreshAction = playlistExpandable;
			}
			if (Radio135435_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// While this activity is in front, the hardware volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.attach(this, (LinearLayout)findViewById(R.id.contentLayout));
		AppInitializer.initialize(this);
        Display display;
        display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
        	displayRotation = display.getRotation();
        }
	}

	/**
	 * Only rows at a valid playlist index get entries. Each entry's item id is the raw list
	 * position and its group id is the action, which onContextItemSelected decodes. The ringtone
	 * entry also needs a device that can make calls. Of the fixed switches only share is on, so
	 * the menu holds track info, when the row has an item, and share.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info;
		info = (AdapterView.AdapterContextMenuInfo)menuInfo;
 		int actualPosition;
		actualPosition = info.position + listOffset;
		if (playlist != null && playlist.isValid(actualPosition)) {
			AudioItem item;
			item = playlist.getItem(actualPosition);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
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

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Dialog 2 shows the track info, dialog 3 is shown while it is being fetched.
		switch(id) {
			case 0 :
			{
				dialog = DialogFactory.createDialog(this);
				break;
			}
			// trackInfoView is kept so that onPrepareDialog can fill its rows and
			// onSaveInstanceState can read its scroll; it is inflated without a parent because the
			// AlertDialog hosts it.
			case 2: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
                    .setOnCancelListener(new TrackInfoCancelListener(this))
                    .create();
				break;
			}
			// Dialog 3 only shows progress; onPrepareDialog starts the fetch itself.
			case 3: {
				ProgressDialog pdialog;
				pdialog = new ProgressDialog(this);
				dialog = pdialog;
				pdialog.setMessage(getString(R.string.getting_track_info));
	            pdialog.setIndeterminate(true);
	            pdialog.setOnCancelListener(new ProgressCancelListener(this));
	            break;
			}
			default : {
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater;
        menuInflater = getSupportMenuInflater();
 		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        // shareMenuEnabled is false and is never set in this class, so the share item is removed.
        if (shareMenuEnabled) {
	        MenuItem shareItem;
	        shareItem = menu.findItem(R.id.share);
	        if (shareItem != null) {
	        	ShareActionProvider shareProvider;
	        	shareProvider = (ShareActionProvider)shareItem.getActionProvider();
	        	if (shareProvider != null) {
		        	shareProvider.a("share_history.xml");
		        	shareProvider.a(createShareIntent());
	        	}
	        }
        }
        else {
        	menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for expandable playlists, and a spinner requested before
		// the menu existed starts now.
		if (needRefreshAction) {
	        refreshMenuItem = menu.findItem(R.id.refresh);
	        if (progressPending) {
	        	showRefreshProgress();
	        }
		} else {
			refreshMenuItem = null; 
			// Remove item from options menu
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.destroy(this);
		super.onDestroy();
		AudioService service = this.audioService;
		// The info task is cancelled and the pending item dropped, and the background drawables
		// are detached from the image view.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrackInfoItem = null;
		this.audioService = null;
		if (mBackgroundImage != null) {
			mBackgroundImage.setImageDrawable(null);
			mBackgroundImage.setBackgroundDrawable(null);
			mBackgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int actualPosition;
		actualPosition = listOffset + position;
		// A tap plays the row's track; negative indexes are skipped.
		if (actualPosition >= 0) {
			playTrack(actualPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	Intent intent;
		boolean handled;
		handled = false;
    	switch (item.getItemId()) {
    		case R.id.share : {
    			intent = createShareIntent();
    			startActivity(intent);
    			handled = true;
                break;
            }
    		// The scroll position is saved before expanding, so updateListAdapter can return the
    		// rebuilt list to it.
    		case R.id.refresh : {
				savePlaybackPosition();
    			expandPlaylist();
    			handled = true;
    			break;
    		}
    		case R.id.stop : {
    			if (audioService != null) {
    		        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
    			}
    			handled = true;
    			break;
    		}
    		// The shuffle items do not set handled, so after the mode changes they are still
    		// passed on to ActionBarHelper and then the superclass below.
    		case R.id.shuffle_mode_on : {
    			setPlaylistMode(PlaylistMode.SHUFFLE, null);
    			break;
    		}
    		case R.id.shuffle_mode_off : {
    			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
    			break;
    		}
    		case R.id.repeat_mode_off : {
    			if (playlist != null) {
    				setRepeatMode(RepeatMode.OFF, null);
    				handled = true;
    			}
    			break;
    		}
    		case R.id.repeat_mode_single : {
    			if (playlist != null) {
    				setRepeatMode(RepeatMode.ONE_TRACK, null);
    				handled = true;
    			}
    			break;
    		}
    		case R.id.repeat_mode_all : {
    			if (playlist != null) {
    				setRepeatMode(RepeatMode.ALL_TRACKS, null);
    				handled = true;
    			}
    			break;
    		}
    		// Whatever the playlist state, this shows the no-current-track toast.
    		case R.id.goto_current_track : {
    			if (playlist != null) {
    				AudioService service = this.audioService;
    			}
    			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
    			handled = true;
    			break;
    		}
    	}
    	// Unhandled items go to ActionBarHelper and then to the superclass if the helper declines;
    	// every other item reports true.
    	if (!handled && !ActionBarHelper.handleMenuItem(this, item)) {
    		handled = super.onOptionsItemSelected(item);
    	}
    	else {
    		handled = true;
    	}
        return handled;
	}

    @Override
    protected void onPause() {
    	LifecycleHelper.pause(this);
		super.onPause();
		// The list scroll is saved on every pause so updateListAdapter can restore it.
		savePlaybackPosition();
		retainingConfig = false;
    }

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 is filled only while showingTrackInfo is set. The artist, album, year, server
		// and description rows each show their heading, divider and text when the field is
		// non-empty, and hide all three otherwise. An empty title shows track_has_no_title
		// instead.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				// Set title.
				TextView textView;
				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				// Set artist.
				View heading, line;
				heading = trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				// Set album.
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				// Set year.
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				// Set shoutcast info.
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				// Set description info.
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView;
						scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The saved scroll is applied by a runnable posted to the scroll
							// view's queue instead of being set immediately.
							scrollView.post(new TrackInfoScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts the fetch for pendingTrackInfoItem. A stream whose URI passes
			// hasTitleChanged gets server info from a StreamInfoTask; other streams get
			// StreamInfo2.none() straight away. Local files are opened from assets under the
			// playlist directory when that is non-empty, so folder "radio" and uri "a.mp3" give
			// "radio/a.mp3". Remote files use a StreamFetchTask.
			if (pendingTrackInfoItem != null) {
				PlayerType playerType;
				playerType = pendingTrackInfoItem.getPlayerType();
				if (playerType.isStream()) {
					if (hasTitleChanged(pendingTrackInfoItem.getUri())) {
						AudioItem item;
						item = pendingTrackInfoItem;
						pendingTrackInfoItem = item;
						ShoutcastCallback callback;
						callback = new ShoutcastCallback(this, item);
					    StreamInfoTask task;
					    task = new StreamInfoTask(callback);
						infoTask = task;
					    task.execute(item.getUri());
					} else {
						applyTrackMetadata(pendingTrackInfoItem, StreamInfo2.none());
					}
				} else {
					AudioItem item;
					item = pendingTrackInfoItem;
					pendingTrackInfoItem = item; 
					TrackInfoCallback callback;
					callback = new TrackInfoCallback(this, item);
					if (item.isLocal()) {
					    MetadataTask task;
					    task = new MetadataTask(callback);
						infoTask = task;
						try {
							String uri;
							String folder;
							uri = item.getUri();
							folder = playlist != null ? playlist.getDirectory() : null;
							if (folder != null && !"".equals(folder)) {
								uri = folder + "/" + uri;
							}
							task.execute(getAssets().openFd(uri));
						}
						catch (IOException e) {
							// If the asset cannot be opened, the task and pending item are cleared
							// and the failure runnable is posted instead of starting the task.
							e.printStackTrace();
							infoTask = null;
							pendingTrackInfoItem = null;
							if (mainHandler != null) {
								mainHandler.post(new TrackInfoFailedRunnable(this, item));
							}
						}
					} else {
					    StreamFetchTask task;
					    task = new StreamFetchTask(callback);
						infoTask = task;
					    task.execute(item.getUri());
					}
				}
			} else {
				if (mainHandler != null) {
					mainHandler.post(new NoTrackInfoRunnable(this));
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
		// For expandable playlists, the manager's stored status decides: EXPANDED starts a new
		// expansion, SAVED requests a load with the one-day limit, and any other status does
		// nothing.
		if (playlistExpandable) {
			LifecycleHelper.restart();
			PlaylistStatus status = Radio135435_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// Request a load if cached copy is older than 1 day.
				requestPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Kept until onResume, when the list view applies it once.
		listState = state.getParcelable("listState");
	}

	@Override
    protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.resume(this);
    }

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate or onRestoreInstanceState reads back each key written here, so renaming a key
		// on only one side loses that value.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The info text's scroll is captured only while the dialog is showing; otherwise
		// trackInfoScrollY is not written.
		if (showingTrackInfo && trackInfoView != null) {
			View scroll;
			scroll = trackInfoView.findViewById(R.id.scrollview);
			if (scroll != null) {
				trackInfoScrollY = scroll.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.start(this);
        ActionBarHelper.applyTheme(getSupportActionBar(), themeId); 
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		// Bind to the audio service
		if (!serviceBound) {
			// Binding is requested only once. serviceBindRequested stays set until onStop unbinds,
			// so repeated starts do not bind twice.
			if (!serviceBindRequested) {
				serviceBindRequested = true;
				Intent svcIntent;
				svcIntent = new Intent("com.mivorio.dev236164.app241598.audio.action.START", null,
						this,
						AudioService.class);
				svcIntent.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);
				bindService(svcIntent, playerConnection, BIND_AUTO_CREATE);
			}
		}

		// Each receiver is created and registered only when its field is null, and onStop
		// unregisters and clears all three, so each start registers each receiver once.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter;
				intentFilter = new IntentFilter("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED");
				intentFilter.addAction("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED");
				intentFilter.addAction("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED");
				intentFilter.addAction("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED");
				intentFilter.addAction("com.mivorio.dev236164.app241598.broadcast.ERROR");
				intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
				
			audioServiceReceiver = new Radio135435$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter;
		    intentFilter = new IntentFilter("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR");
		    intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
				
			setRingtoneReceiver = new Radio135435$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter intentFilter;
		    intentFilter = new IntentFilter("com.mivorio.dev236164.app241598.Radio135435.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev236164.app241598.Radio135435.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev236164.app241598.Radio135435.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev236164.app241598.Radio135435.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev236164.app241598.Radio135435.PlaylistManager.broadcast.ERROR");
		    intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
				
			playlistReceiver = new Radio135435$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}
		// Refreshes the controls from the service; it does nothing before the service is bound.
		updateNowPlayingUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved only when the manager is not already saving or expanding it.
		if (playlistExpandable) {
			if (!Radio135435_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		// Unbinding whenever a bind was requested matches the bindService call made in onStart or
		// playTrack.
		if (serviceBound || serviceBindRequested) {
			unbindService(playerConnection);
			serviceBound = false;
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
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// The cached views are dropped so they are looked up again, and a null trackTitleView also
		// makes updateNowPlayingUi set the title again on the next start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.stop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}
}
