/*
 * Handles load, expand and save requests for a playlist on the IntentService worker thread, one
 * Intent at a time, and reports the result of each by broadcast. The static currentPlaylist is the
 * single working playlist. LOAD and EXPAND replace it and SAVE persists it, so EXPAND and SAVE
 * depend on what an earlier load or expansion left behind. setStatus records every state both in a
 * field, used by the error broadcasts, and in private shared preferences, which readStatus and the
 * is* helpers read from any component. A CANCEL is caught in onStartCommand on the main thread and
 * passed to the worker through the volatile cancelled flag and the cancel state of the active file
 * task or expander.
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

public class Radio135441_PlaylistManager extends IntentService {
    /**
     * One playlist for the whole process. It changes only after a successful load or expansion, or
     * through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Copy of the latest value given to setStatus. broadcastError and the EXPAND outcome test read
     * it, so the status must be set before they run. It is volatile because onDestroy reads it on
     * the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The active file task and expander are kept here so onStartCommand and onDestroy, on the main
     * thread, can mark them cancelled while the worker is busy in load, save or build.
     */
    private volatile PlaylistFile playlistFile = null;
    private volatile PlaylistExpander playlistExpander = null;
    /**
     * Raised only by a CANCEL Intent and never lowered here. After that, any later load, expansion
     * or save in the same instance finishes as cancelled or failed.
     */
    private volatile boolean cancelled = false;

    public Radio135441_PlaylistManager() {
        super("Radio135441_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist from the named file when the file is within maxInterval milliseconds of
     * now, else null with the reason stored in status. If the file task was cancelled or
     * interrupted, it returns null and status stays LOADING; the caller maps that to
     * CANCELLED_LOADING.
     */
    private Playlist loadPlaylistFile(String playlistFilename, long maxInterval) {
        Playlist playlist = null;

        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // The clock is read before loading, so a slow read does not make the file look
                // older.
                long timeNow = System.currentTimeMillis();
                playlistFile.load(this, playlistFilename);
                if (!playlistFile.isInterrupted() && !playlistFile.isCancelled()) {
                    long interval = timeNow - playlistFile.timestamp;
                    // With maxInterval 86400000 and a timestamp 90000000 ms before timeNow,
                    // interval exceeds the limit and the result is STALE. A timestamp 1000 ms in
                    // the future gives interval -1000, also STALE. A maxInterval of 0 or below
                    // skips the age test.
                    if ((maxInterval <= 0) || (interval >= 0 && interval <= maxInterval)) {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // Kept apart from ERROR_LOADING, so a receiver can tell a missing file from one
                // that failed to read.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Fetches the status committed by setStatus from the same preferences file, so callers need
     * only a Context, not this service. It yields UNKNOWN when the key was never written. An
     * unknown stored name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences pref =
                context.getSharedPreferences("com.mivorio.dev236164.app241598.Radio135441.PlaylistManager",
                                             Context.MODE_PRIVATE);
        if (pref != null && pref.contains("STATUS")) {
            status = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Replaces the shared playlist that later EXPAND and SAVE requests use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Persists playlist under filename and broadcasts PLAYLIST_SAVED, or falls back to
     * ERROR_SAVING with an error broadcast naming the file. Invalid arguments, an IOException, and
     * a cancel noticed after save returns all take that fallback; a cancel is reported as a save
     * error, not as a cancel.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean success = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, filename);
                    // A cancel may let save return without an exception, so the flags are checked
                    // before the save is reported as done.
                    if (!cancelled && !playlistFile.isCancelled() && !playlistFile.isInterrupted()) {
                        success = true;
                        setStatus(PlaylistStatus.SAVED);
                        Intent outIntent = new Intent();
                        outIntent.setAction("com.mivorio.dev236164.app241598.Radio135441.PlaylistManager.broadcast.PLAYLIST_SAVED");
                        outIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        outIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(outIntent);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Error message is broadcast afterwards.
                }
            }
        }
        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field is updated before the preferences, and commit writes synchronously. A readStatus
     * from another component straight after this call returns the new name, at the cost of
     * blocking the worker.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences pref = getSharedPreferences("com.mivorio.dev236164.app241598.Radio135441.PlaylistManager",
                                                      Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit(); // NB: Synchronous
            }
        }
    }

    /**
     * Builds the ERROR broadcast from the status field plus any filename or playlist id given. The
     * failure status therefore has to be set first, or receivers see the previous state.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent outIntent = new Intent();
        outIntent.setAction("com.mivorio.dev236164.app241598.Radio135441.PlaylistManager.broadcast.ERROR");
        outIntent.addCategory(Intent.CATEGORY_DEFAULT);
        outIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS",
                           status.name());
        if (filename != null) {
            outIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME",
                               filename);
        }
        if (playlistId != null) {
            outIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.PLAYLIST_ID",
                               playlistId);
        }
        sendBroadcast(outIntent);
    }

    /**
     * Based only on the stored status, which remains at its last value if the service stops
     * mid-task.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus stat = readStatus(context);
        return (stat == PlaylistStatus.LOADING || stat == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus stat = readStatus(context);
        return (stat == PlaylistStatus.SAVING || stat == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Unless a save is underway, a pending or running file task is marked cancelled, so writes are
     * allowed to complete. An expander that is pending or running is cancelled in every case.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Called on the worker thread for each queued Intent in turn. Requests never overlap, and each
     * sees currentPlaylist as left by the one before.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev236164.app241598.Radio135441.PlaylistManager.action.LOAD".equals(action)) {
                // Stored first, so isLoadingOrExpanding is true throughout reading and the age
                // check.
                setStatus(PlaylistStatus.LOADING);
                final String playlistFilename =
                        intent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME");
                final long maxInterval =
                        intent.getLongExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                            (long)86400000); // Default is 1 day.
                if (playlistFilename != null && !"".equals(playlistFilename)) {
                    Playlist playlist = loadPlaylistFile(playlistFilename, maxInterval);
                    // Checked after the load returns. A CANCEL during the load, or a file task
                    // left cancelled or interrupted, yields CANCELLED_LOADING even if a playlist
                    // was read. The expander term reflects a cancel from an earlier expansion in
                    // this instance.
                    if (!cancelled && (playlistFile == null || (!playlistFile.isInterrupted() && !playlistFile.isCancelled())) &&
                                      (playlistExpander == null || !playlistExpander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent outIntent = new Intent();
                                outIntent.setAction("com.mivorio.dev236164.app241598.Radio135441.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                outIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is updated only on success; every other outcome
                                // keeps the previous playlist.
                                currentPlaylist = playlist;
                                outIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME",
                                                   playlistFilename);
                                sendBroadcast(outIntent);
                            }
                        } else {
                            // Sent when the load was not cancelled but produced no playlist. Its
                            // STATUS extra carries the reason loadPlaylistFile set, for example
                            // STALE, NOT_FOUND or ERROR_LOADING.
                            Intent outIntent = new Intent();
                            outIntent.setAction("com.mivorio.dev236164.app241598.Radio135441.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            outIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            outIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS",
                                               status.name());
                            outIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME",
                                               playlistFilename);
                            sendBroadcast(outIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    }
                } else {
                    // An absent or empty FILENAME extra is rejected without creating a file task.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                }
            } else if ("com.mivorio.dev236164.app241598.Radio135441.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // A local reference, so the playlist being expanded stays fixed even if
                // setCurrentPlaylist runs on another thread during the build.
                Playlist selectedPlaylist = currentPlaylist;
                if (selectedPlaylist != null) {
                    String playlistId = selectedPlaylist.getId();
                    // Each id defaults to 0 if its extra is absent. The four arrays are passed to
                    // setTracks as files, titles, descriptions and track types.
                    final int filesResId =
                            intent.getIntExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILES_RES_ID", (int) 0);
                    final int titlesResId =
                            intent.getIntExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TITLES_RES_ID", (int) 0);
                    final int descriptionsResId =
                            intent.getIntExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.DESCRIPTIONS_RES_ID", (int) 0);
                    final int trackTypesResId =
                            intent.getIntExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TRACK_TYPES_RES_ID", (int) 0);
                    String filename =
                            intent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME");
                    // A null or empty filename disables saving.
                    boolean saveAfterExpanding =
                            (filename == null || "".equals(filename)) ? false
                                    : intent.getBooleanExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A cancel that is already pending is reported before any resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, selectedPlaylist.getId());
                    } else if (selectedPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Assigned to the field before build, so a CANCEL during the build can
                            // cancel it.
                            playlistExpander = new PlaylistExpander(selectedPlaylist.getId(), selectedPlaylist.getTitle());
                            if (playlistExpander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                playlist = playlistExpander.setDescription(selectedPlaylist.getDescription()).
                                        setAuthor(selectedPlaylist.getAuthor()).
                                        setImageUrl(selectedPlaylist.getImageUrl()).
                                        setCategory(selectedPlaylist.getCategory()).
                                        setTracks(files, titles, descriptions, trackTypes).
                                        build();
                            }
                        }
                    }
                    // Checked in order: a cancel already reported, a cancel the expander noticed
                    // while building, success, and otherwise ERROR_EXPANDING.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported before building.
                    } else if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent outIntent = new Intent();
                            outIntent.setAction("com.mivorio.dev236164.app241598.Radio135441.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            outIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Updated before sendBroadcast, so receivers calling
                            // getCurrentPlaylist get the expanded playlist.
                            currentPlaylist = playlist;
                            outIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.PLAYLIST_ID",
                                               playlist.getId());
                            sendBroadcast(outIntent);
                        }
                        // This runs only after a successful expansion and its broadcast, so
                        // PLAYLIST_EXPANDED always comes before the save result, and status goes
                        // on to SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist, the error is sent with neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev236164.app241598.Radio135441.PlaylistManager.action.SAVE".equals(action)) {
                // Set before savePlaylist validates anything, so even a request with a null
                // playlist or missing filename shows SAVING briefly before ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String playlistFilename =
                        intent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, playlistFilename);
            } else if ("com.mivorio.dev236164.app241598.Radio135441.PlaylistManager.action.CANCEL".equals(action)) {
                // Ignore this Intent; cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread as each Intent arrives, so CANCEL takes effect immediately rather
     * than after the queued work. It sets the flag, cancels the active file task and expander, and
     * calls stopSelf. The Intent still goes to super and is queued, where onHandleIntent does
     * nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev236164.app241598.Radio135441.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
