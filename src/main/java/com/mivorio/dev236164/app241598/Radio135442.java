/*
 * Shows a radio station playlist with play, pause, stop, previous and next controls, and drives
 * the bound AudioService mostly by sending it intents built from the service's own action strings.
 * onStart binds the service and registers three receivers that update the controls, swap in
 * playlists and follow the ringtone service; onStop undoes each of these. An expandable playlist
 * is loaded, expanded and saved by the playlist manager through LOAD, EXPAND and SAVE intents,
 * with results passed through the manager's static current playlist; any other playlist is built
 * directly from resource arrays. Shuffle and repeat choices go to shared preferences, and the
 * saved-state bundle carries the title and the track info dialog across recreation.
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

/**
 * Main activity that displays all the episodes.
 */
public class Radio135442 extends SherlockListActivity implements View.OnClickListener {
	private static boolean firstLaunch = true;
    /**
     * Static, so every instance shares it; onCreate reads its "list" setting to set up the action
     * bar.
     */
    private static ActionBarConfig actionBarConfig = new ActionBarConfig();
    private CacheSyncTask loadTask;
    
	/**
	 * Stays -1 until onCreate resolves the theme, which happens only once per instance.
	 */
	int themeId = -1;
	/**
	 * Read again from the preferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	boolean serviceBound = false;
	/**
	 * Set before bindService is called, so a second onStart does not bind again while the
	 * connection is still outstanding; onStop unbinds when this or serviceBound is set.
	 */
	private boolean bindPending = false;
	/**
	 * Each of these flags gates both the context menu entry that offers a sound or share action
	 * and the handler that carries it out.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareVisible = false;
    
    boolean pendingFlag = false;

	/**
	 * Null until the service is connected and again after onDestroy, so every use checks for null
	 * first.
	 */
	AudioService audioService;
    private Radio135442$AudioServiceReceiver audioServiceReceiver;
    private Radio135442$SetRingtoneReceiver ringtoneReceiver;
    private Radio135442$PlaylistManagerReceiver playlistReceiver;
			
	private final Handler handler = new Handler();
	
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;
	
	/**
	 * Screen rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;
    
	private ServiceConnection audioConnection = new PlayerServiceConnection(this);

    private ServiceConnection audioCacheConnection = new CacheServiceConnection(this);

    private boolean retainingInstance;

    TrackInfoTask trackInfoTask;
    /**
     * The item whose track info is being fetched. It is set before dialog 3 is shown, cleared when
     * the result arrives, and saved in the bundle so a fetch in progress survives recreation.
     */
    AudioItem pendingTrack;

    /**
     * A uri equal to this value skips the stream info fetch in isNewHtml. It is saved and restored
     * under the key "LastBad7Html".
     */
    volatile String lastBadHtml;
    
    /**
     * List scroll state taken from the bundle. onResume applies it once and then clears it.
     */
    private Parcelable listState;

    private ImageView backgroundImage;
    
	private ImageButton playButton;
	private ImageButton pauseButton;
    private ImageButton stopButton;
    
	private TextView trackTitleView;
	TextView currentTimeView;
    SeekBar seekBar;
    
    /**
     * Records a request to show the refresh spinner that arrived before the refresh menu item
     * existed; onCreateOptionsMenu carries out the request once the menu is built.
     */
    private boolean progressPending;

	/**
	 * Drives the blinking of the time label while playback is paused.
	 */
	ProgressTimer visibilityHelper = new ProgressTimer(new BlinkRunnable(this));
	/**
	 * Posted one second later by updateNowPlaying, and only while the service is playing.
	 */
	Runnable timeUpdater = new TimeUpdateRunnable(this);
	
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item.
	 */
	private boolean needRefreshAction;
	/**
	 * The activity's own playlist. It can be replaced by the playlist receiver and is handed to
	 * the service when a track is played.
	 */
	Playlist playlist;
	ItemLoadTask pendingLoadTask;
	/**
	 * Last text passed to setTrackTitle. It is saved in the bundle and checked against the
	 * no-track string by the receiver.
	 */
	String statusText;

	/**
	 * Null whenever the refresh item has been removed from the menu or the menu has not been built
	 * yet.
	 */
	private MenuItem refreshMenuItem;

    /**
     * When true, the next updateList may start playback. onCreate resets it to false.
     */
    boolean pendingRestore;
    private boolean playlistExpandable;

