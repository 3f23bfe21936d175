/*
 * Runs playlist jobs (load, expand, save) one intent at a time on the IntentService worker thread,
 * while cancel requests are handled in onStartCommand on the main thread so they can reach a job
 * that is already running. A load reads a file into the static current playlist if it is not older
 * than a maximum age; an expand merges string-array resources into the current playlist through a
 * builder and can chain a save; a save writes the current playlist. Every stage change goes
 * through setStatus, which persists the status so the static helpers can query it from any
 * ContextWrapper. Each outcome is reported by a broadcast with the default category.
 */
package com.mivorio.dev236164.app241598;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio135425_PlaylistManager extends IntentService {

    /**
     * Private preference file that holds only the status string written by setStatus.
     */
    private static final String PREFS_NAME = "com.mivorio.dev236164.app241598.Radio135425.PlaylistManager";
    private static final String PREFS_STATUS = "STATUS";

    private static final String ACTION_LOAD = "com.mivorio.dev236164.app241598.Radio135425.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev236164.app241598.Radio135425.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev236164.app241598.Radio135425.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev236164.app241598.Radio135425.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_ERROR = "com.mivorio.dev236164.app241598.Radio135425.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev236164.app241598.Radio135425.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev236164.app241598.Radio135425.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev236164.app241598.Radio135425.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev236164.app241598.Radio135425.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String EXTRA_FILENAME = "com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev236164.app241598.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE = "com.mivorio.dev236164.app241598.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev236164.app241598.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev236164.app241598.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev236164.app241598.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev236164.app241598.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev236164.app241598.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // one day in milliseconds
    private static final long DEFAULT_PLAYLIST_MAX_AGE = 86400000L;

    /**
     * Static, so it outlives the service instance between requests; an expand works on whatever a
     * previous load, expand or setCurrentPlaylist left here.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Written on the main thread by onStartCommand and read on the worker thread; volatile makes
     * the write visible. Nothing clears it, so it stays set for the rest of this instance.
     */
    private volatile boolean cancelled;

    /**
     * Held in a field so onStartCommand and onDestroy can cancel a build that is in progress.
     */
    private volatile PlaylistBuilder playlistExpander;

    /**
     * Replaced by each load and save so cancellation always targets the most recent store job.
     */
    private volatile PlaylistStore playlistFile;

    /**
     * In-memory copy of the persisted status; it supplies the STATUS extra of broadcasts and the
     * SAVING check in onDestroy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static PlaylistStatus getStatus(android.content.ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // Mode 0 is MODE_PRIVATE; if the key was never written the result stays UNKNOWN.
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null && prefs.contains(PREFS_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static boolean isExpanding(android.content.ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(android.content.ContextWrapper context) {
        PlaylistStatus status = getStatus(context);

        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(android.content.ContextWrapper context) {
        PlaylistStatus status = getStatus(context);

        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    public Radio135425_PlaylistManager() {
        super("Radio135425_PlaylistManager");
    }

    /**
     * Callers set the status first, because the current status is what the STATUS extra reports.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * Returns null unless the file was read. In that case the status is STALE, NOT_FOUND or
     * ERROR_LOADING, or the store is still running.
     */
    private Playlist loadPlaylist(final String fileName, final long maxPlaylistAge) {
        Playlist playlist = null;

        // Assigned before opening so a cancel arriving during the open can mark this store as
        // cancelled.
        playlistFile = new PlaylistStore();

        if (playlistFile != null) {
            try {
                // Taken before the open so the age is measured from when the request started.
                long currentTime = System.currentTimeMillis();

                playlistFile.open(this, fileName);

                if (!playlistFile.isRunning() && !playlistFile.isFailed()) {
                    long playlistAge = currentTime - playlistFile.lastModified;
                    // With the default max age of 86400000 and a file modified 90000000 ms ago,
                    // the age 90000000 exceeds it, so the status is STALE and nothing is read. A
                    // negative age (a modification time in the future) is also stale, and a max
                    // age of 0 or less turns the check off.
                    if (maxPlaylistAge > 0 && (playlistAge < 0 || playlistAge > maxPlaylistAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistFile.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException notFoundException) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException exIO) {
                exIO.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the store is left alone so a write under way can finish;
        // otherwise a store still loading or saving is marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isLoading() || playlistFile.isSaving())) {
                playlistFile.state = JobState.CANCELLED;
            }
        }

        if (playlistExpander != null && !playlistExpander.isDone()) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename;

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set before the filename is checked, so even an invalid request briefly shows
                // LOADING and then ends in ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                filename = intent.getStringExtra(EXTRA_FILENAME);

                // Without the extra the limit is one day; a value of 0 or less disables the age
                // check in loadPlaylist.
                long maxPlaylistAge = intent.getLongExtra(EXTRA_MAX_AGE, DEFAULT_PLAYLIST_MAX_AGE);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxPlaylistAge);

                    // A result is broadcast only if no cancel was seen, the store finished without
                    // being cancelled, and any expander left from an earlier expand in this
                    // instance was not cancelled; otherwise the load ends as CANCELLED_LOADING.
                    if (!cancelled && (playlistFile == null || (!playlistFile.isRunning() && !playlistFile.isCancelled())) &&
                        (playlistExpander == null || !playlistExpander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced only on a successful read and
                                // before the broadcast, so receivers calling getCurrentPlaylist
                                // see the new one.
                                currentPlaylist = playlist;
                                loadedIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(loadedIntent);
                            }
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the status loadPlaylist left, so receivers can tell a stale
                            // file from a missing or unreadable one.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Local copy, so a concurrent setCurrentPlaylist cannot swap the playlist during
                // the expansion.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.getId();
                    // Each of these four ids is passed to getStringArray without a check; a
                    // missing extra yields 0.
                    int stringArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean savePlaylist = false;
                    Playlist expandedPlaylist = null;

                    // Saving needs the flag and a non-null, non-empty name.
                    if (saveFilename != null && !"".equals(saveFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                        savePlaylist = true;
                    }

                    if (cancelled) {
                        // Reported as CANCELLED_EXPANDING below.
                    } else if (playlist != null) {
                        Resources res = getResources();

                        if (res != null) {
                            // The builder starts from the current playlist's id and name, and the
                            // chain then copies its title, author, genre and tracks before adding
                            // the resource arrays.
                            playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            if (playlistExpander != null) {
                                String[] filesArray = res.getStringArray(stringArrayId);
                                String[] titlesArray = res.getStringArray(titlesArrayId);
                                String[] descriptionsArray = res.getStringArray(descriptionsArrayId);
                                String[] trackTypesArray = res.getStringArray(trackTypesArrayId);

                                expandedPlaylist = playlistExpander.withTitle(playlist.getTitle()).
                                        with(playlist.getAuthor()).with(playlist.getGenre()).with(playlist.getTracks()).
                                        with(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
                            }
                        }
                    }

                    // Checked after the build, so a cancel that arrives during the build wins even
                    // if build returned a playlist.
                    if (cancelled || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast so receivers read the expanded
                            // playlist through getCurrentPlaylist.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // The save runs on the same worker thread after the broadcast, so the
                        // status moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (savePlaylist) {
                            savePlaylist(expandedPlaylist, saveFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No current playlist exists, so the error carries no playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves the shared playlist as it stands; a null playlist or an empty filename
                // ends in ERROR_SAVING inside savePlaylist.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {

            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel takes effect at once
        // instead of waiting behind the running job.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (playlistFile != null) {
                    // Sets the store state directly, which loadPlaylist and onHandleIntent then
                    // see through isCancelled and isRunning.
                    playlistFile.state = JobState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Stopping the service leads to onDestroy, which cancels the expander again unless
                // it is done.
                stopSelf();
            }
        }

        // Every intent, cancel included, is passed on so IntentService queues it for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    private void savePlaylist(final Playlist expandedPlaylist, final String saveFilename) {
        // Both a playlist and a non-empty name are required before a store is created.
        if (expandedPlaylist == null || saveFilename == null || "".equals(saveFilename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(saveFilename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the field, so onDestroy's check and onStartCommand's cancel refer to this
            // write.
            playlistFile = new PlaylistStore(expandedPlaylist);
            if (playlistFile != null) {
                try {
                    playlistFile.write(this, saveFilename);

                    // Reached only if write returned without an IOException.
                    setStatus(PlaylistStatus.SAVED);

                    Intent savedIntent = new Intent();
                    savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra(EXTRA_FILENAME, saveFilename);
                    sendBroadcast(savedIntent);
                } catch (IOException exIO) {
                    exIO.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(saveFilename, null);
                }
            }
        }
    }

    // The status is also persisted so that other components can read it through getStatus().
    @SuppressLint("CommitPrefEdits")
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_STATUS, status.name());
                // commit writes synchronously on the worker thread, so a receiver that calls
                // getStatus after the following broadcast reads the new value.
                editor.commit();
            }
        }
    }
}
