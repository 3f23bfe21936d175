/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and announces every outcome with a broadcast. Each step records a PlaylistStatus both in the
 * volatile status field and in private SharedPreferences, which the static helpers read for other
 * components. Loading reads a saved PlaylistFile, rejects it when it is too old and puts it into
 * the static currentPlaylist. Expand and save work from currentPlaylist, so a successful load or
 * setCurrentPlaylist must come first. Cancel requests are handled in onStartCommand on the main
 * thread by flagging the store or expander in use.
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

public class Radio135433_PlaylistManager extends IntentService {
	
    /***********************************************************************************************
     * Constants
     **********************************************************************************************/
	private static final String PREFS_NAME = "com.mivorio.dev236164.app241598.Radio135433.PlaylistManager";
	/**
	 * Preference key storing the last status name; getStatus converts it back with valueOf.
	 */
	private static final String PREF_STATUS = "STATUS";
	
	/**
	 * ACTION_CANCEL is handled in onStartCommand before queuing; LOAD, EXPAND and SAVE are handled
	 * in onHandleIntent.
	 */
	public static final String ACTION_LOAD = "com.mivorio.dev236164.app241598.Radio135433.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev236164.app241598.Radio135433.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev236164.app241598.Radio135433.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev236164.app241598.Radio135433.PlaylistManager.action.CANCEL";

	/**
	 * Broadcast actions, each sent with CATEGORY_DEFAULT; the ERROR and NOT_LOADED broadcasts
	 * include EXTRA_STATUS.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev236164.app241598.Radio135433.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev236164.app241598.Radio135433.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev236164.app241598.Radio135433.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev236164.app241598.Radio135433.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev236164.app241598.Radio135433.PlaylistManager.broadcast.ERROR";

	/**
	 * These keys are read from requests and also written into broadcasts.
	 */
	public static final String EXTRA_FILENAME = "com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME";
	/**
	 * Age limit in milliseconds; it defaults to one day (86400000 = 24 * 60 * 60 * 1000) and is
	 * ignored when 0 or less.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev236164.app241598.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * The four expand resource ids default to 0 when absent.
	 */
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev236164.app241598.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev236164.app241598.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev236164.app241598.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev236164.app241598.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Only takes effect together with a non-empty EXTRA_FILENAME.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev236164.app241598.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev236164.app241598.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS";
	
    /***********************************************************************************************
     * Properties
     **********************************************************************************************/
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Written from the main thread by cancel and onDestroy while the worker uses it, hence
	 * volatile; every load or save creates a new one.
	 */
	private volatile PlaylistFile store;
	/**
	 * Holds the latest expander; it is cleared when an expand is refused because of cancellation.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Set once by ACTION_CANCEL; nothing in this class resets it.
	 */
	private volatile boolean cancelled;

	/**
	 * Static, so it survives this service instance and is exposed through the static accessors.
	 */
	private static Playlist currentPlaylist;
	