    boolean showingTrackInfo;
    /**
     * Added to list positions to turn them into playlist indices, both in the context menu and for
     * item clicks.
     */
    private int listOffset;
    private View trackInfoView;
    /**
     * The track info fields hold the text shown in dialog 2. setTrackInfo fills them and the
     * bundle preserves them.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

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
			int id;

			id = view.getId();

			if (id == R.id.play) {
				// The activity's playlist is pushed to the service first, so the index sent refers
				// to this list. For example, a current index of 2 sends TRACK_INDEX 2; with no
				// playlist the index sent is 0.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
			        audioService.updatePlaylist();
					Intent playIntent = new Intent(audioService.getPlayAction(), null,	this, audioService.getClass());
					playIntent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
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
				// When the service is playing this list, the service steps back itself. Otherwise
				// only the local current index moves and the list is redrawn, and nothing starts
				// playing.
				if (isPlayingThisPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(prevIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL is switched to SEQUENTIAL, and SEQUENTIAL is
				// switched to SHUFFLE.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			} else if (id == R.id.indicator_repeat_box) {
				// The cycle starts from the stored preference rather than from the playlist: OFF
				// goes to ONE_TRACK, then ALL_TRACKS, then back to OFF. valueOf throws if the
				// stored name matches no constant.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity", 0).getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
			}
		
		}
	}
	   
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // onCreateContextMenu stores the list position as the item id.
        int id = item.getItemId();
        if (id == -1)
        	return super.onContextItemSelected(item);

        // Turns the list position into a playlist index, in the same way onCreateContextMenu does.
        id += listOffset;

        // The group id selects the action. Every listed case returns true, even when an enable
        // flag or a null check skips the work, so the selection is always consumed.
        switch (item.getGroupId())
        {
        case 1: // Set ringtone
        	if (ringtoneEnabled)
        		setTrackAsSound(id, RingtoneManager.TYPE_RINGTONE);
        	return true;
         
        case 2: // Set notification sound
        	if (notificationEnabled)
        		setTrackAsSound(id, RingtoneManager.TYPE_NOTIFICATION);
        	return true;
        	
        case 3: // Set alarm sound
        	if (alarmEnabled)
        		setTrackAsSound(id, RingtoneManager.TYPE_ALARM);
        	return true;
        	
        case 4: // Share track
        	if (shareEnabled) {
	    		AudioItem audioItem;
	    		Intent shareIntent;
	    		String msg;

        		shareIntent = null;
        		if (playlist != null) {
        			audioItem = playlist.getItem(id);
                	if (audioItem != null) {
    	    			// Construct text that represents what the user is listening to
	    	    		msg = formatTrackTitle(audioItem);
	    	    		// An item that gives no description is shared as a generic message built
	    	    		// from the app title.
	    	    		if (msg.length() == 0)
	    	    			msg = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
                	    shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                	    shareIntent.setType("text/plain");
                	    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
                	    
                	} else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                	}
        		} else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        		}	
        		
        	    if (shareIntent != null)
        	    	startActivity(shareIntent);
        	}
    		return true;

        case 6: // Show track info
        	if (playlist != null) {
        		AudioItem audioItem = playlist.getItem(id);
        		if (audioItem != null) {
	        		audioItem.getType().isLiveStream();
                    // pendingTrack must be set before showDialog(3), because onPrepareDialog reads
                    // it to decide what to fetch.
                    pendingTrack = audioItem;
                    showDialog(3);
        		}
        	}
        	return true;
        	
        case 11: // Download and play
        	if (playlist != null) {
	    		AudioItem audioItem = playlist.getItem(id);
	    		if (audioItem != null) {
	    			// Only downloadable items that are not live streams are downloaded. A bound
	    			// cache service is called directly; otherwise a DOWNLOAD intent starts the
	    			// service with the same uri and autoplay flag.
	    			if (audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
	    				if (audioCacheService != null)
	    					audioCacheService.startDownload(audioItem.getUri(), false, true);
	    				else {
			        		Intent intent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			        		intent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", audioItem.getUri());
			        		intent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", true);
	    					startService(intent); 				
	    				}
	    			}
	    		}		    		
        	}
        	return true;

        case 12: // Download track
        	if (playlist != null) {
	    		AudioItem audioItem = playlist.getItem(id);
	    		if (audioItem != null) {
	    			if (audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
	    				if (audioCacheService != null)
	    					audioCacheService.startDownload(audioItem.getUri(), false, false);

	    				else {
			        		Intent intent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			        		intent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", audioItem.getUri());
			        		intent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", false);
	    					startService(intent); 				
	    				}
	    			}
	    		}
        	}
        	return true;
        	
        case 13: // Cancel download
        	// Cancelling needs the bound cache service; there is no intent fallback for it.
        	if (playlist != null && audioCacheService != null) {
	    		AudioItem audioItem = playlist.getItem(id);
	    		if (audioItem != null)
	    			audioCacheService.cancelDownload(audioItem.getUri());
        	}
        	return true;
        	
        case 14: // Play track
        	playTrack(id);
    		return true;
        	
        case 15: // Play track
        	playTrack(id);
    		return true;
        	
        case 16: // Pause playback
        	// Pause and stop act only on the track that this list is currently playing in the
        	// service. Auto-advance is switched off before the intent is sent.
        	if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
        		audioService.updatePlaylist();
        		audioService.setAutoAdvance(false);
    			Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
    			startService(pauseIntent);
        	}
        	return true;
        	
        case 17: // Stop playback
        	if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
        		audioService.updatePlaylist();
        		audioService.setAutoAdvance(false);
    			Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
    			startService(stopIntent);
        	}
        	return true;
        	
        case 18: // Restart track
        	if (audioService != null && playlist != null) {
        		// The service position is reset only when this track is the one playing, and the
        		// cached position is set to zero whenever the cache service is bound. The list is
        		// redrawn if either of these happened.
        		boolean cacheClearedAndPlayerStopped = false;
        		boolean needsRefresh = false;
        		
            	if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
            		audioService.updatePlaylist();
            		audioService.setAutoAdvance(false);
            		audioService.resetPosition();
            		cacheClearedAndPlayerStopped = true;
            	}

            	if (audioCacheService != null) {
            		audioCacheService.setPosition(playlist.getUriAt(id), 0);
            		needsRefresh = true;
            	}
            	
            	if (cacheClearedAndPlayerStopped || needsRefresh) {
	            	BaseAdapter adapter = (BaseAdapter) getListAdapter();
	            	if (adapter != null)
	            		adapter.notifyDataSetChanged();
            	}
        	}
        	
			return true;
        	
        case 19: // Delete track from cache
        	if (playlist != null) {
	    		AudioItem audioItem = playlist.getItem(id);
	    		if (audioItem != null) {
		    		if (audioCacheService != null)
		    			audioCacheService.deleteCache(audioItem.getUri());
		    		else {
		        		Intent intent = new Intent("com.mivorio.dev236164.app241598.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		        		intent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", audioItem.getUri());
		        		startService(intent); 				
		    		}
	    		}
        	}
        	
			return true;
        	
       default:
          return super.onContextItemSelected(item);
        }
    }
    
    /**
	 * Creates a string that describes what the user is listening to, in
	 * the format: "Listening to <title> [(artist, album, year)] [<uri>]".
	 * Items without a title are described by their uri only.
	 * 
	 * @param audioItem
	 *            Creates the string for this item.
	 * @return Formatted string.
	 */
	private String formatTrackTitle(AudioItem audioItem) {
		String s;
		String artist, album, year;
		boolean hasArtist, hasAlbum, hasYear;
		
		if (audioItem != null) {
			s = audioItem.getTitle();
			if (s != null && s.length() > 0) {
				artist = audioItem.getArtist();
				album = audioItem.getAlbum();
				year = audioItem.getYear();

				hasArtist = artist != null && artist.length() > 0;
				hasAlbum = album != null && album.length() > 0;
				hasYear = year != null && year.length() > 0;
				
				// Example: title "Song", artist "A", no album and year "1999" give "Song (A,
				// 1999)"; with only a year the result is "Song (1999)".
				if (hasArtist || hasAlbum || hasYear) {
					s += " (";
					
					if (hasArtist) {
						s += artist;
						
						if (hasAlbum)
							s += ", " + album;
						
						if (hasYear)
							s += ", " + year;
						
					} else if (hasAlbum) {
						s += album;
						if (hasYear)
							s += ", " + year;
						
					} else if (hasYear) {
						s += year;
					}

					s += ")";
				}
				
				// The uri follows after a single space, as in "Song (A, 1999) <uri>".
				if (audioItem.showsUri()) {
					if (s.length() > 0)
						s += " ";
					
					s += audioItem.getUri();
				}
			} else {
				// An item with an empty title is described by its uri alone, or by an empty string
				// when there is none. An empty string is not wrapped in listening_to.
				String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0)
					s = audioItem.getUri();
				else
					s = "";
			}
		} else
			s = "";
		
