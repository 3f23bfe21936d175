/*
 * Runs playlist jobs on the IntentService worker thread. LOAD reads a saved playlist file and
 * checks its age, EXPAND fills the in-memory playlist from four string-array resources, and SAVE
 * writes that playlist to a file. Each outcome is reported as a broadcast, and each status change
 * is committed to a private preferences file so other components can poll it through the static
 * readStatus helpers. EXPAND and SAVE read the static current playlist, which must first be set by
 * a LOAD or setCurrentPlaylist. CANCEL is caught in onStartCommand on the main thread, where it
 * can flag a job that is already running.
 */
package com.mivorio.dev236164.app241598;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio135436_PlaylistManager extends IntentService {
	
    /**
     * Holds the last status this instance set. It is volatile because the worker thread writes it
     * while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * This is static so the playlist outlives each service instance and can be read by other
     * classes in the process. In this class it is set only after a successful LOAD or EXPAND, or
     * through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * Holds the file task of the latest load or save. It is kept in a field so onStartCommand and
     * onDestroy can mark it cancelled from the main thread.
     */
    private volatile PlaylistFile playlistFile;
    private volatile PlaylistExpander expander;
    /**
     * CANCEL sets this and nothing clears it, so every job this instance handles afterwards sees
     * it as true.
     */
    private volatile boolean cancelled;
    static Playlist getCurrentPlaylist() { return currentPlaylist; }

	/**
	 * Returns the playlist only when the file loads and is young enough; otherwise returns null.
	 * If the file reports itself cancelled without throwing, the status stays at LOADING; if it
	 * failed, it is ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String fileName, long maxAge) {
		
		Playlist playlist = null;
		playlistFile = new PlaylistFile();
		if(playlistFile != null) {
			try {
				// The time is taken before the read, so age counts from the start of the load.
				// Example: now 100000 and timestamp 40000 give an age of 60000, which is within
				// the default 86400000, so the status is FRESH.
				long now = System.currentTimeMillis();
				playlistFile.load(this, fileName);
				if((! playlistFile.isCancelled()) && (! playlistFile.isFailed())) {
					long loaded = playlistFile.timestamp;
					long age = now - loaded;
					// A maxAge of zero or less accepts any age. A timestamp later than now gives a
					// negative age, which counts as STALE.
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
	 * Returns the status that setStatus committed, or UNKNOWN when no job has stored one yet. The
	 * stored text goes through valueOf, which works because setStatus writes an enum constant
	 * name.
	 */
	static PlaylistStatus readStatus(ContextWrapper c) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = c.getSharedPreferences(
				"com.mivorio.dev236164.app241598.Radio135436.PlaylistManager", 0);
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
	 * Writes the playlist to filename on the worker thread, then broadcasts PLAYLIST_SAVED or an
	 * error. A null playlist or a null or empty name fails at once with ERROR_SAVING.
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
				// Cancellation is checked after save returns, so a CANCEL that arrives during the
				// write reports ERROR_SAVING rather than SAVED.
				if(cancelled || playlistFile.isCancelled() || playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
					return;
				}
				setStatus(PlaylistStatus.SAVED);
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(
						"com.mivorio.dev236164.app241598.Radio135436.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
	 * Keeps the field and the preferences copy in step. commit writes synchronously, so a
	 * readStatus call made after this returns sees the new value. broadcastError reads the field,
	 * so callers must set the status before broadcasting.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev236164.app241598.Radio135436.PlaylistManager", 0);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends ERROR carrying the current status name. Filename and id are added only when non-null,
	 * so receivers must treat both as optional.
	 */
	private void broadcastError(String filename, String id) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(
				"com.mivorio.dev236164.app241598.Radio135436.PlaylistManager.broadcast.ERROR");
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
	 * These static checks read the committed preferences value rather than the instance field, so
	 * they work without a handle to the service.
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

	public Radio135436_PlaylistManager() { super("Radio135436_PlaylistManager"); }

	@Override
	public void onCreate() { super.onCreate(); }
	
	/**
	 * Cancels work that is still pending or running when the service goes away. The file task is
	 * left alone during SAVING so a write in progress is not marked cancelled.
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
	 * IntentService calls this on one worker thread, one intent at a time, so jobs never overlap.
	 * A null intent or an unmatched action does nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if(intent != null) {
			final String action = intent.getAction();
			if("com.mivorio.dev236164.app241598.Radio135436.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = 
						intent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME");
				// The default is one day in milliseconds.
				final long maxAge = 
						intent.getLongExtra(
								"com.mivorio.dev236164.app241598.PlaylistManager.extra.MAX_AGE_MILLISECS", 
								86400000L);
				if((filename != null) && (! "".equals(filename))) {
					final Playlist playlist = loadPlaylist(filename, maxAge);
					// This is checked before the playlist result, so a cancelled load reports
					// CANCELLED_LOADING even when a playlist came back.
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
									"com.mivorio.dev236164.app241598.Radio135436.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The current playlist is set before the broadcast is sent, so
							// receivers that call getCurrentPlaylist get the new one.
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(
									"com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					}
					else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(
								"com.mivorio.dev236164.app241598.Radio135436.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// STATUS here is STALE, NOT_FOUND or ERROR_LOADING.
						broadcastIntent.putExtra(
								"com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra(
								"com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if("com.mivorio.dev236164.app241598.Radio135436.PlaylistManager.action.EXPAND".equals(action)) {

				// EXPAND builds a new playlist from the current one and four string-array resource
				// ids. All four ids must be passed, because the default of 0 is not a valid
				// resource id.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				final Playlist rawPlaylist = getCurrentPlaylist();
				if(rawPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// The id is captured now so that error broadcasts sent after expansion still name
				// the source playlist.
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
							// The raw playlist's tracks, repeat mode, shuffle mode and current
							// index are carried into the builder, which then takes the four arrays
							// through fromResources before build.
							final Playlist expanded = 
									expander.setTracks(rawPlaylist.getTracks()).with(rawPlaylist.getRepeatMode())
										.with(rawPlaylist.getShuffleMode()).with(rawPlaylist.getCurrentIndex())
										.fromResources(heads, titles, descs, types).build();
							playlist = expanded;
						}
					}
				}
				if((expander != null) && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
				else if(playlist != null)  {
					setStatus(PlaylistStatus.EXPANDED);
					if(playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(
								"com.mivorio.dev236164.app241598.Radio135436.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(playlist);
						broadcastIntent.putExtra(
								"com.mivorio.dev236164.app241598.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
						sendBroadcast(broadcastIntent);
					}
					// Saving runs after the EXPANDED broadcast, so listeners see EXPANDED, then
					// SAVING, then SAVED or ERROR_SAVING.
					if(saveAfterExpanding) savePlaylist(playlist, filename);
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if("com.mivorio.dev236164.app241598.Radio135436.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist sets SAVING again. It may replace that with ERROR_SAVING when no
				// playlist is current or the filename is null or empty.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getCurrentPlaylist(), 
						intent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME"));
			}
			else if("com.mivorio.dev236164.app241598.Radio135436.PlaylistManager.action.CANCEL".equals(action)) {
				// Handled in onStartCommand
			}
		}
	}
	
	/**
	 * Runs on the main thread as each intent arrives and before it is queued, so CANCEL takes
	 * effect while an earlier job is still running. The intent is still passed on to the queue
	 * afterwards.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if((intent != null) && 
				"com.mivorio.dev236164.app241598.Radio135436.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if(playlistFile != null) playlistFile.state = TaskState.CANCELLED;
			if(expander != null) expander.cancel();
			// Asks the service to stop, which leads to onDestroy cancelling any pending expander.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
