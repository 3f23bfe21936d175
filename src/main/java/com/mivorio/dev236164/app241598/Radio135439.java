/*
 * Drives a list screen of radio tracks. It builds or loads a playlist, shows it in a ListView, and
 * sends play, pause, stop, skip, download, delete and ringtone requests to services as intents.
 * Playback state comes back through a bound AudioService and three broadcast receivers, registered
 * in onStart and unregistered in onStop. Those receivers call the package-level static helpers
 * here to update the title, time text and play/pause buttons. Expandable playlists are loaded or
 * expanded by Radio135439_PlaylistManager, which returns the result through its static current
 * playlist. Scroll position, repeat and shuffle modes, and track-info dialog state are kept in
 * preferences and the instance bundle.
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

/**
 * Implements View.OnClickListener so onCreate can register the activity itself on the play, pause
 * and stop buttons.
 */
public class Radio135439 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Shared by all instances; used in onCreate to get the action bar title.
	 */
	private static ActionBarHelper2 helper = new ActionBarHelper2();

	private static boolean sInitialized = true;

    /**
     * Hands p to the bound service, first carrying over the service's current track and state. If
     * the service's playlist differs from activity.playlist and is not the same list as p, it
     * returns without touching the service. Nothing happens when the service is unbound or p is
     * null.
     */
    static void applyPlaylist(final Radio135439 activity, final Playlist p)
    {
    	if (activity.audioService != null && p != null)
    	{
			Playlist oldPlaylist = activity.audioService.getPlaylist();
			if (oldPlaylist != null)
			{
				Playlist.verify();
			    if (!oldPlaylist.isEqualTo(activity.playlist))
			    {
			    	if (!oldPlaylist.isSameAs(p))
			    		return;
			    	
			        // The old current index is kept if its track is still the service's current
			        // item; otherwise the item is looked up in p, first by item and then by URI.
			        // Example: the old index 2 no longer matches and the item sits at 5 in p, so
			        // p's index becomes 5. The index is applied only if p.hasTrack accepts it.
			        int posChange = oldPlaylist.getCurrentIndex();
			        if (posChange == -1 || !(AudioItem.isSame(oldPlaylist.getTrack(posChange), activity.audioService.getCurrentItem())))
			        {
			            AudioItem curItem = activity.audioService.getCurrentItem();
			            if (curItem != null)
			            {
			            	posChange = p.indexOf(curItem);
			            	if (posChange == -1)
			            		posChange = p.indexOfUri(curItem.getUri());
			            }
			            else
			            	posChange = -1;
			        } 
			        if (p.hasTrack(posChange))
			        	p.setCurrentIndex(posChange);
			    }
		
		        // The service state is copied onto p whenever the service had a playlist, even
		        // when the index logic was skipped because the old list equals the activity's.
		        p.setState(activity.audioService.getState());
		        oldPlaylist = null;
			}
			// Also reached when the service had no playlist; saveState follows so the service's
			// saved state reflects p.
			activity.audioService.setPlaylist(p);
			activity.audioService.saveState();
		}
    }

	/**
	 * Fills the track info fields from the item and, for streams, from the stream metadata
	 */
	static void fillTrackInfo(Radio135439 radio, AudioItem item, StreamInfo info)
	{
		// StreamInfo.empty() is compared by identity, so only that exact instance takes the plain
		// branch.
		if (info != null && info != StreamInfo.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			// Example: item title "Jazz FM" and song title "Tune" give "Jazz FM", two line
			// separators, then "Tune".
			if (info.getSongTitle().length() > 0)
				radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			else
				radio.trackInfoTitle = item.getTitle();
			// A non-zero status picks the online string. The five lines are joined by the platform
			// line separator, with none after the bitrate line.
			radio.trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
					? radio.getString(R.string.metadata_status_online)
					: radio.getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(radio.getString(R.string.metadata_current_listeners,
					Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getListenerLimit()))).append(lineSeparator)
					.append(radio.getString(R.string.metadata_peak_listeners,
					Integer.valueOf(info.getPeakListeners()))).append(lineSeparator)
					.append(radio.getString(R.string.metadata_max_listeners,
					Integer.valueOf(info.getMaxListeners()))).append(lineSeparator)
					.append(radio.getString(R.string.metadata_bitrate,
					Integer.valueOf(info.getBitrate()))).toString();
		}
		else
		{
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared here, so onPrepareDialog hides those rows for
		// any track filled through this method.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * service's cache path for it.
	 */
	static boolean isCached(Radio135439 radio, String uri)
	{
		return radio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(radio.audioCacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * These static wrappers let the receivers and helper classes in the package reach the private
	 * instance methods.
	 */
	static void refreshListAdapter(Radio135439 radio, ListView list)
	{
		radio.refreshAdapter(list);
	}

	static void postTrackInfo(Radio135439 radio, AudioItem item, StreamInfo info)
	{
		radio.showMetadata(item, info);
	}

	static void showPlayState(Radio135439 radio, boolean playing)
	{
		radio.updatePlayPauseButtons(playing);
	}

	static boolean checkNewMetadata(Radio135439 radio, String uri)
	{
		return radio.isNewMetadata(uri);
	}

	static void showTimeText(Radio135439 radio, String text)
	{
		radio.setTimeText(text);
	}

	static void playFirstTrack(Radio135439 radio)
	{
		radio.playTrack(0);
	}
    
	protected static final int DIALOG_LEGAL_NOTICES = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_TRACK_INFO_PROGRESS = 3;
	/**
	 * Context-menu group ids; onContextItemSelected dispatches on the group and reads the list
	 * position from the item id.
	 */
	private static final int ID_RINGTONE = 1;
	private static final int ID_NOTIFICATION = 2;
	private static final int ID_ALARM = 3;
	private static final int GROUP_SHARE = 4;
	private static final int GROUP_GET_TRACK_INFO = 6;
	private static final int GROUP_DOWNLOAD = 11;
	private static final int GROUP_QUEUE = 12;
	private static final int GROUP_CANCEL_DOWNLOAD = 13;
	private static final int GROUP_PLAY = 14;
	private static final int GROUP_ALTERNATE_PLAY = 15;
	private static final int GROUP_PAUSE = 16;
	private static final int GROUP_STOP = 17;
	private static final int GROUP_RELEASE = 18;
	private static final int GROUP_DELETE = 19;
	/**
	 * Menu ids from the menu resources, used as switch labels in onOptionsItemSelected.
	 */
	private static final int ACTION_REFRESH = R.id.refresh;
	private static final int ACTION_STOP = R.id.stop;
	private static final String PKG_SHARE_HISTORY_FILE_NAME = "share_history.xml";
	/**
	 * Keys in the activity's private preferences for the scroll position that savePreferences
	 * writes and refreshAdapter reads.
	 */
	private static final String PREFERENCE_KEY_LIST_INDEX = "listIndex";
	private static final String PREFERENCE_KEY_LIST_TOP = "listTop";
	private static final String DEFAULT_HEADER_COLOR = "#bebebe";
	/**
	 * Keys in the shared AudioActivity preferences file. The values are enum names, so
	 * RepeatMode.valueOf in onClick can read them back.
	 */
	private static final String PREFERENCE_KEY_REPEAT_MODE = "REPEAT_MODE";
	private static final String PREFERENCE_KEY_PLAYLIST_MODE = "PLAYLIST_MODE";

	/**
	 * Last text passed to setTrackTitle. It is saved in the bundle and compared with the no_track
	 * string by the audio receiver.
	 */
	String statusText;
	
    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper.
     */
    int themeId = -1;

	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	boolean serviceBound = false;
	/**
	 * Stops a second bind while one is in flight. onStop unbinds if either flag is set and then
	 * clears both.
	 */
	private boolean bindRequested = false;
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	private boolean hasShareProvider = false;

	boolean infoEnabled = false;
	/**
	 * Set when showRefreshProgress runs before the refresh menu item exists; onCreateOptionsMenu
	 * shows the spinner once it finds the item.
	 */
	private boolean progressPending;
	private boolean playlistExpandable;
	/**
	 * Whether the options menu keeps the refresh action; set for expandable playlists and saved
	 * across recreation.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	private TextView trackTitleView;
	TextView timeCurrentView;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * When set, the next refreshAdapter with both a playlist and a service may start track 0.
	 * onCreate clears it, and refreshAdapter clears it after checking.
	 */
	boolean needsListRefresh;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
	private final Handler handler = new Handler();

	AudioCacheService audioCacheService;

	/**
	 * Display rotation captured at the end of onCreate; -1 until then.
	 */
	private int rotation = -1;
	
    private ServiceConnection audioConnection = new AudioServiceConnectionAlt(this);

    private ServiceConnection cacheConnection = new CacheServiceConnectionAlt(this);

	/**
	 * Blinks the time view while paused. The receivers start and stop the blinking, and onDestroy
	 * stops the timer.
	 */
	ProgressTimer controlsHider = new ProgressTimer(new ControlsHiderCallbackAlt(this));
	
	Runnable progressUpdater = new ProgressUpdateRunnableAlt(this);

	/**
	 * The list this screen shows. It can differ from the service's playlist, which
	 * isPlayingPlaylist compares using isSameAs.
	 */
	Playlist playlist;
	
	private Radio135439$AudioServiceReceiver audioReceiver;
	
    private Radio135439$SetRingtoneReceiver ringtoneReceiver;

	private Radio135439$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Set by the service connection once bound and nulled in onDestroy, so code here checks it
	 * before use.
	 */
	AudioService audioService;
	
	boolean serviceStarted;

	ItemLoadTask trackLoader = null;
	
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheRefreshTaskAlt metadataTask = null;
	
	/**
	 * Whether the track info dialog is open. onPrepareDialog fills the dialog only when this is
	 * set, and it survives recreation through the bundle.
	 */
	boolean showingTrackInfo;
	
	private View trackInfoView;

	/**
	 * Scroll offset of the info dialog, saved in onSaveInstanceState while the dialog shows.
	 */
	int trackInfoScrollY;

	/**
	 * Track info dialog text, filled by fillTrackInfo and restored from the bundle; an empty value
	 * hides its row in onPrepareDialog.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	private ImageView backgroundImage;

	/**
	 * isNewMetadata compares stream URIs against this. A live track whose URI equals it skips the
	 * fetch and shows empty metadata. It is volatile so that writes from other threads are
	 * visible.
	 */
	volatile String lastBad7Html;
	
	/**
	 * Track whose info is being fetched. It is saved as a parcelable so the fetch can resume after
	 * recreation, and showMetadata clears it when results arrive.
	 */
	AudioItem pendingTrack;
	
	/**
	 * Running track-info task; cancelled in onDestroy and dropped by showMetadata.
	 */
	PendingTask pendingTask;
	
	/**
	 * Added to list positions to get playlist indexes. No code here assigns it, so it keeps its
	 * default of 0 and positions map one-to-one to indexes.
	 */
	private int listOffset;

	/**
	 * List view state saved in onSaveInstanceState, picked up in onRestoreInstanceState, then
	 * applied and dropped in onResume.
	 */
	private Parcelable listState;

	/**
	 * Describe the specified track
	 * @param track AudioItem
	 * @return String
	 */
    private String describeTrack(AudioItem track)
	{
    	String title = null;

    	if (track != null)
        {
        	title = track.getTitle();
        	// With no title, the URI is used as is, or the empty string if there is no URI either.
        	// Artist, album and URI visibility are then ignored.
        	if (title == null || title.length() <= 0)
        	{
            	title = track.getUri();
            	if (title == null || title.length() <= 0)
            		title = "";
            	else
            		title = track.getUri();
        	}
        	else
        	{
        		String artist = track.getArtist();
        		String album = track.getAlbum();
        		String shoutcast = track.getShoutcast();
        		boolean addArtist = (artist != null && artist.length() > 0);
        		boolean addAlbum = (album != null && album.length() > 0);
        		boolean addShoutcast = (shoutcast != null && shoutcast.length() > 0);
        		// Example: title "Morning", artist "Ann", no album and shoutcast "Live" give
        		// "Morning (Ann, Live)"; with only album "Hits" the result is "Morning (Hits)".
        		if (addArtist || addAlbum || addShoutcast)
        		{
        			title = title + " (";
        			if (addArtist)
        			{
        				title = title + artist;
                		if (addAlbum)
                			title = title + ", " + album;
                		if (addShoutcast)
                			title = title + ", " + shoutcast;
        			}
        			else
            		if (addAlbum)
            		{
            			title = title + album;
                		if (addShoutcast)
                			title = title + ", " + shoutcast;
            		}
            		else
            		if (addShoutcast)
            			title = title + shoutcast;
        			title = title + ")";
        		}
        		// The URI is appended after a space when the item allows it, for a title with or
        		// without the parenthesised part.
        		if (track.isUriVisible())
        		{
        			if (title.length() > 0)
        				title = title + " ";
        			title = title + track.getUri();
        		}
        	}
        }
    	else
    		title = "";

    	// Formatted through listening_to only when the title is not empty.
    	return title.length() > 0 ? getString(R.string.listening_to, new Object[]{title}) : "";
	}

	/**
	 * Handler for context-menu items that want to set the selected audio item 
	 * as a ringtone, notification sound, or alarm.  Checks for existence of 
	 * an external storage partition and starts the SetRingtoneService with the request
	 * @param trackIndex int Index of the track in the playlist
	 * @param type int one of RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION, TYPE_ALARM
	 */
    private void setAsSound(int trackIndex, int type) 
    {
        // Storage is checked first, so an unmounted card reports the storage error even when there
        // is no playlist. getSoundTypeName throws for any type other than the three
        // RingtoneManager ones.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
        	if (playlist == null)
        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        	else
            {
        		AudioItem item = null;    
        		if (playlist.hasTrack(trackIndex))
        			item = playlist.getTrack(trackIndex);
        		if (item != null)
        		{
        			// Live streams are rejected before the phone check. A ringtone is refused on a
        			// device without a phone radio, but notification and alarm sounds still go
        			// through.
        			if (item.getStreamType().isLive())
        				Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getSoundTypeName(type)}), Toast.LENGTH_LONG).show();
        			else
        			if (!hasPhoneRadio() && type == RingtoneManager.TYPE_RINGTONE)
        				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
        			else
            		{
                		// The service receives the item, the playlist folder and the type; its
                		// result comes back as RINGTONE_SET or ERROR broadcasts to
                		// ringtoneReceiver.
                		Intent intent = new Intent(this, SetRingtoneService.class);
                		intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_ITEM", item);
                    	intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                		intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_TYPE", type);
                    	startService(intent);
            		}
        		}
        		else
        			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();            	
            }        		        	
        }
        else
        	Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getSoundTypeName(type)}), Toast.LENGTH_LONG).show();        
    }

    /**
     * Asks the playlist manager to load the saved playlist, limited to the given age
     */
    private void loadPlaylist(long expirationMilliSecs)
    {
    	// The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which playlistReceiver
    	// handles.
    	Intent intent = new Intent("com.mivorio.dev236164.app241598.Radio135439.PlaylistManager.action.LOAD", null, this, Radio135439_PlaylistManager.class);
    	intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135439_playlist.json");
    	// onCreate passes 0 when track info was showing or being fetched, and otherwise one day,
    	// 24*60*60*1000 = 86,400,000 ms.
    	intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.MAX_AGE_MILLISECS", expirationMilliSecs);

    	startService(intent);
    }

	/**
	 * Sets or updates the adapter on the ListView and restores the saved scroll position
	 */
	private void refreshAdapter(ListView list)
	{
		if (list != null)
		{
			// The adapter is created once and afterwards only given the new playlist, so the list
			// keeps the same adapter across reloads.
			if (getListAdapter() == null)
				setListAdapter(new MivorioBaseAdapter(this, playlist, R.layout.audio_list_row_radio135439)); 
			else
			{
				MivorioBaseAdapter adapter = (MivorioBaseAdapter)getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			
	        // Restores the scroll position that savePreferences stored; before any save both
	        // values default to 0, the top of the list.
	        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null)
			{
	            int listIndex = preferences.getInt(PREFERENCE_KEY_LIST_INDEX, 0);
	            int listTop = preferences.getInt(PREFERENCE_KEY_LIST_TOP, 0);
	            getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// Track 0 plays when the service asks for autoplay, or when it is idle and this is not
			// its playlist. The flag is cleared in either case, so this runs at most once each
			// time it is set.
			if (needsListRefresh && playlist != null && audioService != null)
			{
				boolean isPlayingPlaylist = (playlist.isSameAs(audioService.getPlaylist()));   			
				if (audioService.shouldAutoPlay() || (audioService.isIdle() && !isPlayingPlaylist))
					playTrack(0);
				needsListRefresh = false;
			}

		}
	}      

	private void showMetadata(AudioItem item, StreamInfo info)
	{
		// The pending fetch is cleared first so onSaveInstanceState no longer stores the track.
		// The result is then posted through the handler created with the activity on the main
		// thread.
		pendingTask = null;
		pendingTrack = null;
		if (handler != null)
			handler.post(new MetadataResultRunnableAlt(this, item, info));
	}

	private void setPlaylistMode(PlaylistMode mode, String message)
	{
		if (playlist != null)
			playlist.setPlaylistMode(mode);

		// The mode goes to both the activity's and the service's playlists, which can be different
		// objects, and is then stored by enum name.
		Playlist servicePlaylist = null;
		if (audioService != null)
			servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null)
			servicePlaylist.setPlaylistMode(mode);

		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString(PREFERENCE_KEY_PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
			showToast(message);
	}

	private void setRepeatMode(RepeatMode mode, String message)
	{
		// Repeat is set on the service itself as well as on the activity's playlist, then stored
		// by enum name.
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);

		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString(PREFERENCE_KEY_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Shows the pause button while this playlist is playing, otherwise the play button
	 */
	private void updatePlayPauseButtons(boolean playing)
	{
		// Pause shows only while playing and while the service plays this screen's list; otherwise
		// play shows, even if another list is playing.
		boolean showPause = playing && isPlayingPlaylist();

		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			if (showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	private boolean isNewMetadata(String uri)
	{
		// False for a null URI or one equal to lastBad7Html; with lastBad7Html null, any non-null
		// URI counts as new.
		return uri != null && !uri.equals(lastBad7Html);
	}

	private void playTrack(int index)
	{
		// The index is set on the playlist before the service receives it, and the intent carries
		// the same index.
		if (playlist != null)
			playlist.setCurrentIndex(index);

		// Needs the list adapter to be set. Nothing plays when the adapter's item is null or the
		// service is unbound.
		if ((AudioItem)getListAdapter().getItem(index) != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.saveState();
			audioService.setAutoResume(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX", index);
			startService(intent);

			// Dropping the cached title view makes refreshNowPlaying take the title from the
			// service again.
			trackTitleView = null;
			// If not yet bound, binds with the same intent; otherwise refreshes the now-playing
			// views right away.
			if (!serviceBound)
			{
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
				refreshNowPlaying();
		}
	}

	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			// One Toast is reused, so quick changes replace its text instead of stacking toasts.
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	private String getSoundTypeName(int type)
	{
		String name;
		switch (type)
		{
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
			// Only the three RingtoneManager types are valid; any other value throws.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	private void setTimeText(String text)
	{
		if (timeCurrentView == null)
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(text);
	}

	/**
	 * Asks the playlist manager to expand the playlist from the track resources and save it
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev236164.app241598.Radio135439.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio135439_PlaylistManager.class);

		// The built playlist is published through the manager's static current playlist before the
		// service starts. The intent names the four track resource arrays and the same JSON file
		// that loadPlaylist reads.
		Playlist p = new PlaylistBuilder(this)
			.setId("Radio135439/radio_playlist_241598_236164_135439")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setActivityName(getClass().getName())
	        .build();
		if (p != null)
		{
			Radio135439_PlaylistManager.setCurrentPlaylist(p);
			
	    	intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILES_RES_ID", R.array.Radio135439_track_files);
	    	intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio135439_track_titles);
	    	intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio135439_track_descriptions);
	    	intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio135439_track_types);
	    	intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135439_playlist.json");
			intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	
	    	startService(intent);
			// The spinner stays until playlistReceiver gets PLAYLIST_EXPANDED or an
			// ERROR_EXPANDING status.
			showRefreshProgress();	
		}
		else
		{
			// If the build returns null, the adapter is refreshed with whatever playlist is
			// already set.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshAdapter(getListView());		
		}
	}

	final void setTrackTitle(String s)
	{		
    	// Stored before the view lookup, so the text survives in the bundle even if the view is
    	// missing.
    	statusText = s;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(s);
	}
	
	final PlaylistMode getPlaylistMode() 
	{
    	PlaylistMode mode = null;
    	if (mode == null)
    	{
        	// The activity's playlist takes priority, then the service's mode, then SEQUENTIAL.
        	if (playlist != null)
        		mode = playlist.getPlaylistMode();
        	else
            if (audioService != null)
                mode = audioService.getPlaylistMode();
        	else
                mode = PlaylistMode.SEQUENTIAL;        		
    	}
		return mode;
	}

	/**
	 * Persists the current scroll position and other state
	 */
	private void savePreferences()
	{
		// The first visible row and its pixel offset are stored so refreshAdapter can restore the
		// exact scroll; an empty list stores a top of 0.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putInt(PREFERENCE_KEY_LIST_INDEX, index);
				editor.putInt(PREFERENCE_KEY_LIST_TOP, top);
				if (playlist != null)
				{
					// Player state is stored as its enum name and the current track as an index.
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		// True only when both are present and the service's playlist isSameAs this one; the audio
		// receiver ignores broadcasts otherwise.
		boolean result = (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
		return result;
	}		
				
	/**
	 * Returns whether a phone radio exists
	 */
	private boolean hasPhoneRadio() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A null TelephonyManager counts as having a radio, so the ringtone option stays available
		// in that case.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/** 
	 * Set up the intent for the share widget / button
	 * @return shareIntent	Intent
	 */
	private Intent createShareIntent() 
    {
        String text = "";

        // Prefers the service's now-playing text, which may belong to another playlist. Otherwise
        // it describes this playlist's current track, and last of all uses the app title.
        if (audioService != null && audioService.hasNowPlaying())
        {
	        String title = audioService.getNowPlayingText();    	
	        // The no_track placeholder is treated as empty, so it is never shared as a title.
	        if (title == null || title.length() <= 0 || title.equals(getString(R.string.no_track)))
	        {
	        	text = "";
	        }
	        else
	        	text = getString(R.string.listening_to, new Object[]{title});
        	
	        AudioItem item = audioService.getCurrentItem();
	        if (item != null && item.isUriVisible())
			{
				if (text.length() > 0)
					text += " ";
				// The URI is added even when the text is empty, which gives just the URI.
				text += item.getUri();
			}
		}
        else
        if (playlist != null && playlist.getCurrentIndex() != -1)
        {
        	text = describeTrack(playlist.getCurrentTrack());
        }
        	
        if (text.length() == 0)
        	text = getString(R.string.listening_to, new Object[]{ActionBarHelper.getAppTitle(this, themeId)});
        
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		
		//Set the MIME type
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		return shareIntent;
    }

	private void showRefreshProgress() {
		// If the menu is not built yet, progressPending holds the request until
		// onCreateOptionsMenu finds the item.
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}			
		else
			progressPending = true;
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		// The pending flag is cleared even without a menu item, so a later menu build shows no
		// spinner.
		progressPending = false;
	}

	/**
	 * Shows the now playing text, the position and the play state of this playlist
	 */
	final void refreshNowPlaying()
	{
		// Does nothing unless the service plays this screen's list, so another list's progress
		// never shows here.
		if (audioService != null && isPlayingPlaylist())
		{
			if (audioService.hasNowPlaying())
			{
				// The title is set only after the title view was dropped (by playTrack or onStop);
				// otherwise the current title, such as an error text, is kept.
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				int position = audioService.getPosition();
				if (position != -1)
					setTimeText(TimeFormat.format(position));
				else
					setTimeText("0:00");
				// While playing, progressUpdater is scheduled one second later, posted on the time
				// view so it runs on the UI thread.
				if (audioService.isPlaying() && timeCurrentView != null)
					timeCurrentView.postDelayed(progressUpdater, 1000L);
			}
			else
				setTimeText("0:00");
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	final void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev236164.app241598.Radio135439.PlaylistManager.action.SAVE", null, this, Radio135439_PlaylistManager.class);
    	intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135439_playlist.json");
		// The playlist is handed over through the manager's static field, not the intent, so it
		// must be set before startService.
		Radio135439_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Invoked when any button that is configured with the activity
	 * as click-handler (via Button.setOnClickListener()) is clicked
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			switch (v.getId())
			{
			case R.id.play:
				// Play hands this screen's playlist to the service first, so it takes over from
				// any other list and starts at this list's current index.
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.saveState();

					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
				break;
								
			case R.id.pause:
				if (audioService != null)
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				break;
								
			case R.id.stop:
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				break;
								
			case R.id.prev:
				// Prev and next go to the service only while it plays this list. Otherwise they
				// just move this playlist's cursor and redraw the list, without starting playback.
				if (isPlayingPlaylist())
				{
					startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
				}
				else
				{
					if (playlist != null)
					{
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
								
			case R.id.next:
				if (isPlayingPlaylist())
				{
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}				
				else
				{
					if (playlist != null)
					{
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
				
			case R.id.indicator_shuffle_box:
				// SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				break;
								
			case R.id.indicator_repeat_box:
				RepeatMode newMode = RepeatMode.OFF;
				// Reads the stored repeat mode, not the service's, and cycles OFF, ONE_TRACK,
				// ALL_TRACKS, then back to OFF. A stored name that is not a RepeatMode makes
				// valueOf throw.
				RepeatMode repeat = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity", MODE_PRIVATE).getString(PREFERENCE_KEY_REPEAT_MODE, RepeatMode.OFF.name()));
				switch (repeat)
				{
				case OFF:
					newMode = RepeatMode.ONE_TRACK;
					setRepeatMode(newMode, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					newMode = RepeatMode.ALL_TRACKS;
					setRepeatMode(newMode, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS: 	
					newMode = RepeatMode.OFF;
					setRepeatMode(newMode, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
				break;
			}
		}
	}

	/**
	 * Handle events from context menu
	 */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) 
    {
		int id = item.getItemId();
		// The item id holds the list position set in onCreateContextMenu; an id of -1 goes to the
		// superclass.
		if (id != -1)
		{
			// Example: position 4 with offset 0 is playlist track 4.
			id += listOffset;
			switch (item.getGroupId())
			{
			case ID_RINGTONE:
		        // Returns true even when the option is disabled, so the click is consumed.
		        if (ringtoneMenuEnabled)
		        	setAsSound(id, RingtoneManager.TYPE_RINGTONE);
		        return true;
					
			case ID_NOTIFICATION:
		        if (notificationMenuEnabled)
		        	setAsSound(id, RingtoneManager.TYPE_NOTIFICATION);
		        return true;
					
			case ID_ALARM:
		        if (alarmMenuEnabled)
		        	setAsSound(id, RingtoneManager.TYPE_ALARM);
		        return true;
					
			case GROUP_SHARE:
		        if (shareMenuEnabled)
		        {
					Intent intent = null;
					if (playlist != null)
					{
						AudioItem item1 = playlist.getTrack(id);
						if (item1 != null)
						{
				            String text = describeTrack(item1);
				        	// An empty description falls back to the app title, as in
				        	// createShareIntent.
				        	if (text.length() == 0)
				        		text = getString(R.string.listening_to, new Object[]{ActionBarHelper.getAppTitle(this, themeId)});
				        
				        	intent = new Intent(Intent.ACTION_SEND);
					        intent.setType("text/plain");
					        intent.putExtra(Intent.EXTRA_TEXT, text);
						}
						else
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();            	
					}
					else 
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					if (intent != null)
						startActivity(intent);
		        }
		        return true;
					
			case GROUP_GET_TRACK_INFO:
				if (playlist != null)
				{
					AudioItem item2 = playlist.getTrack(id);
					if (item2 != null)
					{
						item2.getStreamType().isLive();
						// The track is stored and the progress dialog shown; onPrepareDialog then
						// starts the fetch for pendingTrack.
						pendingTrack = item2;
						showDialog(DIALOG_TRACK_INFO_PROGRESS);
					}
				}
				return true;
				
			case GROUP_DOWNLOAD:
				if (playlist != null)
				{
					AudioItem item3 = playlist.getTrack(id);
					if (item3 != null && item3.isDownloadable() && !item3.getStreamType().isLive())
					{
						// With no bound cache service, the request goes as a DOWNLOAD intent with
						// AUTOPLAY true; when bound, download is called directly with true as the
						// autoplay argument.
						if (audioCacheService == null)
						{
			            	Intent intent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			            	intent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", item3.getUri());
			            	intent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", true);
			            	startService(intent);
						}
						else
							audioCacheService.download(item3.getUri(), false, true);
					}
				}
				return true;
				
			case GROUP_QUEUE:
				if (playlist != null)
				{
					AudioItem item4 = playlist.getTrack(id);
					if (item4 != null && item4.isDownloadable() && !item4.getStreamType().isLive())
					{
						// Same as download, but with autoplay off in both paths.
						if (audioCacheService == null)
						{
							Intent intent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			            	intent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", item4.getUri());
			            	intent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", false);
			            	startService(intent);
						}
						else
							audioCacheService.download(item4.getUri(), false, false);
					}
				}
				return true;
				
			case GROUP_CANCEL_DOWNLOAD:
				if (playlist != null && audioCacheService != null)
				{
					AudioItem item5 = playlist.getTrack(id);
					if (item5 != null)
						audioCacheService.cancelDownload(item5.getUri());
				}
				return true;
				
			case GROUP_PLAY:
				playTrack(id);
				return true;
				
			case GROUP_ALTERNATE_PLAY:
				playTrack(id);
				return true;
				
			case GROUP_PAUSE:
				if (audioService != null && playlist != null)
				{
					boolean isPlayingPlaylist = (playlist.isSameAs(audioService.getPlaylist()));
					// Pause and stop act only on this list's current track while the service plays
					// this list; otherwise nothing is sent.
					if (isPlayingPlaylist && playlist.isCurrent(id))
					{
						audioService.saveState();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				return true;
				
			case GROUP_STOP:
				if (audioService != null && playlist != null)
				{
					boolean isPlayingPlaylist = (playlist.isSameAs(audioService.getPlaylist()));
					if (isPlayingPlaylist && playlist.isCurrent(id))
					{
						audioService.saveState();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				return true;
				
			case GROUP_RELEASE:
				if (audioService != null && playlist != null)
				{
					boolean changed = false;
					boolean isPlayingPlaylist = (playlist.isSameAs(audioService.getPlaylist()));
					// For the playing track, the media is released first. In both branches the
					// cache status for the item's key is set to 0 if the cache service is bound,
					// and the list redraws only when something changed.
					if (isPlayingPlaylist && playlist.isCurrent(id))
					{
						audioService.saveState();
						audioService.setAutoResume(false);
						audioService.releaseMedia();
						if (audioCacheService != null)
							audioCacheService.setStatus(playlist.getItemKey(id), 0);
						changed = true;
					}
					else
					if (audioCacheService != null)
					{
						audioCacheService.setStatus(playlist.getItemKey(id), 0);
						changed = true;
					}
					
					if (changed)
					{
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				return true;
								
			case GROUP_DELETE:
				if (playlist != null)
				{
					AudioItem item6 = playlist.getTrack(id);
					if (item6 != null)
					{
						// Deletes directly when the cache service is bound, otherwise through a
						// DELETE intent to it.
						if (audioCacheService != null)
						{
							audioCacheService.delete(item6.getUri());
							return true;
						}
						else
						{
			            	Intent intent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
			            	intent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", item6.getUri());
			            	startService(intent);						
						}						
					}
				}
				return true;
			}
		}
			
		return super.onContextItemSelected(item);
    }
    
    /**
     * Sets up the controls, the action bar and the playlist.
     */
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

    	// Inflates the radio controls into the stub; a null result hides the stub.
    	ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
    	if (stub != null)
    	{
    		stub.setLayoutResource(R.layout.radio_controls);
    		stub.setInflatedId(-1);
    		View controls = stub.inflate();
    		if (controls == null)
    			stub.setVisibility(View.GONE);
    		else
    		{
		        TextView trackTitleView = (TextView)controls.findViewById(R.id.track_title);
		        if (trackTitleView != null)
		        {
		            // A colour parse failure leaves the title at its layout colour.
		            try
		            {
		            	int trackTextColor = ColorParser.parseColor(DEFAULT_HEADER_COLOR);
		            	trackTitleView.setTextColor(trackTextColor);
		            }
		    		catch (IllegalArgumentException ignored)
		    		{
		    		}
		        }
    		}
    	}
        
        if (playButton == null)
        	playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        
        if (pauseButton == null)
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        
        if (stopButton == null)
        	stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);

        if (themeId == -1)
        	themeId = ActionBarHelper.getThemeId(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
        	ActionBarHelper.setupActionBar(actionBar, false, helper.getTitle(this, "list")); 
        	ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
        	BitmapLoader.setScaledBitmap(backgroundImage, getResources(), R.drawable.radio135439_background_image);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
        	frosting.setBackgroundColor(0x7f333333);
        
        boolean shouldLoadPlaylist = false;
        // Bundle state is restored first so shouldLoadPlaylist can force a fresh load when track
        // info was showing or being fetched.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            
            pendingTrack = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            shouldLoadPlaylist = (pendingTrack != null) ? true : showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            	setTrackTitle(statusText);
            
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
            
        }
        
        needsListRefresh = false;
        // While the manager is already loading or expanding, no new request is sent; the refresh
        // spinner shows only while it is expanding.
        boolean isLoadingOrExpanding = Radio135439_PlaylistManager.isLoadingOrExpanding(this);
        if (!isLoadingOrExpanding)
        {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio135439_track_types, R.array.Radio135439_track_files);
        	if (playlistExpandable)
        	{
                needRefreshAction = true;
            	loadPlaylist((showingTrackInfo || shouldLoadPlaylist) ? 0 : (24 * 60 * 60 * 1000));
        	}
        	else
        	{
				// Non-expandable lists are built at once from the resource arrays. playlist is
				// still null here, so getPlaylistMode takes the service's mode or SEQUENTIAL.
				playlist = new PlaylistBuilder(this)
					.setId("Radio135439/radio_playlist_241598_236164_135439")
					.setTrackResources(this, R.array.Radio135439_track_files, R.array.Radio135439_track_titles, R.array.Radio135439_track_descriptions, R.array.Radio135439_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setActivityName(getClass().getName())
			        .build();
				refreshAdapter(listView);
            }
        }    
        else
        {
        	// After recreation, these flags came from the bundle instead.
        	if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio135439_track_types, R.array.Radio135439_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio135439_PlaylistManager.isExpanding(this))
	        	showRefreshProgress();
	    }

		// Allow the volume rocker keys to control streaming volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout backgroundLayout = (LinearLayout)findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, backgroundLayout);
		
		AppInitializer.init(this);
		
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        	rotation = display.getRotation();
    }      
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The item id stores the raw position, and onContextItemSelected adds listOffset, so both
		// sides use the same mapping.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int item = info.position + listOffset;
		if (playlist != null && playlist.hasTrack(item))
		{
			AudioItem trackItem = playlist.getTrack(item);
			
			if (trackItem != null)
			{
				menu.setHeaderTitle(trackItem.getTitle());
			    menu.add(GROUP_GET_TRACK_INFO, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);	
			
		    // The ringtone entry also needs a phone radio; the other entries depend only on their
		    // flags.
		    if (ringtoneMenuEnabled && hasPhoneRadio())
		    	menu.add(ID_RINGTONE, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
		    if (notificationMenuEnabled)
		    	menu.add(ID_NOTIFICATION, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
		    if (alarmMenuEnabled)
		    	menu.add(ID_ALARM, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
		    if (shareMenuEnabled)
		    	menu.add(GROUP_SHARE, info.position, Menu.NONE, R.string.audio_context_menu_share);
		}
    }

    @Override
    protected Dialog onCreateDialog(int id) 
    {
        Dialog d = null;
        switch( id )
        {
        case DIALOG_LEGAL_NOTICES:
            d = DialogFactory.create(this);
            break;
            
        case DIALOG_TRACK_INFO:
        	LayoutInflater factory = LayoutInflater.from(this);
			// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
			// fields and scroll view.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			d = new AlertDialog.Builder(Radio135439.this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new PlayerDialogClickListenerAlt(this))
				.setOnCancelListener( new PlayerDialogCancelListenerAlt(this) )
				.create();
        	break;

        case DIALOG_TRACK_INFO_PROGRESS:
            d = new ProgressDialog( this );
            ((ProgressDialog)d).setMessage( getString( R.string.getting_track_info ) );
            ((ProgressDialog)d).setIndeterminate( true );
            d.setOnCancelListener( new TaskCancelDialogListenerAlt( this ) );
            break;

        default:
            d = super.onCreateDialog( id );
            break;
        }
        return d;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
    	MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.radio_list_options_menu, menu);
    	
	    if (hasShareProvider)
	    {
	        MenuItem shareItem = menu.findItem(R.id.share);
	        if (shareItem != null)
	        {
	            ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
	            if (shareActionProvider != null)
	            {
	            	shareActionProvider.a(PKG_SHARE_HISTORY_FILE_NAME);
	            	shareActionProvider.a(createShareIntent());
	            }
	        }
	    }
	    else
	    	menu.removeItem(R.id.share);

	    inflater.inflate(R.menu.default_options_menu, menu);
	        
        // The refresh item is kept only for expandable playlists, and a spinner requested before
        // the menu existed is shown now.
        if (needRefreshAction)
        {
        	refreshMenuItem = menu.findItem(ACTION_REFRESH);
        	if (progressPending)
        		showRefreshProgress();
        }
        else
        {
        	refreshMenuItem = null;
        	menu.removeItem(ACTION_REFRESH);
        }
    
        return super.onCreateOptionsMenu(menu);
    }

	@Override
    protected void onDestroy() 
    {
		LifecycleHelper.onDestroy(this);

		super.onDestroy();

		AudioService service = audioService;
		
        // Cancels any running info fetch and drops references to the task, track and service.
        if (pendingTask != null)
        {
        	pendingTask.cancel(true);
        	pendingTask = null;
        }    		
        
        pendingTrack = null;
        controlsHider.stop();

		audioService = null;
		
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
    protected void onListItemClick(ListView list, View view, int position, long id) 
    {
		int pos = position + listOffset;
		// Negative indexes are skipped; otherwise a tap plays that track.
		if (pos >= 0)
			playTrack(pos);

		super.onListItemClick(list, view, position, id);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
		boolean processed = false;
        switch (item.getItemId()) 
        {   
		case R.id.repeat_mode_off:
			// Repeat items report unhandled when there is no playlist, leaving them to
			// ActionBarHelper or the superclass.
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				processed = true;
			}
			else
				processed = false;
			break;
	        	
		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				processed = true;
			}
			else
				processed = false;
			break;
	        	
		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				processed = true;
			}
			else
				processed = false;
			break;
	        	
		case R.id.shuffle_mode_on:
			// Shuffle items leave processed false, so ActionBarHelper.handleMenuItem still sees
			// them after the mode changes.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
	        	
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
	        	
		case R.id.goto_current_track:
			if (playlist != null)
			{
				AudioService service = audioService;
			}
			// Shows the no_current_track toast in every case.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			processed = true;
			break;
	        
		case R.id.share:
			startActivity(createShareIntent());
			processed = true;
			break;
			 
		case ACTION_REFRESH:
			// The scroll position is saved before expanding so refreshAdapter can restore it
			// afterwards.
			savePreferences();
			expandPlaylist();
			processed = true;
			break;
	            
		case ACTION_STOP:
			if (audioService != null)
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			processed = true;
			break;
		}
	                	            
        if (processed || ActionBarHelper.handleMenuItem(this, item))
        	return true;
        else    
        	return super.onOptionsItemSelected(item);
    }

	@Override
	protected void onPause() 
	{
		LifecycleHelper.onPause(this);
		super.onPause();

		// Saves the scroll position each time the screen leaves the foreground.
		savePreferences();
		retainingConfig = false;
	}
	
	@Override
    protected void onPrepareDialog(int id, Dialog d) 
    {
		super.onPrepareDialog(id, d);
        switch( id )
        {
		case DIALOG_TRACK_INFO:
			// Each section (artist, album, year, shoutcast, description) shows its heading, line
			// and text only when its value is non-empty.
			if (showingTrackInfo && trackInfoView != null)
			{
	            TextView textView;
				
	            textView = (TextView)trackInfoView.findViewById(R.id.title_text);
	            if (textView != null)
	            {
	                // An empty or null title shows the no-title string.
	                if (trackInfoTitle == null || trackInfoTitle.length() <= 0)
	                	textView.setText(getString(R.string.track_has_no_title));
	                else
	                	textView.setText(trackInfoTitle);                	
	            }                

	            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
	            View artistLine = trackInfoView.findViewById(R.id.artist_line);
	            TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
	            if (trackInfoArtist != null && trackInfoArtist.length() > 0)	            	
	            {
		            if (artistHeading != null)
		            	artistHeading.setVisibility(View.VISIBLE);
		            if (artistLine != null)
		            	artistLine.setVisibility(View.VISIBLE);
		            if (artistText != null)
		            {
		            	artistText.setText(trackInfoArtist);
		            	artistText.setVisibility(View.VISIBLE);
		            }
	            }
	            else
	            {
		            if (artistHeading != null)
		            	artistHeading.setVisibility(View.GONE);
		            if (artistLine != null)
		            	artistLine.setVisibility(View.GONE);
		            if (artistText != null)
		            	artistText.setVisibility(View.GONE);	            	
	            }

	            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
	            View albumLine = trackInfoView.findViewById(R.id.album_line);
	            TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
	            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
	            {
		            if (albumHeading != null)
		            	albumHeading.setVisibility(View.VISIBLE);
		            if (albumLine != null)
		            	albumLine.setVisibility(View.VISIBLE);
		            if (albumText != null)
		            {
		            	albumText.setText(trackInfoAlbum);
		            	albumText.setVisibility(View.VISIBLE);
		            }
	            }
	            else
	            {
		            if (albumHeading != null)
		            	albumHeading.setVisibility(View.GONE);
		            if (albumLine != null)
		            	albumLine.setVisibility(View.GONE);
		            if (albumText != null)
		            	albumText.setVisibility(View.GONE);	            	
		            
	            }

	            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
	            View yearLine = trackInfoView.findViewById(R.id.year_line);
	            TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
	            if (trackInfoYear != null && trackInfoYear.length() > 0)
	            {
		            if (yearHeading != null)
		            	yearHeading.setVisibility(View.VISIBLE);
		            if (yearLine != null)
		            	yearLine.setVisibility(View.VISIBLE);
		            if (yearText != null)
		            {
		            	yearText.setText(trackInfoYear);
		            	yearText.setVisibility(View.VISIBLE);
		            }
	            }
	            else
	            {
		            if (yearHeading != null)
		            	yearHeading.setVisibility(View.GONE);
		            if (yearLine != null)
		            	yearLine.setVisibility(View.GONE);
		            if (yearText != null)
		            	yearText.setVisibility(View.GONE);	            	
	            }

	            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
	            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
	            TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
	            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
	            {
		            if (shoutcastHeading != null)
		            	shoutcastHeading.setVisibility(View.VISIBLE);
		            if (shoutcastLine != null)
		            	shoutcastLine.setVisibility(View.VISIBLE);
		            if (shoutcastText != null)
		            {
		            	shoutcastText.setText(trackInfoShoutcast);
		            	shoutcastText.setVisibility(View.VISIBLE);
		            }
	            }
	            else
	            {
		            if (shoutcastHeading != null)
		            	shoutcastHeading.setVisibility(View.GONE);
		            if (shoutcastLine != null)
		            	shoutcastLine.setVisibility(View.GONE);
		            if (shoutcastText != null)
		            	shoutcastText.setVisibility(View.GONE);	            	
	            }

	            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
	            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
	            TextView textView2 = (TextView)trackInfoView.findViewById(R.id.description_text);
	            if (trackInfoDescription != null && trackInfoDescription.length() > 0)
	            {
		            if (descriptionHeading != null)
		            	descriptionHeading.setVisibility(View.VISIBLE);
		            if (descriptionLine != null)
		            	descriptionLine.setVisibility(View.VISIBLE);
	            	if (textView2 != null)
	            	{
	            		textView2.setText(trackInfoDescription);
	            		textView2.setVisibility(View.VISIBLE);
	            		
	                    ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	                    if (scrollView != null)
	                    	scrollView.post(new ScrollToOffsetRunnableAlt(this, scrollView));
	            	}
	            }
	            else
	            {
		            if (descriptionHeading != null)
		            	descriptionHeading.setVisibility(View.GONE);
		            if (descriptionLine != null)
		            	descriptionLine.setVisibility(View.GONE);
	            	if (textView2 != null)
	            		textView2.setVisibility(View.GONE);
	            }
			}
            break;

        case DIALOG_TRACK_INFO_PROGRESS:
            final AudioItem item = pendingTrack;
            if (item != null)
			{
				// Live streams fetch Shoutcast metadata unless the URI equals lastBad7Html, in
				// which case empty metadata is shown at once.
				if (item.getStreamType().isLive())
				{
		            if (isNewMetadata(item.getUri()))
		            {
		            	pendingTrack = item;
		            	
		            	PlaybackErrorListenerAlt listener = new PlaybackErrorListenerAlt(this, item);
		            	ShoutcastTask task = new ShoutcastTask(listener);
		            	pendingTask = task;
		                task.execute(item.getUri());
		            }
		            else
		            {
		            	StreamInfo metadata = StreamInfo.empty();
		            	showMetadata(item, metadata);
		            }
				}
				else
				{
		            pendingTrack = item;
		            TrackInfoReceiverAlt taskListener = new TrackInfoReceiverAlt(this, item);
		            // Assets are opened relative to the playlist folder: folder "audio" and URI
		            // "a.mp3" give "audio/a.mp3". Other items are read by URI.
		            if (item.isAsset())
		            {
		            	MetadataTask task = new MetadataTask(taskListener);
		            	pendingTask = task;
		            	try
						{
							AssetFileDescriptor file = null;
							String uri = item.getUri();
							String path = (playlist != null) ? playlist.getFolder() : null;
							if (path != null && !"".equals(path))
								uri = path + "/" + uri;
			            	file = getAssets().openFd(uri);
			            	task.execute(file);
						}
						catch (IOException e)
						{
							// If the asset cannot be opened, the pending fetch is cleared and a
							// ShowTrackInfoRunnableAlt is posted for the item instead.
							e.printStackTrace();
							pendingTask = null;
							pendingTrack = null;
							if (handler != null)
								handler.post(new ShowTrackInfoRunnableAlt(this, item));
						}
		            }
		            else
		            {
		            	StreamLoader task = new StreamLoader(taskListener);
		            	pendingTask = task;
		                task.execute(item.getUri());
		            }
				}
			}
			else
			{
				// With no pending track, an error runnable is posted instead of starting a fetch.
				if (handler != null)
					handler.post(new TrackInfoErrorRunnableAlt2(this));
			}
        	break;
        }
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() 
	{
		super.onRestart();
		// For expandable lists, works from the manager's stored status: EXPANDED triggers a new
		// expand, SAVED reloads with a one-day age, and other statuses do nothing.
		if (playlistExpandable)
		{
			LifecycleHelper.onRestart();
			
	    	PlaylistStatus status = Radio135439_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else
			if (status == PlaylistStatus.SAVED)
				loadPlaylist(24 * 60 * 60 * 1000);
		}
	}  

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}
	   
	@Override
    protected void onResume() 
    {
        super.onResume();
        if (listState != null)
        {
        	// Applied once and then cleared, so later resumes keep the user's own scroll.
        	getListView().onRestoreInstanceState(listState);
        	listState = null;
        }
        LifecycleHelper.onResume(this);
    }
  
	@Override
	public Object onRetainNonConfigurationInstance() 
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) 
	{
		super.onSaveInstanceState(bundle);
		
		// Also kept in the field, so onResume applies it if the activity resumes without being
		// recreated.
		listState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", listState);

		// Saved only while a fetch is pending; onCreate treats its presence as a reason to load
		// afresh.
		if (pendingTrack != null)
		    bundle.putParcelable("GettingTrackInfo", pendingTrack);
	    
		bundle.putString("LastBad7Html", lastBad7Html);
	    bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);

	    if (showingTrackInfo && trackInfoView != null)
	    {
	        View scrollView = trackInfoView.findViewById(R.id.scrollview);
	        if (scrollView != null)
	        {
	        	// The offset goes into the bundle only while the dialog shows; otherwise onCreate
	        	// defaults it to 0.
	        	trackInfoScrollY = scrollView.getScrollY();
	            bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
	        }
	    }

		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);
		
	    bundle.putBoolean("StartProgressWhenActionReady", progressPending);
	    bundle.putBoolean("NeedRefreshAction", needRefreshAction);
	    bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);

	    bundle.putString("StatusText", statusText);		
		
	}

	@Override
	protected void onStart() 
	{
		super.onStart();

		LifecycleHelper.onStart(this);

		ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
	    
		playerType = PodcastPreferences.getDefaultPlayMode(this);
    	
		// Binds, creating the service if needed, unless already bound or pending; onStop unbinds,
		// so each start binds again.
		if( !serviceBound && !bindRequested )
        {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev236164.app241598.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);
    		bindService( intent, audioConnection, Context.BIND_AUTO_CREATE );
        }
		
        // Receivers are created and registered on each start and unregistered in onStop, so
        // broadcasts arrive only while visible; the null checks stop a double registration.
        if (audioReceiver == null)
        {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236164.app241598.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT );
            
            audioReceiver = new Radio135439$AudioServiceReceiver(this);
            if (audioReceiver != null)
                registerReceiver(audioReceiver, filter);
        }
        
        if (ringtoneReceiver == null)
        {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT );
            
            ringtoneReceiver = new Radio135439$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            	registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null)
        {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev236164.app241598.Radio135439.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev236164.app241598.Radio135439.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev236164.app241598.Radio135439.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev236164.app241598.Radio135439.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev236164.app241598.Radio135439.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT );
            
            playlistReceiver = new Radio135439$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
            	registerReceiver(playlistReceiver, filter);
        }

		// Refreshes at once in case the service is already bound; otherwise it does nothing until
		// a broadcast arrives.
		refreshNowPlaying();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();

		// Saves the playlist unless the manager is already saving or expanding it.
		if (playlistExpandable && !Radio135439_PlaylistManager.isSavingOrExpanding(this))			
			savePlaylist();

        if( metadataTask != null )
        {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        
		// Unbinds even when only a bind was requested, then clears both flags.
		if( serviceBound || bindRequested )
        {
    		unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioReceiver != null)
        {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
        }
        
        if (playlistReceiver != null)
        {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
        }
		
		// Dropping the cached views forces fresh lookups after a restart, and lets
		// refreshNowPlaying reload the title.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		
		LifecycleHelper.onStop(this);
    }

	@Override
    protected void onUserLeaveHint() {
		AudioService service = audioService;
    }
	
};
