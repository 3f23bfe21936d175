/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as an implicit broadcast. onHandleIntent dispatches by action, while
 * onStartCommand handles ACTION_CANCEL on the main thread before the intent is queued, flagging
 * the instance and its current PlaylistFile or PlaylistExpander. setStatus keeps each status in a
 * field and in private SharedPreferences, so static helpers such as isSavingOrExpanding can read
 * it from any context. The resulting playlist lives in a static field that expand and save read,
 * so both need a prior successful load or a setCurrentPlaylist call.
 */
package com.mivorio.dev236164.app241598;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio135439_PlaylistManager extends IntentService {
    /**
     * onHandleIntent dispatches on these actions; ACTION_CANCEL is instead acted on in
     * onStartCommand.
     */
    public static final String ACTION_LOAD = "com.mivorio.dev236164.app241598.Radio135439.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.mivorio.dev236164.app241598.Radio135439.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.mivorio.dev236164.app241598.Radio135439.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.mivorio.dev236164.app241598.Radio135439.PlaylistManager.action.CANCEL";

    /**
     * Keys read from incoming intents and written on outgoing broadcasts; EXTRA_STATUS carries a
     * PlaylistStatus name and EXTRA_PLAYLIST_ID the id of the playlist being expanded.
     */
    public static final String EXTRA_FILENAME = "com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev236164.app241598.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev236164.app241598.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev236164.app241598.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev236164.app241598.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev236164.app241598.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev236164.app241598.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev236164.app241598.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Sent with CATEGORY_DEFAULT. BROADCAST_ERROR covers cancellations, expand and save failures
     * and a load with no file name, while a stale, missing or unreadable file yields
     * BROADCAST_PLAYLIST_NOT_LOADED.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev236164.app241598.Radio135439.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev236164.app241598.Radio135439.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev236164.app241598.Radio135439.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev236164.app241598.Radio135439.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev236164.app241598.Radio135439.PlaylistManager.broadcast.ERROR";

    /**
     * Static, so it outlives each service instance and is shared with callers of
     * getCurrentPlaylist; written by a successful load or expand and by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return Radio135439_PlaylistManager.currentPlaylist;
    }

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * assigns these on the worker thread; each holds the task of the latest load, save or expand
     * and is replaced, not cleared, by the next.
     */
    private volatile PlaylistFile fileStore;
    private volatile PlaylistExpander expander;

    private volatile PlaylistStatus status;
    /**
     * Set only by ACTION_CANCEL and never reset, so once true every later load or expand handled
     * by this instance ends as cancelled and every later save as ERROR_SAVING.
     */
    private volatile boolean cancelled;

    public Radio135439_PlaylistManager() {
        // IntentService uses this name for its worker thread; the UNKNOWN status set here stays in
        // memory only until the first setStatus persists a value.
        super("Radio135439_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Returns null unless the file loads and is fresh. The reason is left in status as STALE,
     * NOT_FOUND or ERROR_LOADING, or stays LOADING when the load was cancelled without throwing.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist pl = null;

        fileStore = new PlaylistFile();
        if (fileStore!=null) {
            try {
                // Taken before the load, so the file's age is measured from when the request
                // started rather than from when reading finished.
                long now = System.currentTimeMillis();
                fileStore.load(this, fileName);
                if (!fileStore.isCancelled() && !fileStore.isFailed()) {
                    long age = now - fileStore.timestamp;
                    // A maxAgeMillis of zero or less turns the age check off, and a timestamp in
                    // the future (negative age) counts as stale. With the default 86,400,000 ms
                    // and a file written 25 hours earlier, age is 90,000,000, so status becomes
                    // STALE and null is returned.
                    if (maxAgeMillis>0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // readPlaylist is only called once the age check passes, so a stale file
                        // is not parsed.
                        pl = fileStore.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (fileStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return pl;
    }

    /**
     * Reads the status setStatus persisted, so other components can check progress without a
     * reference to the service; with nothing stored it returns UNKNOWN, and a stored name that is
     * no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus res = PlaylistStatus.UNKNOWN;

        // Must match the preferences name used in setStatus, or reader and writer would use
        // different files.
        final String PREFERENCES_KEY = "com.mivorio.dev236164.app241598.Radio135439.PlaylistManager";
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFERENCES_KEY, MODE_PRIVATE);
        if (prefs!=null && prefs.contains("STATUS")) {
            String s = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            res = PlaylistStatus.valueOf(s);
        }

        return res;
    }

    static void setCurrentPlaylist(Playlist pl) {
        Radio135439_PlaylistManager.currentPlaylist = pl;
    }

    /**
     * Saves synchronously on the worker thread; a null playlist or a null or empty name skips
     * straight to ERROR_SAVING and an error broadcast, with EXTRA_FILENAME omitted when the name
     * is null.
     */
    private void savePlaylist(Playlist pl, String fileName) {
        if (pl!=null && fileName!=null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);

            fileStore = new PlaylistFile(pl);
            if (fileStore==null) return;

            try {
                // lets the IOException handler below compile
                if (false) {
                    throw new IOException();
                }
                fileStore.save(this, fileName);
                // Success requires that neither the service-wide flag nor the file task is
                // cancelled and that the task did not fail; a cancelled save is reported as
                // ERROR_SAVING, not as a cancelled status.
                if (!cancelled && !fileStore.isCancelled() && !fileStore.isFailed()) {
                    setStatus(PlaylistStatus.SAVED);

                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    loadedIntent.putExtra(EXTRA_FILENAME, fileName);
                    sendBroadcast(loadedIntent);

                    // Returning here skips the failure tail below, which every other path,
                    // including a caught IOException, falls through to.
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * The field is written first and commit() writes the preference synchronously, so a readStatus
     * call made after this returns sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        final String PREFERENCES_KEY = "com.mivorio.dev236164.app241598.Radio135439.PlaylistManager";
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_KEY, MODE_PRIVATE);
        if (prefs!=null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor!=null) {
                prefsEditor.putString("STATUS", status.name());
                prefsEditor.commit();
            }
        }
    }

    private void broadcastError(String fileName, String playlistId) {
        Intent errIntent = new Intent();
        errIntent.setAction(BROADCAST_ERROR);
        errIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reads the status field, so each caller sets the error status immediately before calling
        // here, as every call site does.
        errIntent.putExtra(EXTRA_STATUS, status.name());
        if (fileName!=null) {
            errIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId!=null) {
            errIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(errIntent);
    }

    /**
     * These helpers read the persisted status, so they report whatever the last setStatus stored
     * even when no service instance is running.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus pls = readStatus(contextWrapper);
        return pls == PlaylistStatus.LOADING || pls == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus pls = readStatus(contextWrapper);
        return pls == PlaylistStatus.SAVING || pls == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A load task is cancelled by setting its state directly, but the file task is left alone
        // while status is SAVING so an ongoing save is not cut short by destruction.
        if (status!=PlaylistStatus.SAVING && fileStore!=null && (fileStore.isPending() || fileStore.isRunning())) {
            fileStore.state = TaskState.CANCELLED;
        }
        if  (expander!=null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Persisted before any checks so isLoadingOrExpanding reports true for the whole
                // request.
                setStatus(PlaylistStatus.LOADING);

                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to 24*60*60*1000 = 86,400,000 ms, one day, when the caller sends no max
                // age.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000L);

                if (fileName==null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

                Playlist pl = loadPlaylist(fileName, maxAgeMillis);

                // Checked before the result is used, so a cancellation wins even over a successful
                // load and currentPlaylist stays unchanged. expander may remain from an earlier
                // expand on this instance, and if that one was cancelled this load is reported as
                // cancelled too.
                if (cancelled || (fileStore!=null && fileStore.isCancelled()) || (expander!=null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                
                if (pl!=null) {
                    if (pl!=null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Stored before the broadcast is sent so receivers calling
                        // getCurrentPlaylist see the new playlist.
                        Radio135439_PlaylistManager.currentPlaylist = pl;
                        loadedIntent.putExtra(EXTRA_FILENAME, fileName);
                        sendBroadcast(loadedIntent);
                    }
                }
                else {
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // status here holds the reason loadPlaylist left, such as STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
                    sendBroadcast(notLoadedIntent);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Works on the playlist stored by an earlier load, expand or setCurrentPlaylist;
                // without one the request fails at once.
                Playlist pl = Radio135439_PlaylistManager.currentPlaylist;
                if (pl==null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // Captured before expanding so the error broadcasts below carry the original
                // playlist's id.
                String playlistId = pl.getId();

                // Each ID must name a string-array resource; a missing extra leaves 0, for which
                // getStringArray throws Resources.NotFoundException.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Without a file name the expanded playlist is not saved.
                boolean saveAfterExpanding = fileName!=null && !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist pl2 = null;
                Resources resources;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, pl.getId());
                    return;
                }
                else if (pl!=null && ((resources = getResources())!=null)) {
                    expander = new PlaylistExpander(pl.getId(), pl.getName());
                    if (expander!=null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                        // The new playlist copies type, properties, settings and tags from the
                        // current one and adds tracks built from the four resource arrays.
                        pl2 = expander
                                .setType(pl.getType())
                                .set(pl.getProperties())
                                .set(pl.getSettings())
                                .set(pl.getTags())
                                .addTracks(files, titles, descriptions, trackTypes)
                                .build()
                        ;
                    }
                }

                // The builder chain can return after onStartCommand cancelled expander on the main
                // thread, so the result is discarded when the expander reports cancellation.
                if (expander!=null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (pl2!=null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    if (pl2!=null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Replaces the shared playlist before broadcasting, so receivers reading
                        // getCurrentPlaylist get the expanded one and a later save writes it.
                        Radio135439_PlaylistManager.currentPlaylist = pl2;
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, pl2.getId());
                        sendBroadcast(loadedIntent);
                    }

                    // Runs after the EXPANDED broadcast on the same worker thread, moving status
                    // on to SAVED or ERROR_SAVING with its own broadcast.
                    if (saveAfterExpanding) {
                        savePlaylist(pl2, fileName);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again when its arguments are valid; with no current
                // playlist or file name it goes straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(Radio135439_PlaylistManager.currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent!=null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // onStartCommand runs on the main thread before super queues the intent, so the
                // flag and task states change while an earlier intent may still be inside
                // onHandleIntent.
                cancelled = true;
                if (fileStore!=null) {
                    fileStore.state = TaskState.CANCELLED;
                }
                if (expander!=null) {
                    expander.cancel();
                }
                // stopSelf() asks the system to stop the service, after which onDestroy cancels
                // any expander still pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
