/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one Intent at a
 * time, and reports each outcome through broadcasts. The working playlist is the static
 * currentPlaylist. LOAD and EXPAND replace it and SAVE writes it out, so an EXPAND or SAVE acts on
 * whatever the last load or expansion left there. Every status change goes through setStatus,
 * which keeps it in a field for the error broadcasts and in private shared preferences, so
 * readStatus and the is* helpers can poll it from other components. CANCEL is handled in
 * onStartCommand on the main thread, ahead of the queue. It reaches the worker only through the
 * volatile cancelled flag and the cancel state of the current file task or expander.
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

public class Radio135440_PlaylistManager extends IntentService {
    /**
     * Shared by every caller in the process. It is replaced only after a successful load or
     * expansion, or through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Holds the last value written by setStatus. broadcastError and the EXPAND outcome check read
     * it back, so setStatus must run before them. It is volatile because onDestroy reads it on the
     * main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The file task or expander in use is kept in these fields so onStartCommand and onDestroy, on
     * the main thread, can cancel it while the worker is inside load, save or build.
     */
    private volatile PlaylistFile playlistFile = null;
    private volatile PlaylistExpander playlistExpander = null;
    /**
     * Set only by a CANCEL Intent and reset nowhere in this class. Once set, every later load,
     * expansion or save handled by this instance ends as cancelled or failed.
     */
    private volatile boolean cancelled = false;

