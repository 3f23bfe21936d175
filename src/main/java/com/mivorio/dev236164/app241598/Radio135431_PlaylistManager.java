/*
 * Runs playlist jobs one intent at a time on the IntentService worker thread. LOAD reads a stored
 * playlist and checks its age, SAVE writes the shared current playlist, and EXPAND builds a larger
 * playlist from the current one plus four string-array resources. Each step stores its
 * PlaylistStatus in a volatile field and in private SharedPreferences, so the static query methods
 * can read progress from any Context. Results go out as broadcasts carrying a filename, playlist
 * id or status name. CANCEL is acted on in onStartCommand, on the main thread, by setting flags
 * that the worker checks around a load or expansion.
 */
package com.mivorio.dev236164.app241598;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio135431_PlaylistManager extends IntentService {

	/**
	 * Written by the worker when a load or save begins and read by onStartCommand and onDestroy on
	 * the main thread, hence volatile; it keeps the last store after its job ends.
	 */
	private volatile PlaylistStore store = null;
	private volatile PlaylistExpander expander = null;
	/**
	 * Mirrors the last value passed to setStatus; broadcasts report its name, and onDestroy checks
	 * it to leave a running save alone.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Nothing here clears this flag, so once a CANCEL arrives, later LOAD or EXPAND intents
	 * handled by the same instance also end as cancelled.
	 */
	private volatile boolean cancelled = false;

	/**
	 * Static, so the playlist set by one intent is the one later SAVE and EXPAND intents work on,
	 * and code outside the service can read or replace it.
	 */
	private static Playlist currentPlaylist  = null;

	/**
	 * Reads the value setStatus persisted under the same file and key; UNKNOWN when no job has
	 * stored one yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev236164.app241598.Radio135431.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * Like the two helpers below, this reads the persisted status once and compares it; none of
	 * them look at the running service's fields.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

	public Radio135431_PlaylistManager() {
		super("Radio135431_PlaylistManager");
	}

	@Override
	public void onCreate() {super.onCreate(); }

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if ("com.mivorio.dev236164.app241598.Radio135431.PlaylistManager.action.LOAD".equals(action)) {

				// Stored first so the status helpers report progress while the file is read.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME");
				// A missing extra gives 86400000 ms, one day; zero or less turns the age check
				// off.
				final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if ((filename != null) && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Checked after the load returns, so a CANCEL that arrived during the read
					// replaces the ERROR_LOADING set by loadPlaylist with CANCELLED_LOADING.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist == null) {
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev236164.app241598.Radio135431.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					} else {
						if (playlist != null) {
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev236164.app241598.Radio135431.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Only a fresh load replaces the shared playlist; status stays FRESH.
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					}
				} else {
					// A null or empty filename fails before any store is made.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev236164.app241598.Radio135431.PlaylistManager.action.SAVE".equals(action)) {

				// Set before the checks in savePlaylist, so a missing playlist or filename still
				// passes through SAVING to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				final String filename = intent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME");

				// Saves whatever the static field holds now, whether set by an earlier LOAD or
				// EXPAND or from outside the service.
				savePlaylist(getCurrentPlaylist(), filename);

			} else if ("com.mivorio.dev236164.app241598.Radio135431.PlaylistManager.action.EXPAND".equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);

				final Playlist playlist = getCurrentPlaylist();

				if (playlist != null) {
					String playlistId = playlist.getId();

					Playlist expanded = null;

					final int filesId = intent.getIntExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesId = intent.getIntExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int summariesId = intent.getIntExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesId = intent.getIntExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					final String filename = intent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME");
					// Saving afterwards needs both a non-empty FILENAME and SAVE_AFTER_EXPANDING
					// true; either one missing skips it.
					final boolean saveAfterExpanding = (filename != null) && (!"".equals(filename))
							&& intent.getBooleanExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					// A cancel already flagged when this intent is taken up is reported at once
					// and no expander is built.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
					} else {
						if (playlist != null) {
							final Resources resources = getResources();
							if (resources != null) {
								// The field is replaced before work starts so a CANCEL from
								// onStartCommand reaches this job's expander.
								expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
								if (expander != null) {
									final String[] files = resources.getStringArray(filesId);
									final String[] titles = resources.getStringArray(titlesId);
									final String[] summaries = resources.getStringArray(summariesId);
									final String[] trackTypes = resources.getStringArray(trackTypesId);

									// Copies the current tracks, description, image URL and
									// category, then appends tracks built from the four resource
									// arrays before build returns the new playlist.
									expanded = expander.setTracks(playlist.getTracks())
											.with(playlist.getDescription())
											.with(playlist.getImageUrl())
											.with(playlist.getCategory())
											.addTracks(files, titles, summaries, trackTypes)
											.build();
								}
							}
						}
					}

					// A cancel that lands during the build shows up in the expander's own flag; it
					// is reported here and any built playlist is discarded.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expanded != null) {
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev236164.app241598.Radio135431.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is replaced before the broadcast, so a receiver
							// calling getCurrentPlaylist sees the expanded one.
							setCurrentPlaylist(expanded);
							broadcastIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
							sendBroadcast(broadcastIntent);
						}
						if (saveAfterExpanding) {
							// Runs on this same worker thread, so status moves on from EXPANDED to
							// SAVING and then SAVED or ERROR_SAVING.
							savePlaylist(expanded, filename);
						}
					} else if (!cancelled) {
						// Reached only when nothing was built and no cancel is flagged, so a
						// cancel reported earlier is not followed by this error.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev236164.app241598.Radio135431.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public void onDestroy() {
		// A pending or running load is marked CANCELLED, but while a save is in progress the store
		// is left as it is.
		if (status != PlaylistStatus.SAVING) {
			if (store != null) {
				if (store.isPending() || store.isRunning()) {
					store.state = JobState.CANCELLED;
				}
			}
		}

		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int i, int i1) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev236164.app241598.Radio135431.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (store != null) {
					store.state = JobState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, i, i1);
	}

	/**
	 * Returns a playlist only for fresh data; otherwise null, with NOT_FOUND, STALE or
	 * ERROR_LOADING stored.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		long now = System.currentTimeMillis();
		Playlist playlist = null;
        store = new PlaylistStore();
        if (store != null) {
            try {
	            store.load(this, filename);
                // If the store ends cancelled or failed without throwing, ERROR_LOADING is set
                // here; a cancel is then reported by the caller.
                if (!store.isCancelled() && !store.isFailed()) {
                    // Example: maxAgeMillis 86400000 and a timestamp one hour old give dataAge
                    // 3600000, so FRESH; two days old gives 172800000, so STALE; a timestamp after
                    // now gives a negative age, also STALE.
                    long dataAge = now - store.timestamp;
                    // a non-positive max age means the data never goes stale
                    if ((maxAgeMillis <= 0) || ((dataAge  >= 0) && (dataAge <= maxAgeMillis))) {
                        playlist = store.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // Caught before IOException, its superclass, so a missing file is told apart from
                // other read errors.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
	            e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, skips the write and goes straight to
		// ERROR_SAVING.
		boolean okay = (playlist != null) && (filename != null) && (!"".equals(filename));
		if (okay) {
			setStatus(PlaylistStatus.SAVING);
			// The field is replaced so onDestroy and CANCEL see the store doing this write.
			store = new PlaylistStore(playlist);
			if (store != null) {
				try {
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev236164.app241598.Radio135431.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
				} catch (IOException e) {
					e.printStackTrace();
					okay = false;
				}
			}
		}
		// Covers both bad input and an IOException from save; in either case no PLAYLIST_SAVED is
		// sent.
		if (!okay) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void setStatus(PlaylistStatus s) {
		status = s;

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236164.app241598.Radio135431.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", s.name());
				// commit writes before returning, so a status query made right after sees the new
				// value.
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra lets receivers tell which failure or cancel occurred; filename and playlist
	 * id are added only when given.
	 */
	private void broadcastError(String filename, String playlist_id) {
		final Intent errorIntent = new Intent();
		errorIntent.setAction("com.mivorio.dev236164.app241598.Radio135431.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			errorIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlist_id != null)
			errorIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.PLAYLIST_ID", playlist_id);
		sendBroadcast(errorIntent);
	}
}