		// An empty result stays empty rather than being wrapped in listening_to, so callers can
		// substitute their own fallback.
		return s.length() > 0 ? getString(R.string.listening_to, s) : "";
	}
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        View view;
        
    	super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			// Passing -1 as the inflated id keeps the id that the layout root declares for itself.
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(-1);
			view = stub.inflate();
			if (view != null) {
				TextView v = (TextView) view.findViewById(R.id.track_title);
				if (v != null) {
					// parseColor throws IllegalArgumentException for a malformed string, and the
					// catch leaves the view's default color in place.
					try {
						v.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Do nothing if an invalid color was specified
					}
				}
			} else {
				stub.setVisibility(View.GONE);
			}
		}

        // Buttons are looked up only if no reference exists yet, and the activity handles clicks
        // on all three.
        if (playButton == null)
        	playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(this);
        }

        if (stopButton == null)
        	stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null) {
        	stopButton.setOnClickListener(this);
        }
        
		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, actionBarConfig.getSetting(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}    	
        
        ListView v = getListView();
        // Long presses on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(v);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
			BitmapLoader.loadImage(backgroundImage, getResources(), R.drawable.radio135442_background_image);
		
		view = findViewById(R.id.background_frosting);
		if (view != null)
			view.setBackgroundColor(0x7F333333);
		
		boolean isGettingTrackInfo = false;
		
		// Restores the track info dialog's contents and the title, so a recreated activity shows
		// the same state it had before.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastBadHtml;
			
			pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info counts as in progress when a fetch was pending or when the dialog was
			// open.
			isGettingTrackInfo = pendingTrack != null || showingTrackInfo;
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

        // Auto-play from updateList stays off unless something sets this flag later.
        pendingRestore = false;
        
        // While the manager is still busy, no new request is sent; its broadcast will deliver the
        // playlist. Expandability is recomputed only on a fresh start, and otherwise the restored
        // values are kept.
        if (Radio135442_PlaylistManager.isLoadingOrExpanding(this)) {
        	if (savedInstanceState == null)
        		needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio135442_track_types, R.array.Radio135442_track_files);
			
        	// The spinner is shown only for an expansion, not for a plain load.
        	if (Radio135442_PlaylistManager.isExpanding(this))
        		showRefreshProgress();
			
        } else {
        	playlistExpandable = Playlist.isExpandable(this, R.array.Radio135442_track_types, R.array.Radio135442_track_files);
        	if (playlistExpandable) {
            	needRefreshAction = true;
        		// The age limit sent as MAX_AGE_MILLISECS is 0 while track info is shown or
        		// pending, and otherwise 86400000 ms, which is 24 hours.
        		loadPlaylist(showingTrackInfo || isGettingTrackInfo ? 0L : 86400000L);
        	} else {
        		// A playlist that cannot be expanded is built right away from the resource arrays,
        		// and the list is filled immediately.
        		playlist = new PlaylistExpander(this)
        			.setId("Radio135442/radio_playlist_241598_236164_135442")
        			.setTracks(this, R.array.Radio135442_track_files, R.array.Radio135442_track_titles, R.array.Radio135442_track_descriptions, R.array.Radio135442_track_types)
        			.setSource(PlaylistSource.AUTOMATIC)
        			.setPlaylistMode(getPlaylistMode())
        			.setRepeatMode(RepeatMode.OFF)
        			.setOwner(getClass().getName())
        			.build();
            	updateList(v);
        	}
        }

        // The volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		AppInitializer.init(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null)
			lastRotation = display.getRotation();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        AudioItem item;
        
        // The menu's header and entries are built for the playlist index behind the pressed row.
        int id = info.position + listOffset;
        
        // Rows without a valid playlist index get no menu entries at all.
        if (playlist == null || !playlist.isValidIndex(id))
        	return;
        
        item = playlist.getItem(id);
        
        if (item != null) {
            menu.setHeaderTitle(item.getTitle());
            // Entries store the raw position; onContextItemSelected adds listOffset again.
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

		// hasPhone treats a missing TelephonyManager as a phone, so the ringtone entry is hidden
		// only on devices that report no phone type.
		if (ringtoneEnabled && hasPhone())
			menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
		if (notificationEnabled)
			menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
		if (alarmEnabled)
			menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
		if (shareEnabled)
			menu.add(4, info.position, 0, R.string.audio_context_menu_share);
    }
    
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case 0:
			// Dialog 0 comes entirely from DialogFactory.
			dialog = DialogFactory.createDialog(this);
			break;
			
		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept in a field so that onPrepareDialog and onSaveInstanceState
			// can reach its text and scroll views.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
	        
	        dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
	        		.setView(trackInfoView)
	        		.setPositiveButton(android.R.string.ok, new DialogClickListener(this))
	        		.setOnCancelListener(new DialogCancelListener(this))
	        		.create();
			break;
			
		case 3:
			// Dialog 3 is shown while track info is being fetched. Its cancel listener receives
			// this activity.
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
			((ProgressDialog) dialog).setIndeterminate(true);
			((ProgressDialog) dialog).setOnCancelListener(new TaskCancelListener(this));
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
		// The share item is wired to an intent describing the current track when shareVisible is
		// set, and removed otherwise.
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		
		// Initialize the MenuItem as a ShareActionProvider
        if (shareVisible) {
	        MenuItem shareMenuItem = menu.findItem(R.id.share);
	        
	        if (shareMenuItem != null) {
				ShareActionProvider mShareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (mShareActionProvider != null) {
					mShareActionProvider.a("share_history.xml");

	    			// Construct text that represents what the user is listening to
	                mShareActionProvider.a(buildShareIntent());
				}
	        }
        } else {
        	menu.removeItem(R.id.share);
        }

		// The default menu is appended after the radio menu. The refresh item is kept only when
		// needRefreshAction is set, and a spinner request that arrived before the menu existed is
		// carried out now.
		menuInflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
        	refreshMenuItem = menu.findItem(R.id.refresh);
            
	        if (progressPending)
	        	showRefreshProgress();
        } else {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
	protected void onDestroy() {
		AudioService svc;

		LifecycleHelper.onDestroy(this);
		super.onDestroy();

        svc = audioService;

        // Cancels any running track info fetch with interruption, so its callback does not reach a
        // destroyed activity.
        if (trackInfoTask != null) {
        	trackInfoTask.cancel(true);
        	trackInfoTask = null;
        }

        pendingTrack = null;
        // Stops the blinking timer.
        visibilityHelper.stop();

	    audioService = null;

    	// Drops the background drawables so the loaded bitmap is no longer held by this view.
    	if (backgroundImage != null) {
    		backgroundImage.setImageDrawable(null);
    		backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
	}

    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	    int id2;
	    // Turns the clicked position into a playlist index; a negative index plays nothing.
	    id2 = position + listOffset;
	    
		if (id2 >= 0)
			playTrack(id2);
		super.onListItemClick(l, v, position, id);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled;

	    // Handle item selection
	    switch (item.getItemId()) {
        case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(stopIntent);
			}
			handled = true;
			break;
			
        case R.id.refresh:
        	// The scroll position is saved first, so updateList can restore it when the expanded
        	// playlist arrives.
        	saveListState();
	        expandPlaylist();
	        handled = true;
			break;
			
        case R.id.share:
            startActivity(buildShareIntent());
            handled = true;
            break;

        case R.id.shuffle_mode_on:
        	setPlaylistMode(PlaylistMode.SHUFFLE, null);
        	// An item that is not handled here goes on to ActionBarHelper.handleOptionsItem and
        	// then to the superclass.
        	handled = false;
        	break;
        	
        case R.id.shuffle_mode_off:
        	setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        	handled = false;
        	break;
        	
        case R.id.repeat_mode_off:
        	// Repeat items count as handled only when a playlist exists; otherwise the mode is
        	// left unchanged.
        	if (playlist != null) {
	        	setRepeatMode(RepeatMode.OFF, null);
	        	handled = true;
	        	break;
        	}
        	handled = false;
        	break;
        	
        case R.id.repeat_mode_single:
        	if (playlist != null) {
	        	setRepeatMode(RepeatMode.ONE_TRACK, null);
	        	handled = true;
	        	break;
        	}
        	handled = false;
        	break;
        	
        case R.id.repeat_mode_all:
        	if (playlist != null) {
	        	setRepeatMode(RepeatMode.ALL_TRACKS, null);
	        	handled = true;
	        	break;
        	}
        	handled = false;
        	break;
        	
	    case R.id.goto_current_track:
        	if (playlist != null) {
        		AudioService svc = audioService;
        	}
    		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    	handled = true;
        	break;
        	
	    default:
	    	handled = false;
	    	break;
	    }

	    // The action bar helper sees the item only when this method did not handle it, and the
	    // superclass only when the helper did not either.
	    return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
    protected void onPause() {
    	LifecycleHelper.onPause(this);
        super.onPause();
        
        // Writes the scroll position and the playlist's state and index to preferences on every
        // pause.
        saveListState();
	    retainingInstance = false;
    }
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
    	
        TextView textView;
        View childView;
        ScrollView scrollView;
        
        switch (id) {
        // Each section, made of a heading, a divider line and a text, is shown only when its field
        // is non-empty and is hidden otherwise. A missing title shows the track_has_no_title text
        // instead.
        case 2:
            if (showingTrackInfo && trackInfoView != null) {
                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                	if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                		textView.setText(trackInfoTitle);
                	else
                		textView.setText(getString(R.string.track_has_no_title));
                }
            	
            	// Artist
                childView = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                	if (childView != null)
                		childView.setVisibility(View.VISIBLE);
                	if (line != null)
                		line.setVisibility(View.VISIBLE);
                	if (textView != null) {
                		textView.setText(trackInfoArtist);
                		textView.setVisibility(View.VISIBLE);
                	}
                } else {
                	if (childView != null)
                		childView.setVisibility(View.GONE);
                	if (line != null)
                		line.setVisibility(View.GONE);
                	if (textView != null)
                		textView.setVisibility(View.GONE);
                }
                
            	// Album
                childView = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                	if (childView != null)
                		childView.setVisibility(View.VISIBLE);
                	if (line != null)
                		line.setVisibility(View.VISIBLE);
                	if (textView != null) {
                		textView.setText(trackInfoAlbum);
                		textView.setVisibility(View.VISIBLE);
                	}
                } else {
                	if (childView != null)
                		childView.setVisibility(View.GONE);
                	if (line != null)
                		line.setVisibility(View.GONE);
                	if (textView != null)
                		textView.setVisibility(View.GONE);
                }
                
            	// Year
                childView = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                	if (childView != null)
                		childView.setVisibility(View.VISIBLE);
                	if (line != null)
                		line.setVisibility(View.VISIBLE);
                	if (textView != null) {
                		textView.setText(trackInfoYear);
                		textView.setVisibility(View.VISIBLE);
                	}
                } else {
                	if (childView != null)
                		childView.setVisibility(View.GONE);
                	if (line != null)
                		line.setVisibility(View.GONE);
                	if (textView != null)
                		textView.setVisibility(View.GONE);
                }

            	// Shoutcast info
                childView = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                	if (childView != null)
                		childView.setVisibility(View.VISIBLE);
                	if (line != null)
                		line.setVisibility(View.VISIBLE);
                	if (textView != null) {
                		textView.setText(trackInfoShoutcast);
                		textView.setVisibility(View.VISIBLE);
                	}
                } else {
                	if (childView != null)
                		childView.setVisibility(View.GONE);
                	if (line != null)
                		line.setVisibility(View.GONE);
                	if (textView != null)
                		textView.setVisibility(View.GONE);
                }
                
        		// Description
                childView = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                	if (childView != null)
                		childView.setVisibility(View.VISIBLE);
                	if (line != null)
                		line.setVisibility(View.VISIBLE);
                	if (textView != null) {
                		textView.setText(trackInfoDescription);
                		textView.setVisibility(View.VISIBLE);
                		// Restores the vertical scroll position saved in the bundle.
                		scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                		// The scroll is posted, so it runs on a later turn of the message queue,
                		// after the current layout pass.
                		if (scrollView != null)
                			scrollView.post(new ScrollRunnable(this, scrollView));
                	}
                } else {
                	if (childView != null)
                		childView.setVisibility(View.GONE);
                	if (line != null)
                		line.setVisibility(View.GONE);
                	if (textView != null)
                		textView.setVisibility(View.GONE);
                }        		
            }
            break;

        case 3:
        	// Picks a fetch by item type. A live stream uses StreamInfoTask unless its uri equals
        	// lastBadHtml, in which case empty info is delivered at once. An asset uses
        	// MetadataTask on its file descriptor, and any other item uses StreamFetchTask.
        	AudioItem audioItem = pendingTrack;
        	if (audioItem != null) {
        		if (audioItem.getType().isLiveStream()) {
                	if (isNewHtml(audioItem.getUri())) {
                		pendingTrack = audioItem;
                		TrackCallback callback = new TrackCallback(this, audioItem);
                		trackInfoTask = new StreamInfoTask(callback);
                		((StreamInfoTask) trackInfoTask).execute(audioItem.getUri());
                	} else
                		onTrackInfoLoaded(audioItem, StreamInfo.empty());
        		} else {
                    pendingTrack = audioItem;
                    TrackInfoCallback callback = new TrackInfoCallback(this, audioItem);
        			if (audioItem.isAsset()) {
        				trackInfoTask = new MetadataTask(callback);
        				try {
							String fileName = audioItem.getUri();
							String folderName = playlist != null ? playlist.getFolder() : null;
							// Asset paths are prefixed with the playlist folder, so folder "radio"
							// and uri "a.mp3" open "radio/a.mp3".
							if (folderName != null && !"".equals(folderName))
								fileName = folderName + "/" + fileName;
							
        					((MetadataTask) trackInfoTask).execute(getAssets().openFd(fileName));
						} catch (IOException e) {
							// If the asset cannot be opened, the fetch is abandoned and
							// ShowTrackInfoRunnable is posted for the item instead.
							e.printStackTrace();
							trackInfoTask = null;
		                    pendingTrack = null;
		                    if (handler != null)
		                    	handler.post(new ShowTrackInfoRunnable(this, audioItem));
						}
        			} else {
        				trackInfoTask = new StreamFetchTask(callback);
	                    ((StreamFetchTask) trackInfoTask).execute(audioItem.getUri());
        			}
        		}
        	} else if (handler != null) {
        		handler.post(new ToastErrorRunnable(this));
        	}
            break;
        }
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only an expandable playlist is refreshed. A manager status of EXPANDED expands again,
		// SAVED reloads with the 24-hour limit, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Radio135442_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
		}

	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied to the list in onResume.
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
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true; 
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Only the list's own scroll state goes under "listState"; the dialog scroll offset is
		// captured only while the dialog is shown and its view exists.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		View scrollView;
		
		if (pendingTrack != null)
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
    		scrollView = trackInfoView.findViewById(R.id.scrollview);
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
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
    @Override
	protected void onStart() {
	    super.onStart();
	    LifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		
		// BIND_AUTO_CREATE creates the service if it is not running. bindPending guards against
		// binding twice before the connection reports back.
		if (!serviceBound && !bindPending) {
			bindPending = true;
		    Intent intent = new Intent("com.mivorio.dev236164.app241598.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 3);

	        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when its field is null, and onStop nulls the fields, so
		// every start registers each receiver exactly once.
		if (audioServiceReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED");
	        filter.addAction("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev236164.app241598.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Radio135442$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null)
	        	registerReceiver(audioServiceReceiver, filter);
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio135442$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}

	        
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236164.app241598.Radio135442.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev236164.app241598.Radio135442.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev236164.app241598.Radio135442.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev236164.app241598.Radio135442.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev236164.app241598.Radio135442.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistReceiver = new Radio135442$PlaylistManagerReceiver(this);
	        if (playlistReceiver != null)
	        	registerReceiver(playlistReceiver, filter);
		}
    	
		// Brings the title, time and buttons up to date with whatever the service is doing now.
		updateNowPlaying();
	}
    
    @Override
	protected void onStop() {
		super.onStop();

		// Saves the playlist unless the manager is already saving or expanding.
		if (playlistExpandable && !Radio135442_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
		// Unbinds even while a bind is still pending, then clears both flags so the next onStart
		// binds again.
		if (serviceBound || bindPending) {
			unbindService(audioConnection);
			serviceBound = false;
			bindPending = false;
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

		// These references are looked up again lazily. A null trackTitleView also tells
		// updateNowPlaying to rewrite the title.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService svc = audioService;
	}
	
	private Intent buildShareIntent() {
		String msg;
		// The message source is chosen in order: the service's now-playing text, then the
		// playlist's current item, then the app title. For example, a now-playing text "X" on an
		// item that shows its uri gives listening_to("X") followed by a space and the uri. The
		// no-track text counts as empty.
		if (audioService != null && audioService.hasTrack()) {
			msg = audioService.getNowPlayingText();
			if (msg == null || msg.length() == 0 || msg.equals(getString(R.string.no_track)))
				msg = "";
			else
				msg = getString(R.string.listening_to, msg);
			
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.showsUri()) {
	        	if (msg.length() > 0)
	        		msg += " ";
	        	msg += audioItem.getUri();
			}
			
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem audioItem = playlist.getCurrentItem();
    		msg = formatTrackTitle(audioItem);
		} else {
			msg = "";
		}
		
		if (msg.length() == 0)
			msg = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId)); 
		
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
	    shareIntent.setType("text/plain");
	    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
	    
	    return shareIntent;
	}
	
	final void expandPlaylist() {
		Intent playlistIntent;
	    Playlist newPlaylist;
	    
        playlistIntent = new Intent("com.mivorio.dev236164.app241598.Radio135442.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio135442_PlaylistManager.class);
	    
        // The playlist is built without tracks and handed to the manager as its current playlist.
        // The intent carries the resource array ids and the file name, and the result returns
        // through PLAYLIST_EXPANDED.
        newPlaylist = new PlaylistExpander(this)
			.setId("Radio135442/radio_playlist_241598_236164_135442")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();

	    if (newPlaylist != null) {
	    	Radio135442_PlaylistManager.setCurrentPlaylist(newPlaylist);
	    	playlistIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILES_RES_ID", R.array.Radio135442_track_files);
	    	playlistIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio135442_track_titles);
	    	playlistIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio135442_track_descriptions);
	    	playlistIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio135442_track_types);
	    	playlistIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135442_playlist.json");
	    	playlistIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	    
		    startService(playlistIntent);
			showRefreshProgress();
	    } else {
	        // If the builder returns null, nothing is sent and the list is redrawn with the
	        // existing playlist.
	        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
	        updateList(getListView());
	    }
	}
	
	private void showRefreshProgress() {
   	     // Before the menu exists, only the request is recorded; onCreateOptionsMenu shows the
   	     // spinner later.
   	     if (refreshMenuItem != null) {
   	    	 refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
   	    	 progressPending = false;
   	     } else
   	    	 progressPending = true;
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		progressPending = false;
	}

	boolean isNewHtml(String html) {
		// A null uri never counts as new.
		return html != null && !html.equals(lastBadHtml);
	}

	void onTrackInfoLoaded(AudioItem audioItem, StreamInfo info) {
		// The pending fields are cleared before posting, so a later bundle save does not record a
		// fetch that has already finished.
		trackInfoTask = null;
        pendingTrack = null;
        
        if (handler != null)
        	handler.post(new PlayTrackRunnable(this, audioItem, info));
	}

	void playTrack(int id2) {
        AudioItem audioItem;
        Intent intent;

        // The local current index moves even when no service is connected.
        if (playlist != null)
        	playlist.setCurrentIndex(id2);
        
		// Adapter positions are read as playlist indices here.
		audioItem = (AudioItem) getListAdapter().getItem(id2);
		if (audioItem == null || audioService == null)
			return;

		audioService.setPlaylist(playlist);
        audioService.updatePlaylist();
        // Auto-advance is switched off before the play intent is sent.
        audioService.setAutoAdvance(false);
        intent = new Intent(audioService.getPlayAction(), null, this,
				audioService.getClass());
		intent.putExtra("com.mivorio.dev236164.app241598.extra.TRACK_INDEX", id2);
		startService(intent);

		// Clearing this reference makes updateNowPlaying write the new title.
		trackTitleView = null;
        // When the service is not yet bound, the same play intent is used to bind it.
        if (!serviceBound) {
            bindPending = true;
        	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else
        	updateNowPlaying();
	}

	private void saveListState() {
		int y;
		
        // Write down the current list offset so it can be restored later
    	y = getListView().getFirstVisiblePosition();
    	View v = getListView().getChildAt(0);
    	int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
	        SharedPreferences.Editor editor = prefs.edit();
		    if (editor != null) {
			    editor.putInt("listIndex", y);
			    editor.putInt("listTop", top);
			    
			    if (playlist != null) {
			    	editor.putString("playerState", playlist.getState().name());
			    	editor.putInt("currentTrack", playlist.getCurrentIndex());
			    }
			    
			    editor.commit();
		    }
        }
	}
	
	final void updateNowPlaying() {
		int id;
		
		// Does nothing unless the service is playing this list. Position -1 is shown as 0:00.
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());

		        id = audioService.getPosition();
		    	if (id != -1) {
		    		setTimeText(TimeFormatter.format(id));
		        } else
		    		setTimeText("0:00");
		    	
		        // The one-second time update is scheduled only while the service is playing and
		        // the label exists.
		        if (audioService.isPlaying() && currentTimeView != null)
		        	currentTimeView.postDelayed(timeUpdater, 1000L);
			} else
				setTimeText("0:00");
			
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}
	
	private void loadPlaylist(long maxAgeMillis) {
		Intent playlistIntent;
		
        playlistIntent = new Intent("com.mivorio.dev236164.app241598.Radio135442.PlaylistManager.action.LOAD", null, this, Radio135442_PlaylistManager.class);
        playlistIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135442_playlist.json");
    	playlistIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
	    startService(playlistIntent);
	}
	
	final PlaylistMode getPlaylistMode() {
		// The mode comes from the activity's playlist first, then from the service, and otherwise
		// defaults to SEQUENTIAL.
		PlaylistMode playlistMode = null;
 
		if (playlistMode == null) {
			if (playlist != null)
				playlistMode = playlist.getPlaylistMode();
            else if (audioService != null)
                playlistMode = audioService.getPlaylistMode();
            else
                playlistMode = PlaylistMode.SEQUENTIAL;
		}
		
		return playlistMode;
	}
	
	void setTimeText(String message) {
		// The label is looked up lazily, because onStop does not keep it and a view may not exist
		// yet.
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);

        if (currentTimeView != null)
            currentTimeView.setText(message);
	}
	
	private void showToast(String message) {
		if (message == null || message.length() == 0)
			return;
		
		// A single Toast is reused, so each quick toggle replaces the previous message instead of
		// queuing behind it.
		if (toast == null)
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		if (toast != null) {
			toast.setText(message);
			toast.show();
		}
	}

	void updatePlayPauseButtons(boolean playing) {
		// Play and pause are never visible together. Pause shows only when playing is true and the
		// service is playing this list; playing=true for another list leaves the play button
		// visible.
		boolean isPlayingMusic = playing && isPlayingThisPlaylist();
		
	    if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (isPlayingMusic)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (isPlayingMusic)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	final void setTrackTitle(String title) {
		// statusText is updated even when the view is missing, so the saved state still holds the
		// latest title.
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}
	
	private String getRingtoneTypeName(int ringtoneType) {
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			// Callers pass only the three RingtoneManager types that setTrackAsSound is given.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}
	
	private void setTrackAsSound(int trackIndex, int ringtoneType) {
		// External storage must be mounted before any sound can be set.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        	Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        	return;
		}
		
        AudioItem audioItem;

        if (playlist != null) {
			audioItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
					
        	if (audioItem != null) {
        		if (audioItem.getType().isLiveStream()) {
                	Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();

                } else if (hasPhone() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
		        	Intent intent = new Intent(this, SetRingtoneService.class);
		        	intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_ITEM", audioItem);
		        	intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		        	intent.putExtra("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		        	startService(intent);
                } else {
                	Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
               }
        	} else
        		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        } else
        	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	}
 
	private boolean hasPhone() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as a phone.
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	final void savePlaylist() {
		Intent playlistIntent;

		playlistIntent = new Intent("com.mivorio.dev236164.app241598.Radio135442.PlaylistManager.action.SAVE", null, this, Radio135442_PlaylistManager.class);
		playlistIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", "Radio135442_playlist.json");
		// The intent carries only the file name, so the playlist itself travels through the
		// manager's static current playlist, which must be set before the service starts.
		Radio135442_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistIntent);
	}

	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null)
			playlist.setPlaylistMode(playlistMode);

		// Both the activity's playlist and the service's playlist get the mode, and the preference
		// stores the mode's name. Menu calls pass a null message and therefore show no toast.
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null)
			servicePlaylist.setPlaylistMode(playlistMode);

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
			showToast(message);
	}

	private void setRepeatMode(RepeatMode repeatMode, String message) {
		// Same as for the playlist mode: the service, the playlist and the preference all receive
		// the new repeat mode.
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236164.app241598.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
			showToast(message);
	}

	RepeatMode getRepeatMode() {
		// Always returns OFF, and the playlist receiver copies this value onto every playlist it
		// loads or expands.
		return RepeatMode.OFF;
	}

	void updateList(ListView listView) {
		if (listView == null)
			return;

		// The adapter is created once and afterwards only pointed at the current playlist.
		if (getListAdapter() == null) {
			setListAdapter(new AudioListAdapter(this, playlist, R.layout.audio_list_row_radio135442));
		} else {
			AudioListAdapter adapter = (AudioListAdapter) getListAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}

		// Restore the list offset saved by saveListState()
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int index = prefs.getInt("listIndex", 0);
			int top = prefs.getInt("listTop", 0);
			// Restores the position written by saveListState, or the top of the list when nothing
			// was saved.
			getListView().setSelectionFromTop(index, top);
		}

		if (pendingRestore && playlist != null && audioService != null) {
			boolean samePlaylist = playlist.matches(audioService.getPlaylist());
			// && binds tighter than ||, so track 0 plays if the service auto-starts, or if it is
			// idle while holding a different playlist.
			if (audioService.isAutoStart() || audioService.isIdle() && !samePlaylist)
				playTrack(0);
			pendingRestore = false;
		}
	}

	void setTrackInfo(AudioItem audioItem, StreamInfo info) {
		// StreamInfo.empty() is compared by identity. Example: title "Station" with current song
		// "Now" gives "Station", two line separators, then "Now".
		if (info != null && info != StreamInfo.empty()) {
			String newline = System.getProperty("line.separator");
			if (info.getCurrentSong().length() > 0)
				trackInfoTitle = audioItem.getTitle() + newline + newline + info.getCurrentSong();
			else
				trackInfoTitle = audioItem.getTitle();

			// Five lines: online or offline status (any non-zero status counts as online), current
			// and unique listeners, peak, maximum and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getListeners()), Integer.valueOf(info.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}

		// Artist, album and year are blanked, so onPrepareDialog hides their sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	boolean isCached(String uri) {
		// Counts as cached only when the cache service is bound and the file at its cache path
		// exists.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachePath(uri)).exists();
	}

	/**
	 * Hands the given playlist to the audio service, carrying over the
	 * current track and playback state of the service's playlist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Without a service or a playlist there is nothing to hand over.
		if (audioService == null || newPlaylist == null)
			return;

		Playlist servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null) {
			// prepareComparison runs before contentEquals, which compares the service's list with
			// the activity's current playlist field rather than the argument.
			Playlist.prepareComparison();
			if (!servicePlaylist.contentEquals((Object) playlist)) {
				// When the service's list differs from the current playlist and does not match the
				// new one either, the service keeps its own playlist.
				if (!servicePlaylist.matches(newPlaylist))
					return;

				// The service's index is kept only if it points at the item the service reports as
				// current. Otherwise the new list is searched for that item, then for its uri, and
				// -1 leaves the new list's index as it is.
				int playingIndex = servicePlaylist.getCurrentIndex();
				if (playingIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(playingIndex), audioService.getCurrentItem())) {
					AudioItem currentTrack = audioService.getCurrentItem();
					if (currentTrack != null) {
						playingIndex = newPlaylist.indexOf(currentTrack);
						if (playingIndex == -1)
							playingIndex = newPlaylist.indexOfUri(currentTrack.getUri());
					} else
						playingIndex = -1;
				}
				if (newPlaylist.isValidIndex(playingIndex))
					newPlaylist.setCurrentIndex(playingIndex);
			}

			// The service's playback state is copied onto the new list whenever the service has a
			// playlist, even when the index is not changed.
			newPlaylist.setState(audioService.getState());
		}

		audioService.setPlaylist(newPlaylist);
		audioService.updatePlaylist();
	}

	void stopProgressBlink() {
		// The label is made visible again, so a blink stopped halfway does not leave it hidden.
		if (visibilityHelper != null && currentTimeView != null) {
			visibilityHelper.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void resetProgress() {
		// The seek bar is looked up again after onStop has dropped it.
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setTimeText("0:00");
	}

	void startProgressBlink() {
		// Blinking continues until stopProgressBlink or onDestroy stops it.
		if (visibilityHelper != null)
			visibilityHelper.start();
	}
}