    public Radio135440_PlaylistManager() {
        super("Radio135440_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the file's playlist only if the file is no older than maxInterval milliseconds;
     * otherwise it returns null and leaves the reason in status. A cancelled or interrupted load
     * returns null with status still LOADING, which the caller then turns into CANCELLED_LOADING.
     */
    private Playlist loadPlaylistFile(String playlistFilename, long maxInterval) {
        Playlist playlist = null;

        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // The time is taken before the load, so time spent reading does not count toward
                // the file's age.
                long timeNow = System.currentTimeMillis();
                playlistFile.load(this, playlistFilename);
                if (!playlistFile.isInterrupted() && !playlistFile.isCancelled()) {
                    long interval = timeNow - playlistFile.timestamp;
                    // With maxInterval 86400000 and a file written 3600000 ms before timeNow,
                    // interval is 3600000 and the playlist is FRESH. A timestamp later than
                    // timeNow gives a negative interval and STALE. Zero or a negative maxInterval
                    // accepts any age.
                    if ((maxInterval <= 0) || (interval >= 0 && interval <= maxInterval)) {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file gets its own status, separate from a read error, so receivers of
                // PLAYLIST_NOT_LOADED can tell the two apart.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the status last committed by setStatus from the same preferences file, so any
     * component with a Context can call it. It returns UNKNOWN when nothing has been stored yet. A
     * stored name that is not a PlaylistStatus constant makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences pref =
                context.getSharedPreferences("com.mivorio.dev236164.app241598.Radio135440.PlaylistManager",
                                             Context.MODE_PRIVATE);
        if (pref != null && pref.contains("STATUS")) {
            status = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Lets other code replace the shared playlist that EXPAND and SAVE read.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes playlist to filename and broadcasts PLAYLIST_SAVED, or sets ERROR_SAVING and
     * broadcasts an error carrying the filename. A null playlist, a null or empty filename, an
     * IOException, or a cancel seen after save returns all take the error path; a cancel gets no
     * status of its own here.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean success = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, filename);
                    // save may return normally after a cancel, so success is claimed only when
                    // neither the service nor the file task was cancelled or interrupted.
                    if (!cancelled && !playlistFile.isCancelled() && !playlistFile.isInterrupted()) {
                        success = true;
                        setStatus(PlaylistStatus.SAVED);
                        Intent outIntent = new Intent();
                        outIntent.setAction("com.mivorio.dev236164.app241598.Radio135440.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * Sets the field first, then commits the same name under key STATUS. A component that calls
     * readStatus right after therefore sees the new value; commit blocks the worker thread until
     * the write is done.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences pref = getSharedPreferences("com.mivorio.dev236164.app241598.Radio135440.PlaylistManager",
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
     * Sends the ERROR broadcast with the current status field as the reason. The filename and
     * playlist id are added only when given. Callers must set the failure status before calling
     * it.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent outIntent = new Intent();
        outIntent.setAction("com.mivorio.dev236164.app241598.Radio135440.PlaylistManager.broadcast.ERROR");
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
     * These helpers read only the stored status, so they reflect the last setStatus call. A
     * service destroyed mid-task leaves its last in-progress value stored.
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
     * A running or pending file task is cancelled unless status is SAVING, so a write begun by
     * SAVE or by save-after-expand is left to finish. A running or pending expander is cancelled
     * regardless of status.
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
     * Runs on the worker thread, one Intent at a time in arrival order. A LOAD queued before an
     * EXPAND therefore finishes setting currentPlaylist before the EXPAND reads it.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev236164.app241598.Radio135440.PlaylistManager.action.LOAD".equals(action)) {
                // Set before the extras are read, so isLoadingOrExpanding reports true for the
                // whole load.
                setStatus(PlaylistStatus.LOADING);
                final String playlistFilename =
                        intent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME");
                final long maxInterval =
                        intent.getLongExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                            (long)86400000); // Default is 1 day.
                if (playlistFilename != null && !"".equals(playlistFilename)) {
                    Playlist playlist = loadPlaylistFile(playlistFilename, maxInterval);
                    // The cancel check comes after the load. A CANCEL that arrived during the
                    // load, or a file task marked cancelled or interrupted, gives
                    // CANCELLED_LOADING and discards any playlist that was read. The expander test
                    // also catches an expansion cancelled earlier in this instance.
                    if (!cancelled && (playlistFile == null || (!playlistFile.isInterrupted() && !playlistFile.isCancelled())) &&
                                      (playlistExpander == null || !playlistExpander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent outIntent = new Intent();
                                outIntent.setAction("com.mivorio.dev236164.app241598.Radio135440.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                outIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced only on this path. Stale,
                                // missing or unreadable files leave the previous one in place.
                                currentPlaylist = playlist;
                                outIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME",
                                                   playlistFilename);
                                sendBroadcast(outIntent);
                            }
                        } else {
                            // Not cancelled but no playlist: the STATUS extra carries whatever
                            // status loadPlaylistFile left, such as STALE or NOT_FOUND, so
                            // receivers learn why.
                            Intent outIntent = new Intent();
                            outIntent.setAction("com.mivorio.dev236164.app241598.Radio135440.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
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
                    // A missing or empty filename extra fails at once, before any file task is
                    // created.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                }
            } else if ("com.mivorio.dev236164.app241598.Radio135440.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Works from a local copy of the reference. A setCurrentPlaylist call during the
                // build does not change which playlist is expanded or whose metadata is copied.
                Playlist selectedPlaylist = currentPlaylist;
                if (selectedPlaylist != null) {
                    String playlistId = selectedPlaylist.getId();
                    // The four resource ids default to 0 when an extra is missing. The arrays read
                    // with them go to setTracks together in the order files, titles, descriptions,
                    // track types.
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
                    // A null or empty filename turns saving off.
                    boolean saveAfterExpanding =
                            (filename == null || "".equals(filename)) ? false
                                    : intent.getBooleanExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A CANCEL received before the build starts is reported here, and the resource
                    // reads are skipped.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, selectedPlaylist.getId());
                    } else if (selectedPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field before building, so a CANCEL that arrives during
                            // build can reach it through cancel().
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
                    // The outcome is chosen in this order: a cancel already reported, a cancel the
                    // expander saw during the build, a built playlist, and otherwise
                    // ERROR_EXPANDING.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // The cancel was already reported above.
                    } else if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent outIntent = new Intent();
                            outIntent.setAction("com.mivorio.dev236164.app241598.Radio135440.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            outIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared one before the broadcast
                            // is sent, so a receiver calling getCurrentPlaylist already sees it.
                            currentPlaylist = playlist;
                            outIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.PLAYLIST_ID",
                                               playlist.getId());
                            sendBroadcast(outIntent);
                        }
                        // Saving runs after the EXPANDED broadcast, so receivers get
                        // PLAYLIST_EXPANDED first, then PLAYLIST_SAVED or ERROR. The status moves
                        // on from EXPANDED to SAVING and its result.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // There is no current playlist to expand, so the error carries neither a
                    // filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev236164.app241598.Radio135440.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is set before the checks in savePlaylist, so a null currentPlaylist or a
                // missing filename still passes through SAVING before ending as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String playlistFilename =
                        intent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, playlistFilename);
            } else if ("com.mivorio.dev236164.app241598.Radio135440.PlaylistManager.action.CANCEL".equals(action)) {
                // Ignore this Intent; cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread before the Intent is queued, so a CANCEL acts at once instead of
     * waiting behind the work it must stop. It raises the flag, marks the current file task and
     * expander cancelled, and asks the service to stop. The Intent is still handed to super, and
     * onHandleIntent ignores it there.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev236164.app241598.Radio135440.PlaylistManager.action.CANCEL".equals(action)) {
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