    /***********************************************************************************************
     * 'Lifecycle' methods
     **********************************************************************************************/
	public Radio135433_PlaylistManager() {
		// Names the worker thread.
		super("Radio135433_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		
		// Leaves a store alone while status is SAVING so a write is not cut short; other running
		// or pending store work is marked CANCELLED.
		if (status != PlaylistStatus.SAVING
				&& store != null
				&& (store.isRunning() || store.isPending())) {
			store.state = TaskState.CANCELLED;
		}
		if (expander != null
				&& (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {

		// Must have a valid intent
        if (intent != null) {        	
            final String action = intent.getAction();
            
            if (ACTION_LOAD.equals(action)) {
            	// Load playlist
            	setStatus(PlaylistStatus.LOADING);
            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// A missing extra gives 86400000 ms, one day.
            	final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
            			86400000);
            	
            	// Rejects a null or empty filename before touching the file system.
            	if (filename == null
            			|| "".equals(filename)) {
            		setStatus(PlaylistStatus.ERROR_LOADING);
                	broadcastError(filename, null);
            	} else {
            		// Load the current playlist
                   	Playlist p = loadPlaylist(filename, maxAge);
                	
                	// Broadcast whether (not) loaded
                	if (cancelled
                			|| (store != null
                				&& store.isCancelled())
                			|| (expander != null
                				&& expander.isCancelled())) {
                		// Any cancellation, whether the service flag, the store, or a cancelled
                		// expander from an earlier expand, discards a playlist already read and
                		// overwrites FRESH.
                		setStatus(PlaylistStatus.CANCELLED_LOADING);
                    	broadcastError(filename, null);
                	} else if (p != null) {
                		if (p != null) {
                        	Intent broadcastIntent = new Intent();
                        	broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        	// The shared playlist is replaced only on success; status keeps the
                        	// FRESH value loadPlaylist set.
                        	currentPlaylist = p;
                        	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                			sendBroadcast(broadcastIntent);
                		}
                	} else {
                    	// The status extra gives the reason: STALE, NOT_FOUND, ERROR_LOADING, or
                    	// LOADING when the store was only cancelling.
                    	Intent broadcastIntent = new Intent();
                    	broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    	broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            			sendBroadcast(broadcastIntent);
                	}
            	}
            } else if (ACTION_EXPAND.equals(action)) {
                // Expand playlist
            	setStatus(PlaylistStatus.EXPANDING);
            	// Taken once so this branch works on a single playlist even if setCurrentPlaylist
            	// is called meanwhile.
            	Playlist source = currentPlaylist;

            	if (source != null) {
                	String playlistId = source.getId();
					// Missing ids come through as 0.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					// Read even when saving is not requested; it only matters for saveAfter.
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Without a filename the expanded playlist is not saved.
					boolean saveAfter = (filename != null
							&& ! "".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
							false));
					Playlist p = null;

	            	// Don't expand if the service is cancelled
	            	if (cancelled) {
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		broadcastError(null, source.getId());
	            		// Clearing the expander makes the check below skip its cancelled branch,
	            		// and the last branch is skipped because cancelled is true, so this
	            		// refusal sends exactly one error.
	            		expander = null;
	            	} else {
	        			Resources r = getResources();
	        			if (r != null) {
	                		// Kept in the field so onStartCommand and onDestroy can cancel it
	                		// during expand().
	                		expander = new PlaylistExpander(source.getId(), 
	                										source.getName());
	                    	if (expander != null) {
	                        	// Each id must refer to a string-array resource.
	                        	String files[] = r.getStringArray(filesResId),
	                        			titles[] = r.getStringArray(titlesResId),
	                        			descriptions[] = r.getStringArray(descResId),
	                        			trackTypes[] = r.getStringArray(typesResId);
	        
	                        	// The chain passes the source's tracks, mode, flags and options
	                        	// and the four arrays to the expander; expand() returns the
	                        	// expanded playlist or null.
	                        	p = expander.withTracks(source.getTracks())
	        							.with(source.getMode())
	        							.with(source.getFlags())
	        							.with(source.getOptions())
	        							.withResources(files, titles, descriptions, trackTypes)
	        							.expand();
	                    	}
	        			}
	            	}
	            	
	            	// Broadcast whether (not) expanded
	            	if (expander != null
	            			&& expander.isCancelled()) {
	            		// Cancellation during expand() wins over any returned playlist.
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		broadcastError(null, playlistId);
	            	} else if (p != null) {
	            		// Status is set before the broadcast, and currentPlaylist is replaced so a
	            		// later ACTION_SAVE stores the expanded playlist.
	            		setStatus(PlaylistStatus.EXPANDED);

	            		if (p != null) {
	                    	Intent broadcastIntent = new Intent();
	                    	broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
	                    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                    	currentPlaylist = p;
	                    	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, p.getId());
	            			sendBroadcast(broadcastIntent);
	            		}
	                    
	                    // The save runs on this same worker call and sends its own SAVED or error
	                    // broadcast after the EXPANDED one.
	                    if (saveAfter) {
	                    	savePlaylist(p, filename);
	                    }
	            	} else if (! cancelled) {
	            		setStatus(PlaylistStatus.ERROR_EXPANDING);
	                	broadcastError(null, playlistId);
	            	}
            	} else {
            		// No playlist has been loaded or set, so the error carries no id.
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError(null, null);
            	}
            } else if (ACTION_SAVE.equals(action)) {
                // Save playlist
            	setStatus(PlaylistStatus.SAVING);
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// savePlaylist rejects a null playlist or a missing filename with ERROR_SAVING.
            	savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
	}
	
	/**
	 * Runs on the main thread ahead of the queue, so cancelling reaches work already in progress;
	 * the queued cancel intent itself does nothing in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {        	
	        final String action = intent.getAction();

	        if (ACTION_CANCEL.equals(action)) {
	        	cancelled = true;
	        	if (store != null) {
	        		store.state = TaskState.CANCELLED;
	        	}
	        	if (expander != null) {
	        		expander.cancel();
	        	}
	        	// onDestroy follows and cancels whatever is still running or pending.
	        	stopSelf();
	        }
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

    /***********************************************************************************************
     * Methods
     **********************************************************************************************/
    static PlaylistStatus getStatus(ContextWrapper c) {
    	// UNKNOWN when nothing has been stored; a name that matches no constant makes valueOf
    	// throw IllegalArgumentException.
    	PlaylistStatus result = PlaylistStatus.UNKNOWN;
    	SharedPreferences sp = c.getSharedPreferences(PREFS_NAME,
    			Context.MODE_PRIVATE);
    	if (sp != null
    			&& sp.contains(PREF_STATUS)) {
    		String s = sp.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
        	result = PlaylistStatus.valueOf(s);
    	}
    	return result;
    }
    
    /**
     * Reads the committed status from preferences rather than the instance field, so it works
     * without access to the service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper c) {
    	PlaylistStatus ps = getStatus(c);
    	return (ps == PlaylistStatus.LOADING
    				|| ps == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSavingOrExpanding(ContextWrapper c) {
    	PlaylistStatus ps = getStatus(c);
    	return (ps == PlaylistStatus.SAVING
    				|| ps == PlaylistStatus.EXPANDING);
    }
    
    static boolean isExpanding(ContextWrapper c) {
    	PlaylistStatus ps = getStatus(c);
    	return (ps == PlaylistStatus.EXPANDING);
    }
    
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    
    /**
     * Allows expand or save to run on a playlist that did not come from ACTION_LOAD.
     */
    static void setCurrentPlaylist(Playlist p) {
    	currentPlaylist = p;
    }
    
	/**
	 * Returns the stored playlist only if it is no older than maxAge. For example, a timestamp
	 * 3600000 ms before now with maxAge 86400000 gives age 3600000, so the playlist is read and
	 * the status becomes FRESH; a future timestamp gives age < 0 and counts as STALE.
	 */
	private Playlist loadPlaylist(String filename,
									long maxAge) {
		Playlist result = null;
		store = new PlaylistFile();
		if (store != null) {
			try {
				// Captured before reading so the load time is not added to the age.
				long now = System.currentTimeMillis();

				// Load the saved playlist
				store.load(this,
						filename);

				// Don't load if cancelled or being cancelled
				if (! store.isCancelled()
						&& ! store.isCancelling()) {
					// Check the age
					long age = now - store.timestamp;
					if (maxAge > 0
							&& (age < 0
									|| age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = store.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// This catch must come before IOException, since FileNotFoundException is a
				// subclass of it.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return result;
	}

	/**
	 * Saves p under filename and broadcasts SAVED, or ERROR_SAVING for bad input, an I/O failure
	 * or a cancellation.
	 */
	private void savePlaylist(Playlist p,
								String filename) {
		if (p != null
				&& filename != null
				&& ! "".equals(filename)) {
        	setStatus(PlaylistStatus.SAVING);
			// Held in the field so a cancel arriving during save() can flag it.
			store = new PlaylistFile(p);
			if (store != null) {
				try {
	            	store.save(this, 
	            			filename);
	            	if (cancelled
	            			|| store.isCancelled()) {
	            		// Cancellation after the write counts as a save error.
	            		setStatus(PlaylistStatus.ERROR_SAVING);
	                	broadcastError(filename, null);
	                	return;
	            	}
	            	setStatus(PlaylistStatus.SAVED);

					Intent broadcastIntent = new Intent();
                	broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        			sendBroadcast(broadcastIntent);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
                	broadcastError(filename, null);
				} 
			}
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
        	broadcastError(filename, null);
		}
	}
	
	private void setStatus(PlaylistStatus ps) {
		// The field is set first because broadcastError reads it; commit() writes synchronously,
		// so the static helpers see the new value immediately.
		status = ps;
    	SharedPreferences sp = getSharedPreferences(PREFS_NAME,
    			Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor se = sp.edit();
			if (se != null) {
	    		se.putString(PREF_STATUS, ps.name());
	    		se.commit();
			}
		}
	}
	
	/**
	 * Always includes the current status; the filename and playlist id are added only when
	 * non-null.
	 */
	private void broadcastError(String filename,
								String playlistId) {
    	Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(BROADCAST_ERROR);
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
        	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
        	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
		sendBroadcast(broadcastIntent);
	}
}
