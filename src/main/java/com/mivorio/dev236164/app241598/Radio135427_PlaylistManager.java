/*
 * Runs playlist jobs in a background service: it loads a stored playlist from a file, expands the
 * current playlist from string-array resources, and saves a playlist to a file, and it reports
 * each outcome by broadcast. Requests arrive as intents carrying an action and extras.
 * onHandleIntent runs them one at a time on the worker thread, while onStartCommand sees a cancel
 * request on the main thread before it is queued. Results go into a static field, so an expand or
 * save works on whatever the last successful load or expansion left there. Each status change goes
 * through setStatus, which also persists it so the static readStatus-based checks can query
 * progress from any context.
 */
package com.mivorio.dev236164.app241598;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio135427_PlaylistManager extends IntentService {
	/**
	 * Name of the private preferences file that keeps the last status under the key "STATUS";
	 * readStatus and setStatus must use the same name and key.
	 */
	private static final String PLAYLIST_MANAGER_PREFS = "com.mivorio.dev236164.app241598.Radio135427.PlaylistManager";
	public static final String PLAYLIST_SAVED_BROADCAST_ACTION = "com.mivorio.dev236164.app241598.Radio135427.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String PLAYLIST_LOADED_BROADCAST_ACTION = "com.mivorio.dev236164.app241598.Radio135427.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED_BROADCAST_ACTION = "com.mivorio.dev236164.app241598.Radio135427.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_EXPANDED_BROADCAST_ACTION = "com.mivorio.dev236164.app241598.Radio135427.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ERROR_BROADCAST_ACTION = "com.mivorio.dev236164.app241598.Radio135427.PlaylistManager.broadcast.ERROR";
	public static final String LOAD_PLAYLIST_ACTION = "com.mivorio.dev236164.app241598.Radio135427.PlaylistManager.action.LOAD";
	public static final String EXPAND_PLAYLIST_ACTION = "com.mivorio.dev236164.app241598.Radio135427.PlaylistManager.action.EXPAND";
	public static final String SAVE_PLAYLIST_ACTION = "com.mivorio.dev236164.app241598.Radio135427.PlaylistManager.action.SAVE";
	public static final String CANCEL_ACTION = "com.mivorio.dev236164.app241598.Radio135427.PlaylistManager.action.CANCEL";
	public static final String FILENAME_EXTRA = "com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME";
	public static final String STATUS_EXTRA = "com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS";
	public static final String FILES_RES_ID_EXTRA = "com.mivorio.dev236164.app241598.PlaylistManager.extra.FILES_RES_ID";
	public static final String TITLES_RES_ID_EXTRA = "com.mivorio.dev236164.app241598.PlaylistManager.extra.TITLES_RES_ID";
	public static final String DESCRIPTIONS_RES_ID_EXTRA = "com.mivorio.dev236164.app241598.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String TRACK_TYPES_RES_ID_EXTRA = "com.mivorio.dev236164.app241598.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String PLAYLIST_ID_EXTRA = "com.mivorio.dev236164.app241598.PlaylistManager.extra.PLAYLIST_ID";
	public static final String SAVE_AFTER_EXPANDING_EXTRA = "com.mivorio.dev236164.app241598.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String MAX_AGE_MILLISECS_EXTRA = "com.mivorio.dev236164.app241598.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * 24 * 3600 = 86,400 as an int, and the long 1000L factor then gives 86,400,000 ms; this is
	 * used when a load intent has no max-age extra.
	 */
	public static final long DEFAULT_MAX_AGE_MILLISECS = 1 * 24 * 3600 * 1000L; // One day

	/**
	 * Static, so it outlives a single service instance: a load stores its result here and a later
	 * expand or save request reads it back, even from a newly created instance in the same
	 * process.
	 */
	private static Playlist currentPlaylist;

	/**
	 * In-memory copy of the persisted status, read by onDestroy on the main thread and written by
	 * the worker thread, hence volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Written by the worker thread and read by onStartCommand and onDestroy on the main thread,
	 * which is why it and the next two fields are volatile.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet; a stored string that is not a
	 * PlaylistStatus constant name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS, android.content.Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Goes by the persisted value, so it reports whatever setStatus last wrote, even when the
	 * service is not running.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING); 
	}
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	public Radio135427_PlaylistManager() {
		super("Radio135427_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Cancel is handled here because onHandleIntent would only reach it after the running
			// job finished; setting the flag and marking the store and expander lets the worker's
			// later checks see the cancellation.
			if (CANCEL_ACTION.equals(action)) {
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}

		// Every intent, cancel included, is passed on and queued for onHandleIntent, where the
		// cancel branch does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * While status is SAVING the store is left alone so the write can finish. Otherwise a loading
	 * or saving store is cancelled, and so is an expander that has not finished.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (store != null && (store.isLoading() || store.isSaving())) {
				store.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && !expander.isFinished()) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (LOAD_PLAYLIST_ACTION.equals(action)) {
				// LOADING is persisted before the filename is checked, so even a request without a
				// filename first shows as loading.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(FILENAME_EXTRA);
				final long maxAge = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA, DEFAULT_MAX_AGE_MILLISECS);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Checked after the load returns: a cancel that arrived meanwhile turns the
					// result into CANCELLED_LOADING even if a playlist was read. An expander left
					// from an earlier expansion in this instance also counts if it was cancelled.
					if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								Intent loadedIntent = new Intent();
								loadedIntent.setAction(PLAYLIST_LOADED_BROADCAST_ACTION);
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Only a successful, uncancelled load replaces the shared
								// playlist.
								currentPlaylist = playlist;
								loadedIntent.putExtra(FILENAME_EXTRA, filename);
								sendBroadcast(loadedIntent);
							}
						} else {
							Intent loadedIntent = new Intent();
							loadedIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST_ACTION);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status extra carries whatever loadPlaylist last set, for example
							// STALE or NOT_FOUND, so receivers can tell why nothing was loaded.
							loadedIntent.putExtra(STATUS_EXTRA, status.name());
							loadedIntent.putExtra(FILENAME_EXTRA, filename);
							sendBroadcast(loadedIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (EXPAND_PLAYLIST_ACTION.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// The input comes from the shared playlist rather than an extra, so a load or
				// setCurrentPlaylist must come first; with none, the request ends as
				// ERROR_EXPANDING with no id.
				final Playlist inputPlaylist = currentPlaylist;
				if (inputPlaylist != null) {
					Playlist playlist = null;
					String playlistId = inputPlaylist.getId();
					// A missing extra leaves the id at 0, which getStringArray rejects with
					// Resources.NotFoundException.
					final int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
					final int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
					final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
					final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
					final String filename = intent.getStringExtra(FILENAME_EXTRA);
					// A null or empty filename turns saving off.
					final boolean save = filename != null && !"".equals(filename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);
					// The flag is checked only once before building; the early return skips
					// expansion and saving.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, inputPlaylist.getId());
						return;
					} else {
						Resources resources = getResources();
						if (resources != null) {
							// Kept in the field so onStartCommand and onDestroy can cancel it
							// while build runs.
							expander = new PlaylistExpander(inputPlaylist.getId(), inputPlaylist.getName());
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								playlist = expander
										.withSource(inputPlaylist.getSource())
										.withTitle(inputPlaylist.getTitle())
										.withDescription(inputPlaylist.getDescription())
										.withTrackType(inputPlaylist.getTrackType())
										.withResources(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					// Cancellation is tested before the result, so a playlist built by a cancelled
					// expander is discarded.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						// EXPANDED is set and broadcast before any save, so receivers learn of the
						// expansion even if saving then fails.
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(PLAYLIST_EXPANDED_BROADCAST_ACTION);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							expandedIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.getId());
							sendBroadcast(expandedIntent);
						}
						if (save) {
							// Moves the status on to SAVING and then SAVED or ERROR_SAVING, each
							// with its own broadcast.
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (SAVE_PLAYLIST_ACTION.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever the shared playlist holds; when it is null, savePlaylist ends in
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(FILENAME_EXTRA));
			} else if (CANCEL_ACTION.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist loadedPlaylist = null;
		// Each load gets a new store, assigned to the field first so a cancel request can mark it.
		store = new PlaylistStore();
		if (store != null) {
			try {
				// The time is taken before the file is opened, so the age is measured from the
				// start of this load.
				long now = System.currentTimeMillis();
				store.open(this, filename);
				if (!store.isCancelled() && !store.isFailed()) {
					long age = now - store.savedAt;
					// A non-positive max age means the stored playlist never expires
					if (maxAge > 0 && ((age < 0) || (age > maxAge))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						loadedPlaylist = store.read(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (store.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}

	/**
	 * SAVING is set before writing because onDestroy leaves the store alone only while that status
	 * holds.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the store left from any earlier load in this instance.
			store = new PlaylistStore(playlist);
			if (store != null) {
				try {
					store.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent savedIntent = new Intent();
					savedIntent.setAction(PLAYLIST_SAVED_BROADCAST_ACTION);
					savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					savedIntent.putExtra(FILENAME_EXTRA, filename);
					sendBroadcast(savedIntent);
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

	/**
	 * The field is set first so broadcastError, which reads it, reports the new status; commit
	 * writes synchronously, so readStatus sees the value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS, android.content.Context.MODE_PRIVATE);
		if (prefs != null) {
			android.content.SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The status extra comes from the current field, so callers set the failure status before
	 * calling this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(ERROR_BROADCAST_ACTION);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(STATUS_EXTRA, status.name());
		if (filename != null) {
			errorIntent.putExtra(FILENAME_EXTRA, filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
		}
		sendBroadcast(errorIntent);
	}

}
