/*
 * Handles playlist load, expand and save requests on the IntentService worker thread one after
 * another, selecting the job from the Intent action and announcing each result by broadcast. Each
 * outcome is stored as a PlaylistStatus in the status field and in private SharedPreferences, and
 * the static readStatus helpers read the stored copy from any context. The static currentPlaylist
 * holds the last loaded or expanded playlist and is the input to expand and save, so it must be
 * filled first by a load or by setCurrentPlaylist. Cancellation arrives through onStartCommand on
 * the main thread and sets volatile fields that the worker checks after each stage.
 */
package com.mivorio.dev236164.app241598;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading, expanding and saving
 * playlists.
 */
public class Radio135435_PlaylistManager extends IntentService  {
	
	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Radio135435_PlaylistManager() {
		super("Radio135435_PlaylistManager");
	}

	/**
	 * These fields are volatile because the main thread cancels them in onStartCommand and
	 * onDestroy while the worker thread uses them in onHandleIntent.
	 */
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistExpander expander;
	
	/**
	 * Mirrors the last setStatus call. Error and not-loaded broadcasts send its name as
	 * EXTRA_STATUS, so it must be set before they are built.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * The most recently loaded or expanded playlist, shared statically.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Once a cancel intent sets this, it stays set, so every later request handled by this
	 * instance reports cancellation or ERROR_SAVING.
	 */
	private volatile boolean cancelled;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Opens the file, reads it only if its age is within maxAgeMillis, and records FRESH, STALE,
	 * NOT_FOUND, CANCELLED_LOADING or ERROR_LOADING. Only FRESH returns a playlist. The time is
	 * taken before open, so the age is measured from the start of the call.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis)
	{
		Playlist playlist = null;
		
		playlistFile = new PlaylistFile();
		if(playlistFile != null) {
			try {
				long now = System.currentTimeMillis();
				playlistFile.open(this, fileName);
				
				if(!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					// Example: with a now of 50,000,000 and a lastModified of 10,000,000, the age
					// is 40,000,000, which is within the one-day 86,400,000, so the file is read.
					// With maxAgeMillis zero or negative, every age passes. Otherwise a negative
					// age, where the file was changed after now, is stale.
					long age = now - playlistFile.lastModified;
					if(maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
						playlist = playlistFile.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else {
					// A file that reports itself cancelled gives CANCELLED_LOADING here, and any
					// other failure gives ERROR_LOADING.
					setStatus(playlistFile.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// NOT_FOUND is kept apart from general read errors, so receivers can tell a
				// missing file from one that could not be read.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}			
		}
		
		return playlist;
	}

	/**
	 * Gives UNKNOWN until a status has been stored. The stored text is mapped back with valueOf,
	 * which throws IllegalArgumentException for a name that matches no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper c) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = c.getSharedPreferences("com.mivorio.dev236164.app241598.Radio135435.PlaylistManager", Context.MODE_PRIVATE);
		if(sp != null && sp.contains("STATUS")) {
			String statusStr = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusStr);
		}
		return status;
	}
	
	/**
	 * Allows static access to the playlist once it's been loaded.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Only a non-null playlist with a non-empty file name is written. A skipped save, an
	 * IOException, or a save left cancelled or failed reaches ERROR_SAVING with an error broadcast
	 * that carries the file name. Success sets SAVED, sends the saved broadcast and returns before
	 * that.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if(playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFile(playlist);
			
			if(playlistFile != null) {
				try {
					playlistFile.save(this, fileName);
					// Because the service cancel flag is tested as well, a cancel during the write
					// makes the result ERROR_SAVING.
					if(!cancelled && !playlistFile.isCancelled() && !playlistFile.hasFailed()) {
						setStatus(PlaylistStatus.SAVED);
						
						Intent intent = new Intent();
						intent.setAction(Radio135435_PlaylistManager.ACTION_BROADCAST_PLAYLIST_SAVED);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.putExtra(Radio135435_PlaylistManager.EXTRA_FILENAME, fileName);
						sendBroadcast(intent);
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}				

			}
			else {
				return;
			}
		}
		
		// Nothing to save, or saving failed: report it as a status.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	/**
	 * Updates the field and the stored copy together. commit() writes before returning, so
	 * readStatus returns the new status right after.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sp = getSharedPreferences("com.mivorio.dev236164.app241598.Radio135435.PlaylistManager", Context.MODE_PRIVATE);
		if(sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			if(ed != null) {
				ed.putString("STATUS", status.name());
				ed.commit();
			}
		}
	}

	/**
	 * Adds the file name and playlist id only when non-null. Callers leave out whichever does not
	 * apply, so receivers cannot rely on either extra being present.
	 */
	private void broadcastError(String fileName, String playlistID) {
		Intent intent = new Intent();
		intent.setAction(Radio135435_PlaylistManager.ACTION_BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Radio135435_PlaylistManager.EXTRA_STATUS, status.name());
		if(fileName != null)
			intent.putExtra(Radio135435_PlaylistManager.EXTRA_FILENAME, fileName);
		if(playlistID != null) 
			intent.putExtra(Radio135435_PlaylistManager.EXTRA_PLAYLIST_ID, playlistID);
		sendBroadcast(intent);
	}
	
	/**
	 * These helpers use the stored status, so they work from any ContextWrapper even when no
	 * service instance exists.
	 */
	static boolean isExpanding(ContextWrapper c) {
		return readStatus(c) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper c) {
		PlaylistStatus status = readStatus(c); 
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper c) {
		PlaylistStatus status = readStatus(c); 
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
	}
	
	/**
	 * Work that is pending or running is cancelled as the service stops. The expander is cancelled
	 * regardless of status.
	 */
	@Override
	 public void onDestroy() {
		if(status != PlaylistStatus.SAVING) {
			/*
			 * If the status is saving, let the save finish before stopping
			 * the service.
			 */
			if(playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
				playlistFile.state = TaskState.CANCELLED;
			}
		}

		if(expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	 }
	
	/**
	 * Called on the worker thread for each queued intent in turn. Each branch sets its busy status
	 * (LOADING, EXPANDING or SAVING) first, so the static helpers see it during the job.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			final String action = intent.getAction();
			if (Radio135435_PlaylistManager.ACTION_LOAD_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(Radio135435_PlaylistManager.EXTRA_FILENAME);
				// When the extra is absent, the limit defaults to one day.
				final long maxAgeMillis = intent.getLongExtra(Radio135435_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
						Radio135435_PlaylistManager.ONE_DAY_IN_MILLISECS);
				
				if(fileName == null || "".equals(fileName)) {
					 setStatus(PlaylistStatus.ERROR_LOADING);
					 broadcastError(fileName, null);
				}
				else {					
					Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
					
					// The cancel flag, the file and any expander left from an earlier expand are
					// all checked. A cancel in any of them gives CANCELLED_LOADING and an error
					// broadcast, even if a playlist was read.
					if(!cancelled && (playlistFile == null || !playlistFile.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if(playlist != null) {
							Intent newIntent = new Intent();
							newIntent.setAction(Radio135435_PlaylistManager.ACTION_BROADCAST_PLAYLIST_LOADED);
							newIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The loaded playlist is what later expand and save requests use.
							currentPlaylist = playlist;
							newIntent.putExtra(Radio135435_PlaylistManager.EXTRA_FILENAME, fileName);
							sendBroadcast(newIntent);
						}
						else {
							// The receiver gets the reason from loadPlaylist, for example STALE or
							// NOT_FOUND, in the status extra.
							Intent nullIntent = new Intent();
							nullIntent.setAction(Radio135435_PlaylistManager.ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
							nullIntent.addCategory(Intent.CATEGORY_DEFAULT);
							nullIntent.putExtra(Radio135435_PlaylistManager.EXTRA_STATUS, status.name());
							nullIntent.putExtra(Radio135435_PlaylistManager.EXTRA_FILENAME, fileName);
							sendBroadcast(nullIntent);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
				}
				
			} 
			else if (Radio135435_PlaylistManager.ACTION_EXPAND_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				boolean saveAfterExpanding = false;

				/*
				 * The current playlist is expanded with the string-array
				 * resources whose ids are passed in the Intent.
				 */
				Playlist playlistToBeExpanded = currentPlaylist;
				// With no current playlist, expansion fails at once, and the error broadcast
				// carries no file name or id.
				if(playlistToBeExpanded == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else {
					// The original id is saved first, so every later error broadcast names the
					// playlist that was to be expanded.
					String unExpandedPlaylistID = playlistToBeExpanded.getId();
					
					// Resource-id extras that are not supplied read as 0.
					int FILES_RES_ID = intent.getIntExtra(Radio135435_PlaylistManager.EXTRA_FILES_RES_ID, 0);
					int TITLES_RES_ID = intent.getIntExtra(Radio135435_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
					int DESCRIPTIONS_RES_ID = intent.getIntExtra(Radio135435_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
					int TRACK_TYPES_RES_ID = intent.getIntExtra(Radio135435_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
					String fileName = intent.getStringExtra(Radio135435_PlaylistManager.EXTRA_FILENAME);
					// Without a file name the expanded playlist is not saved.
					saveAfterExpanding = fileName != null && !"".equals(fileName) 
							&& intent.getBooleanExtra(Radio135435_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false) == true;
					
					
					// A cancel that came before the expander is created returns here, so no
					// expander is built and nothing is broadcast after the error.
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToBeExpanded.getId());
						return;
					}
					else {
						Resources r = getResources();
						if(r != null) {
							expander = new PlaylistExpander(playlistToBeExpanded.getId(), playlistToBeExpanded.getName());
							if(expander != null) {
								String[] files = r.getStringArray(FILES_RES_ID);
								String[] titles = r.getStringArray(TITLES_RES_ID);
								String[] descriptions = r.getStringArray(DESCRIPTIONS_RES_ID);
								String[] trackTypes = r.getStringArray(TRACK_TYPES_RES_ID);
								
								// The result keeps the old playlist's id, name, title,
								// description, type and image, and takes its tracks from the four
								// string arrays.
								playlist = expander.withTitle(playlistToBeExpanded.getTitle()).withDescription(playlistToBeExpanded.getDescription()).withType(playlistToBeExpanded.getType()).withImage(playlistToBeExpanded.getImage()).withTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// If the expander was cancelled during the build, that outcome is reported
					// instead of any result.
					if(expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unExpandedPlaylistID);
					}
					else if(playlist == null) {
						/*
						 * If the response to an attempt to expand a playlist is NULL, 
						 * we should raise an error.
						 */
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, unExpandedPlaylistID);
					}
					else {
						setStatus(PlaylistStatus.EXPANDED);

						if(playlist != null) {
							Intent newIntent = new Intent();
							newIntent.setAction(Radio135435_PlaylistManager.ACTION_BROADCAST_PLAYLIST_EXPANDED);
							newIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is replaced before the optional save, so later save
							// requests write the expanded playlist.
							currentPlaylist = playlist;
							newIntent.putExtra(Radio135435_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(newIntent);
						}						

						// The save runs inside the same call, so SAVING follows EXPANDED, and the
						// saved or error broadcast follows the expanded one.
						if(saveAfterExpanding == true) {
							savePlaylist(playlist, fileName);
						}
					}
				}
			} 
			else if (Radio135435_PlaylistManager.ACTION_SAVE_PLAYLIST.equals(action)) {
				// savePlaylist replaces this status with ERROR_SAVING when the playlist or file
				// name is missing.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String fileName = intent.getStringExtra(Radio135435_PlaylistManager.EXTRA_FILENAME);
				savePlaylist(playlist, fileName);
			} 
			else if (Radio135435_PlaylistManager.ACTION_CANCEL.equals(action)) {
			}
		}
	}
	
	/**
	 * Runs on the main thread before queuing, so a cancel can reach a job already running on the
	 * worker thread. The intent still goes to super, and it reaches onHandleIntent later, where
	 * the cancel branch is empty.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    if(intent != null) {
			final String action = intent.getAction();
	        if(Radio135435_PlaylistManager.ACTION_CANCEL.equals(action)) {
	        	cancelled = true;
	        	if(playlistFile != null) {
	        		// Setting the state directly is what isCancelled reports afterwards to the
	        		// load and save paths.
	        		playlistFile.state = TaskState.CANCELLED;
	        	}
	        	if(expander != null) {
	        		expander.cancel();
	        	}
	        	stopSelf();
	        }
	    }
	    
	    return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * These action strings contain this class's name, so they do not match the ones used by the
	 * other manager class in this package.
	 */
	static final String ACTION_LOAD_PLAYLIST = "com.mivorio.dev236164.app241598.Radio135435.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND_PLAYLIST = "com.mivorio.dev236164.app241598.Radio135435.PlaylistManager.action.EXPAND";
	static final String ACTION_SAVE_PLAYLIST = "com.mivorio.dev236164.app241598.Radio135435.PlaylistManager.action.SAVE";
	static final String ACTION_CANCEL = "com.mivorio.dev236164.app241598.Radio135435.PlaylistManager.action.CANCEL";

	static final String ACTION_BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev236164.app241598.Radio135435.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev236164.app241598.Radio135435.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev236164.app241598.Radio135435.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String ACTION_BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev236164.app241598.Radio135435.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String ACTION_BROADCAST_ERROR = "com.mivorio.dev236164.app241598.Radio135435.PlaylistManager.broadcast.ERROR";
	
	/**
	 * These extra keys are shared word for word with the other manager class in this package.
	 */
	static final String EXTRA_FILENAME = "com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev236164.app241598.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_FILES_RES_ID = "com.mivorio.dev236164.app241598.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev236164.app241598.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev236164.app241598.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev236164.app241598.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING  = "com.mivorio.dev236164.app241598.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev236164.app241598.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_STATUS = "com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS";
	
	/**
	 * 60 * 60 * 24 * 1000 = 86,400,000, an int product that fits before it is widened to long.
	 */
	static final long ONE_DAY_IN_MILLISECS = 60 * 60 * 24 * 1000;
}
