/*
 * Runs playlist load, expand and save requests one intent at a time on the IntentService worker
 * thread, and reports each outcome through broadcasts. Progress is a PlaylistStatus that setStatus
 * keeps in a field and also writes to private shared preferences, so other components can poll it
 * through the static readStatus helpers. The playlist that was loaded or expanded is kept in a
 * static field, so an EXPAND or SAVE request works on whatever an earlier load or
 * setCurrentPlaylist left there. A CANCEL intent is handled on the main thread in onStartCommand
 * by flagging the service and the running PlaylistFile or PlaylistExpander, and onHandleIntent
 * checks those flags after each long step.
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

public class Radio135444_PlaylistManager extends IntentService {

	/**
	 * Static, so it outlives this service instance; it is replaced after a successful load or
	 * expand, and EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;

	public Radio135444_PlaylistManager() {
		super("Radio135444_PlaylistManager");
	}

	// the storage and expander instances could be used by multiple threads if the user is rapidly starting stopping them
	private volatile PlaylistFile storage;
	private volatile PlaylistExpander expander;

	/**
	 * In-memory copy of the status that setStatus persists; broadcastError and the
	 * PLAYLIST_NOT_LOADED broadcast report this copy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Written on the main thread in onStartCommand and read on the worker thread, hence volatile;
	 * once set it stays true for the life of this service instance.
	 */
	private volatile boolean cancelled;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}	

	/**
	 * Reads the status last persisted by setStatus, so it can be called from any context while the
	 * service is not running. It returns UNKNOWN when nothing is stored, and the stored string is
	 * expected to be a PlaylistStatus constant name, as setStatus writes it.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev236164.app241598.Radio135444.PlaylistManager", Context.MODE_PRIVATE);
        if(prefs == null) {
        	return status;
        }
        if(prefs.contains("STATUS")) {
        	status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as both loading and saving, because an expand can end with a save of the
	 * result.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * commit writes synchronously, so a readStatus call made right after this one already sees the
	 * new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev236164.app241598.Radio135444.PlaylistManager", Context.MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString("STATUS", this.status.name());
                editor.commit();
            }
        }
	}
	
	/**
	 * The current status name tells receivers which failure or cancellation happened; the filename
	 * and playlist id are added only when the caller knows them.
	 */
	private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev236164.app241598.Radio135444.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS", status.name());
        if(fileName != null) {
	        intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", fileName);
        }
        if(playlistId != null) {
	        intent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// While a save is in progress the storage task is left to finish; a pending load is marked
		// cancelled instead. The expander is cancelled in either case.
		if(status != PlaylistStatus.SAVING) {
			// don't cancel any file storage operation so a save of expanded radio doesn't get interrupted
			if(storage != null && (storage.isPending() || storage.isRunning())) {
				storage.state = TaskState.CANCELLED;
			}
		}
		if(expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	// This runs on the main thread before the intent is queued, so CANCEL takes effect while
    	// onHandleIntent is still busy with an earlier request. The intent is still passed to
    	// super and queued, and onHandleIntent then ignores it.
    	if (intent != null) {
    	    final String action = intent.getAction();
    	    if ("com.mivorio.dev236164.app241598.Radio135444.PlaylistManager.action.CANCEL".equals(action)) {
    	    	cancelled = true;
    	    	if(storage != null) {
    	    		storage.state = TaskState.CANCELLED;
    	    	}
    	    	if(expander != null) {
    	    		expander.cancel();
    	    	}
    	        stopSelf();
    	    }
    	}
    	return super.onStartCommand(intent, flags, startId);
    }
	
    @Override
    protected void onHandleIntent(Intent intent) {
    	if (intent != null) {
    	    final String action = intent.getAction();
    	    if ("com.mivorio.dev236164.app241598.Radio135444.PlaylistManager.action.LOAD".equals(action)) {
    	    	setStatus(PlaylistStatus.LOADING);
    	    	final String filename = intent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME");
    	    	// Without the extra the maximum age is 86400000 ms, which is 24 hours.
    	    	final long maxAge = intent.getLongExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
    	    	if(filename == null || "".equals(filename)) {
    	    		setStatus(PlaylistStatus.ERROR_LOADING);
    	    		broadcastError(filename, null);
    	    		return;
    	    	}
    	    	// loadPlaylist records the result in status (FRESH, STALE, NOT_FOUND or
    	    	// ERROR_LOADING) and returns null for every outcome except FRESH.
    	    	final Playlist loaded = loadPlaylist(filename, maxAge);
		        // A CANCEL can arrive during the load. The expander checked here can be one left
		        // over from an earlier EXPAND request.
		        if(cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) { // cancelled
		        	setStatus(PlaylistStatus.CANCELLED_LOADING);
		        	broadcastError(filename, null);
		        	return;
		        }
    	    	if(loaded != null) {
	                Intent broadcast = new Intent();
	                broadcast.setAction("com.mivorio.dev236164.app241598.Radio135444.PlaylistManager.broadcast.PLAYLIST_LOADED");
	                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	                setCurrentPlaylist(loaded);
	                broadcast.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", filename);
	                sendBroadcast(broadcast);
		        } else {
	                Intent broadcast = new Intent();
	                broadcast.setAction("com.mivorio.dev236164.app241598.Radio135444.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	                broadcast.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS", status.name());
	                broadcast.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", filename);
	                sendBroadcast(broadcast);
	            }
    	    } else if ("com.mivorio.dev236164.app241598.Radio135444.PlaylistManager.action.EXPAND".equals(action)) {
    	    	setStatus(PlaylistStatus.EXPANDING);
    	    	Playlist loaded = getCurrentPlaylist();
    	    	Playlist expanded = null;
    	    	if(loaded != null) {
    	    		final String playlistId = loaded.getId();
    	    		// Each of the four extras names a string array resource; addTracks combines
    	    		// the arrays into tracks.
    	    		final int filesArrayResourceId = intent.getIntExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILES_RES_ID", 0);
    	    		final int titlesArrayResourceId = intent.getIntExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TITLES_RES_ID", 0);
    	    		final int descriptionsArrayResourceId = intent.getIntExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
    	    		final int trackTypesArrayResourceId = intent.getIntExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
    	    		final String filename = intent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME");
    	    		// A null or empty filename turns off saving.
    	    		final boolean saveAfterExpanding = (filename == null || "".equals(filename)) ? false : intent.getBooleanExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
    	    		// Checked before building, so a CANCEL that arrived during an earlier request
    	    		// also stops this expansion.
    	    		if(cancelled) { // cancelled
    	    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    	        	broadcastError(null, loaded != null ? loaded.getId() : null);
    	    			return;
    	    		} else if(loaded != null) {
    	    			Resources resources = getResources();
    	    			if(resources != null) {
    	    				expander = new PlaylistExpander(loaded.getId(), loaded.getName());
    	    				if(expander != null) {
    	    					String[] files = resources.getStringArray(filesArrayResourceId);
    	    					String[] titles = resources.getStringArray(titlesArrayResourceId);
    	    					String[] descriptions = resources.getStringArray(descriptionsArrayResourceId);
    	    					String[] trackTypes = resources.getStringArray(trackTypesArrayResourceId);
    				    	    // The new playlist keeps the loaded playlist's id, name, items,
    				    	    // options, attributes and extras, and the resource tracks are
    				    	    // added to them.
    				    	    expanded = expander
				    	    		.addItems(loaded.getItems())
				    	    		.setOptions(loaded.getOptions())
				    	    		.setAttributes(loaded.getAttributes())
				    	    		.setExtras(loaded.getExtras())
				    	    		.addTracks(files, titles, descriptions, trackTypes)
				    	    		.build();
    	    				}
    	    			}
    				}
    				// Catches a cancel that onStartCommand or onDestroy applied while build was
    				// running.
    				if(expander != null && expander.isCancelled()) { // cancelled
    	    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    	        	broadcastError(null, loaded != null ? loaded.getId() : null);
    	    			return;
    				}
			        if(expanded != null) {
			        	setStatus(PlaylistStatus.EXPANDED);
		                Intent broadcast = new Intent();
		                broadcast.setAction("com.mivorio.dev236164.app241598.Radio135444.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		                // The expanded playlist replaces the current one before it is saved, so a
		                // later SAVE request also writes the expanded version.
		                setCurrentPlaylist(expanded);
		                broadcast.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
		                sendBroadcast(broadcast);
			            if(saveAfterExpanding) {
			            	// savePlaylist moves the status to SAVING, so onDestroy leaves this
			            	// write running.
			            	savePlaylist(expanded, filename);
			            }
			        } else {
			        	setStatus(PlaylistStatus.ERROR_EXPANDING);
		    	        broadcastError(null, playlistId);
						return;
			        }
    	    	} else {
    	    		// There is no current playlist to expand, so no playlist id can be reported.
    	    		setStatus(PlaylistStatus.ERROR_EXPANDING);
    	    		broadcastError(null, null);
    	    	}
    	    } else if ("com.mivorio.dev236164.app241598.Radio135444.PlaylistManager.action.SAVE".equals(action)) {
    	    	setStatus(PlaylistStatus.SAVING);
    	    	Playlist playlist = getCurrentPlaylist();
    	    	final String filename = intent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME");
    	    	// savePlaylist reports ERROR_SAVING itself when the playlist or the filename is
    	    	// missing.
    	    	savePlaylist(playlist, filename);
    	    } else if ("com.mivorio.dev236164.app241598.Radio135444.PlaylistManager.action.CANCEL".equals(action)) {
    	    	// cancellation is handled in onStartCommand
    	    }
    	}
    }    
    
	/**
	 * The new PlaylistFile is stored in the field so that onStartCommand and onDestroy can cancel
	 * it. Only a fresh, successful load returns a playlist. A load that is cancelled without
	 * failing leaves the status unchanged, and the caller detects it through storage.isCancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
    	storage = new PlaylistFile();
		if(storage != null) {
			try {
				// now is taken before load, so the time spent reading the file does not count
				// toward the age.
				long now = System.currentTimeMillis();
				storage.load(this, filename);
				if(!storage.isCancelled() && !storage.hasFailed()) {
					long age = now - storage.timestamp;
					// For example, with maxAge 86400000 and a file stamped 90000000 ms before now,
					// age > maxAge gives STALE. A timestamp in the future gives a negative age,
					// which also counts as stale. A maxAge of zero or less turns the check off.
					if(maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) { // expired
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if(storage.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Only a save that completes without cancellation or failure sends PLAYLIST_SAVED and returns
	 * early. An invalid argument, a cancellation, a failure or an IOException all fall through to
	 * ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist != null && filename != null && !"".equals(filename)) {
	    	setStatus(PlaylistStatus.SAVING);
	    	storage = new PlaylistFile(playlist);
	    	if(storage == null) return;
	        try {
				storage.save(this, filename);
				if(!cancelled && !storage.isCancelled() && !storage.hasFailed()) {
			    	setStatus(PlaylistStatus.SAVED);
			        Intent broadcast = new Intent();
			        broadcast.setAction("com.mivorio.dev236164.app241598.Radio135444.PlaylistManager.broadcast.PLAYLIST_SAVED");
			        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			        broadcast.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", filename);
			        sendBroadcast(broadcast);
			        return;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

}
