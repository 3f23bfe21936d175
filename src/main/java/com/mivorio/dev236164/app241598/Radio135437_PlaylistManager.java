/*
 * Handles LOAD, EXPAND, SAVE and CANCEL intents for a playlist as queued work on a single
 * background thread. A load reads a file, applies a maximum-age test and, on success, makes the
 * result the static current playlist. Expansion rebuilds that current playlist with data from
 * string-array resources and can optionally save it right after. A save writes the current
 * playlist out. Results go out as broadcasts, and the status is committed to preferences at each
 * step so callers can query progress through the static helpers. Cancellation flags are set from
 * onStartCommand, and the worker checks them after each blocking step.
 */
package com.mivorio.dev236164.app241598;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio135437_PlaylistManager extends IntentService {
	
    /**
     * Written on the worker thread and read in onDestroy on the main thread, which is why it is
     * volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Shared by every instance in the process and read by other classes through
     * getCurrentPlaylist. LOAD and EXPAND replace it only on success.
     */
    private static Playlist currentPlaylist;
    /**
     * Refers to the task of the most recent load or save, so a CANCEL or onDestroy on the main
     * thread can set its state to CANCELLED.
     */
    private volatile PlaylistFile playlistFile;
    /**
     * Refers to the latest builder from EXPAND. It stays set after the job ends, for the life of
     * this instance.
     */
    private volatile PlaylistExpander expander;
    /**
     * Becomes true on CANCEL and stays true, so any later job in this instance is treated as
     * cancelled.
     */
    private volatile boolean cancelled;
    static Playlist getCurrentPlaylist() { return currentPlaylist; }

	/**
	 * Gives back null unless the file loads and passes the age check. If the file reports
	 * cancelled without throwing, the status is left at LOADING; if it failed, ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String fileName, long maxAge) {
		
		Playlist playlist = null;
		playlistFile = new PlaylistFile();
		if(playlistFile != null) {
			try {
				// Age is measured from the moment before loading starts. Example: now 500000 with
				// a timestamp of 450000 gives an age of 50000, which passes a maxAge of 60000 but
				// fails one of 40000 and becomes STALE.
				long now = System.currentTimeMillis();
				playlistFile.load(this, fileName);
				if((! playlistFile.isCancelled()) && (! playlistFile.isFailed())) {
                    long loaded = playlistFile.timestamp;
                    long age = now - loaded;
                    // A non-positive maxAge turns the check off. A negative age, meaning a
                    // timestamp ahead of the clock, is rejected as STALE.
                    if((maxAge <= 0) || ((age >= 0) && (age <= maxAge))) {
                        playlist = playlistFile.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else setStatus(PlaylistStatus.STALE);
				}
				else if(playlistFile.isFailed()) {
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
	 * Gives back UNKNOWN until some job has committed a status. Otherwise it parses the stored
	 * name with valueOf, which matches because setStatus writes status.name().
	 */
	static PlaylistStatus readStatus(ContextWrapper c) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = c.getSharedPreferences(
				"com.mivorio.dev236164.app241598.Radio135437.PlaylistManager", 0);
		if((prefs != null) && prefs.contains("STATUS")) {
			status = 
					PlaylistStatus.valueOf(
							prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Returns early with ERROR_SAVING and an error broadcast when there is nothing to save or no
	 * usable filename. Otherwise it sets SAVING, writes the file and reports the result.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
		if((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		playlistFile = new PlaylistFile(playlist);
		if(playlistFile != null) {
			try {
				playlistFile.save(this, filename);
				// A save interrupted by CANCEL, or one the file task flags as cancelled or failed,
				// ends as ERROR_SAVING, and no PLAYLIST_SAVED broadcast is sent.
				if(cancelled || playlistFile.isCancelled() || playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
					return;
				}
				setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(
                        "com.mivorio.dev236164.app241598.Radio135437.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(
                        "com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Updates the in-memory field and commits the same name to preferences synchronously, so the
	 * static readers see it as soon as this returns. broadcastError sends whatever status is set
	 * here, so this call must come first.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev236164.app241598.Radio135437.PlaylistManager", 0);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts ERROR with the status name always included. FILENAME and PLAYLIST_ID extras
	 * appear only when their arguments are non-null.
	 */
	private void broadcastError(String filename, String id) {
	    Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(
                "com.mivorio.dev236164.app241598.Radio135437.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(
                "com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS", status.name());
        if(filename != null) broadcastIntent.putExtra(
                "com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", filename);
        if(id != null) broadcastIntent.putExtra(
                "com.mivorio.dev236164.app241598.PlaylistManager.extra.PLAYLIST_ID", id);
        sendBroadcast(broadcastIntent);
	}

	/**
	 * These helpers need only a ContextWrapper and read the persisted status, so an activity can
	 * check progress without a reference to the running service.
	 */
	static boolean isExpanding(ContextWrapper c) {
		
		return readStatus(c) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper c) {
		
		PlaylistStatus status = readStatus(c);
        return (status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper c) {
		
		PlaylistStatus status = readStatus(c);
        return (status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING);
	}

	public Radio135437_PlaylistManager() { super("Radio135437_PlaylistManager"); }

	@Override
	public void onCreate() { super.onCreate(); }
	
	/**
	 * On shutdown, pending or running work is cancelled, except that the file task is not touched
	 * while the status is SAVING, so an ongoing write is not flagged as cancelled.
	 */
	@Override
	public void onDestroy() {

		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
				playlistFile.state = TaskState.CANCELLED;
		}
		if ((expander != null) &&
				(expander.isPending() || expander.isRunning())) expander.cancel();
				
		super.onDestroy();
	}

	/**
	 * Called on the IntentService worker thread for each queued intent in turn, so only one job
	 * runs at a time. Null intents and actions it does not match are ignored.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if(intent != null) {
			final String action = intent.getAction();
			if("com.mivorio.dev236164.app241598.Radio135437.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = 
						intent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME");
				// Defaults to 86400000 milliseconds, one day, when the extra is absent.
				final long maxAge = 
						intent.getLongExtra(
								"com.mivorio.dev236164.app241598.PlaylistManager.extra.MAX_AGE_MILLISECS", 
								86400000L);
				if((filename != null) && (! "".equals(filename))) {
					final Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation wins over success: if any cancel flag is set, the result is
					// discarded and CANCELLED_LOADING is broadcast.
					if(cancelled || 
							(playlistFile != null) && playlistFile.isCancelled() ||
							(expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if(playlist != null)  {
						if(playlist != null) {
							Intent broadcastIntent = new Intent();
	                        broadcastIntent.setAction(
	                                "com.mivorio.dev236164.app241598.Radio135437.PlaylistManager.broadcast.PLAYLIST_LOADED");
	                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                        // Storing the playlist before broadcasting means a receiver reacting
	                        // to PLAYLIST_LOADED can read it at once through getCurrentPlaylist.
	                        setCurrentPlaylist(playlist);
	                        broadcastIntent.putExtra(
                                    "com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", filename);
			                sendBroadcast(broadcastIntent);
						}
					}
					else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(
								"com.mivorio.dev236164.app241598.Radio135437.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// STATUS tells why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING.
						broadcastIntent.putExtra(
								"com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra(
								"com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", filename);
			            sendBroadcast(broadcastIntent);
					}
				}
				else {
					// A null or empty filename fails at once with ERROR_LOADING, and no file is
					// opened.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if("com.mivorio.dev236164.app241598.Radio135437.PlaylistManager.action.EXPAND".equals(action)) {

				// Needs a current playlist and the four string-array ids from the extras. Every id
				// must be supplied, since 0, the default, names no resource.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				final Playlist rawPlaylist = getCurrentPlaylist();
				if(rawPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// Captured up front so the CANCELLED_EXPANDING and ERROR_EXPANDING broadcasts
				// below carry the id of the playlist being expanded.
				final String playlistId = rawPlaylist.getId();
				final int headRes = 
						intent.getIntExtra(
								"com.mivorio.dev236164.app241598.PlaylistManager.extra.FILES_RES_ID", 0);
				final int titlesRes = 
						intent.getIntExtra(
								"com.mivorio.dev236164.app241598.PlaylistManager.extra.TITLES_RES_ID", 0);
				final int descsRes = 
						intent.getIntExtra(
								"com.mivorio.dev236164.app241598.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				final int typesRes = 
						intent.getIntExtra(
								"com.mivorio.dev236164.app241598.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				final String filename = 
						intent.getStringExtra(
								"com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME");
				// A null or empty filename turns saving off.
				boolean saveAfterExpanding = 
						(filename != null) && ! "".equals(filename) &&
						intent.getBooleanExtra(
								"com.mivorio.dev236164.app241598.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
								false);
				if(cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, rawPlaylist.getId());
					return;
				}
				else if(rawPlaylist != null) {
					final Resources res = getResources();
					if(res != null) {
						expander = 
								new PlaylistExpander(
										rawPlaylist.getId(), rawPlaylist.getTitle());
						if(expander != null) {
							String[] heads = res.getStringArray(headRes);
							final String[] titles = res.getStringArray(titlesRes);
							final String[] descs = res.getStringArray(descsRes);
							final String[] types = res.getStringArray(typesRes);
							// The builder starts from the raw playlist's tracks, repeat mode,
							// shuffle mode and current index, then receives the four resource
							// arrays before build returns the expanded playlist.
							final Playlist expanded = 
									expander.setTracks(rawPlaylist.getTracks()).with(rawPlaylist.getRepeatMode())
										.with(rawPlaylist.getShuffleMode()).with(rawPlaylist.getCurrentIndex())
										.fromResources(heads, titles, descs, types).build();
							playlist = expanded;
						}
					}
				}
				// An expander cancelled while building takes priority, so its result is dropped
				// even if build returned a playlist.
				if((expander != null) && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
				else if(playlist != null)  {
					setStatus(PlaylistStatus.EXPANDED);
					if(playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(
								"com.mivorio.dev236164.app241598.Radio135437.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(playlist);
						broadcastIntent.putExtra(
								"com.mivorio.dev236164.app241598.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
			            sendBroadcast(broadcastIntent);
					}
					// Runs only after the EXPANDED status and broadcast, so status moves from
					// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
					if(saveAfterExpanding) savePlaylist(playlist, filename);
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if("com.mivorio.dev236164.app241598.Radio135437.PlaylistManager.action.SAVE".equals(action)) {
				// The status is set here and set again inside savePlaylist, which may change it to
				// ERROR_SAVING if no playlist is current or the filename is blank.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getCurrentPlaylist(), 
						intent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME"));
			}
			else if("com.mivorio.dev236164.app241598.Radio135437.PlaylistManager.action.CANCEL".equals(action)) {
				// Handled in onStartCommand
			}
		}
	}
	
	/**
	 * Called on the main thread for every start request, ahead of the worker queue. That lets
	 * CANCEL reach a job still running, and the intent is then queued as usual.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if((intent != null) && 
				"com.mivorio.dev236164.app241598.Radio135437.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if(playlistFile != null) playlistFile.state = TaskState.CANCELLED;
			if(expander != null) expander.cancel();
			// Requests the service to stop, after which onDestroy cancels any expander still
			// pending or running.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
