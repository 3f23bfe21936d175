/*
 * Executes playlist requests one at a time on the IntentService worker thread: loading a playlist
 * file and judging its age, expanding the current playlist with tracks taken from string-array
 * resources, and saving a playlist to a file. The shared result lives in the static
 * currentPlaylist, which expand and save requests read and which is replaced after a successful
 * load or expand. Each step stores its PlaylistStatus both in a field and in private shared
 * preferences via setStatus, so the static readStatus and is* helpers can report progress without
 * a service reference. Outcomes are announced as broadcasts named under ACTION_BASE, with the
 * status name on error broadcasts. Cancel requests are handled in onStartCommand on the main
 * thread by flagging the service and the current PlaylistFile or PlaylistExpander, which the
 * worker inspects after each operation.
 */
package com.mivorio.dev236164.app241598;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This service loads playlists from files, expands the current playlist
 * with tracks from the resources and saves playlists to files. Results are
 * reported with broadcasts, and the current status is also kept in the
 * shared preferences.
 *
 * @see com.mivorio.dev236164.app241598.Playlist
 */
public class Radio135443_PlaylistManager extends IntentService {
    /**
     * Action names carry this service-specific prefix, while all extra keys share EXTRA_BASE,
     * which has no service name in it.
     */
    private static final String ACTION_BASE = "com.mivorio.dev236164.app241598.Radio135443.PlaylistManager.";
    private static final String EXTRA_BASE = "com.mivorio.dev236164.app241598.PlaylistManager.";
    public static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";
    public static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
    public static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";
    public static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";

    /**
     * 86,400,000 ms; the int product stays below 2^31, so no overflow occurs. Applied when a load
     * request omits the max-age extra.
     */
    public static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000; // one day
    public static final String PREFS_NAME = "com.mivorio.dev236164.app241598.Radio135443.PlaylistManager";
    /**
     * Preference key holding the status enum name, written by setStatus and read by readStatus.
     */
    public static final String PREFS_PLAYLIST_STATUS = "STATUS";

    /**
     * Static, so it survives individual service instances; onHandleIntent assigns it only after a
     * successful load or expand, and it is null until something sets it.
     */
    private static Playlist currentPlaylist;

    /**
     * Written on the worker thread but read or modified from onStartCommand and onDestroy on the
     * main thread, hence volatile; playlistFile and expander hold the most recent task and are not
     * cleared afterwards.
     */
    private volatile PlaylistFile playlistFile;
    private volatile PlaylistExpander expander;
    private volatile PlaylistStatus status;
    /**
     * Once a cancel request sets this it is never reset here, so all further requests on this
     * instance see it.
     */
    private volatile boolean cancelled;

    public Radio135443_PlaylistManager() {
        super("Radio135443_PlaylistManager");
        // UNKNOWN is also what readStatus returns before any status has been stored.
        status = PlaylistStatus.UNKNOWN;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Loads a playlist from a file.
     *
     * @param filename file to load the playlist from
     * @param maxAge maximum tolerable age of the file in milliseconds, no limit if 0 or less
     * @return the playlist, null if it is stale or can not be loaded
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        // The PlaylistFile is assigned to the field before open so that a cancel arriving mid-open
        // can mark it. The clock is read before opening, so age counts from the start of the
        // request: maxAge 86,400,000 with a timestamp 100,000,000 ms old gives age 100,000,000,
        // above the limit, so STALE is set and null returned. A future timestamp yields a negative
        // age and is also STALE, while maxAge of 0 or less disables the check.
        Playlist result = null;
        PlaylistFile playlistFile = this.playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                long now = System.currentTimeMillis();
                playlistFile.open(this, filename);
                // A cancelled open throws nothing and sets no status here, so the status stays as
                // the caller left it and null is returned; a failed open sets ERROR_LOADING.
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    long age = now - playlistFile.timestamp;
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = playlistFile.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (!playlistFile.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // The FileNotFoundException handler comes before the IOException one because it is
                // the subclass; a missing file thus yields NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Null playlist or null or empty filename goes directly to ERROR_SAVING plus an error
     * broadcast. Otherwise the PlaylistFile is placed in the field so a cancel can mark it; SAVED
     * and PLAYLIST_SAVED follow only when neither the service nor the file is cancelled and the
     * file has not failed, and anything else falls through to ERROR_SAVING, not a cancelled
     * status.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            this.playlistFile = new PlaylistFile(playlist);
            PlaylistFile playlistFile = this.playlistFile;
            if (playlistFile != null) {
                try {
                    // keeps the IOException handler below reachable for the compiler
                    if (false) {
                        throw new IOException();
                    }
                    playlistFile.save(this, filename);
                    if (!cancelled && !playlistFile.isCancelled() && !playlistFile.isFailed()) {
                        setStatus(PlaylistStatus.SAVED);
                        Intent playlistLoadedIntent = new Intent();
                        playlistLoadedIntent.setAction(ACTION_BASE + "broadcast.PLAYLIST_SAVED");
                        playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        playlistLoadedIntent.putExtra(EXTRA_BASE + "extra.FILENAME", filename);
                        sendBroadcast(playlistLoadedIntent);
                        // The early return is what stops a successful save from also reaching the
                        // ERROR_SAVING lines below.
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Set status in this instance and also save it in the shared preferences.
     *
     * @param newStatus the status to set
     */
    private void setStatus(PlaylistStatus newStatus) {
        // commit persists synchronously on the calling thread, so the new status is stored before
        // any broadcast that follows it.
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_PLAYLIST_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra reflects the field at call time, so the status must be set before calling;
     * filename and playlistId are included only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent playlistLoadedIntent = new Intent();
        playlistLoadedIntent.setAction(ACTION_BASE + "broadcast.ERROR");
        playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistLoadedIntent.putExtra(EXTRA_BASE + "extra.STATUS", status.name());
        if (filename != null) {
            playlistLoadedIntent.putExtra(EXTRA_BASE + "extra.FILENAME", filename);
        }
        if (playlistId != null) {
            playlistLoadedIntent.putExtra(EXTRA_BASE + "extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(playlistLoadedIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A running or pending file is marked cancelled only when the status is not SAVING,
        // letting an in-progress save finish; a running or pending expander is cancelled whatever
        // the status.
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending())) {
            playlistFile.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handles the load, save and expand requests.
     *
     * @param intent A {@link android.content.Intent Intent} telling to do one of
     *     {@link #ACTION_LOAD ACTION_LOAD},
     *     {@link #ACTION_SAVE ACTION_SAVE},
     *     {@link #ACTION_EXPAND ACTION_EXPAND},
     *     {@link #ACTION_CANCEL ACTION_CANCEL}
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, taking queued intents one at a time, so load,
        // save and expand work of this service never overlaps; the load, save and expand branches
        // first store their in-progress status.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // handle action request to initiate the loading of
                // a playlist
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_BASE + "extra.FILENAME");
                // Without the max-age extra one day applies; 0 or less disables the age check in
                // loadPlaylist.
                long maxAge = intent.getLongExtra(EXTRA_BASE + "extra.MAX_AGE_MILLISECS", DEFAULT_MAX_AGE_MILLISECS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist result = loadPlaylist(filename, maxAge);
                    // the service, the playlist file or the expander may
                    // have been cancelled in the meantime
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                        // Any cancel overrides the result, so a playlist already read is discarded
                        // and currentPlaylist is left unchanged; a cancelled expander from an
                        // earlier expand on this instance counts too.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (result != null) {
                            if (result != null) {
                                Intent playlistLoadedIntent = new Intent();
                                playlistLoadedIntent.setAction(ACTION_BASE + "broadcast.PLAYLIST_LOADED");
                                playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = result;
                                playlistLoadedIntent.putExtra(EXTRA_BASE + "extra.FILENAME", filename);
                                sendBroadcast(playlistLoadedIntent);
                            }
                        } else {
                            // The status sent is the one loadPlaylist left, for example STALE,
                            // NOT_FOUND or ERROR_LOADING, telling receivers why no playlist was
                            // loaded.
                            Intent playlistNotLoadedIntent = new Intent();
                            playlistNotLoadedIntent.setAction(ACTION_BASE + "broadcast.PLAYLIST_NOT_LOADED");
                            playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            playlistNotLoadedIntent.putExtra(EXTRA_BASE + "extra.STATUS", status.name());
                            playlistNotLoadedIntent.putExtra(EXTRA_BASE + "extra.FILENAME", filename);
                            sendBroadcast(playlistNotLoadedIntent);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // handle action request to initiate the saving of
                // the current playlist
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_BASE + "extra.FILENAME");
                // When currentPlaylist is null or the filename is missing, savePlaylist ends with
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Reading the static once means the expansion uses a single base playlist even if
                // setCurrentPlaylist changes it during the build.
                Playlist basePlaylist = currentPlaylist; // caching/copying current playlist
                if (basePlaylist != null) {
                    String basePlaylistId = basePlaylist.getId();
                    Playlist playlist = null;
                    // called when the current Playlist has to be expanded
                    int filesResId = intent.getIntExtra(EXTRA_BASE + "extra.FILES_RES_ID", 0);
                    // Absent resource-id extras default to 0, never a valid resource id, so
                    // getStringArray would throw Resources.NotFoundException for it.
                    int titlesResId = intent.getIntExtra(EXTRA_BASE + "extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_BASE + "extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_BASE + "extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra(EXTRA_BASE + "extra.FILENAME");
                    // True only with a non-empty filename and the SAVE_AFTER_EXPANDING extra set
                    // to true; that extra defaults to false.
                    boolean saveAfterExpanding = filename != null && !"".equals(filename) && intent.getBooleanExtra(EXTRA_BASE + "extra.SAVE_AFTER_EXPANDING", false);
                    // A cancel that arrived before the expander exists is reported immediately and
                    // building is skipped, leaving playlist null.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.getId());
                    } else {
                        if (basePlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Stored in the field before building so onStartCommand or
                                // onDestroy can cancel it mid-build; the builder starts from the
                                // base playlist's id, title, description, image URL, creation time
                                // and tracks and appends tracks from the four arrays.
                                PlaylistExpander expander = this.expander = new PlaylistExpander(basePlaylist.getId(), basePlaylist.getTitle());
                                if (expander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    playlist = expander.setDescription(basePlaylist.getDescription()).setImageUrl(basePlaylist.getImageUrl())
                                            .setCreationTime(basePlaylist.getCreationTime()).setTracks(basePlaylist.getTracks())
                                            .addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    // Only the early-cancel branch above can have set this status, since the build
                    // path sets none, so checking it stops that cancel from being reported twice.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // the cancellation was already reported above
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction(ACTION_BASE + "broadcast.PLAYLIST_EXPANDED");
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            playlistExpandedIntent.putExtra(EXTRA_BASE + "extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(playlistExpandedIntent);
                        }
                        // Saving comes after the EXPANDED broadcast, and the save's SAVED or
                        // ERROR_SAVING status then replaces EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Reached when no playlist was built and neither the early check nor the
                        // expander recorded a cancel, for instance when getResources returned
                        // null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, basePlaylistId);
                    }
                } else {
                    // Without a current playlist nothing can be expanded, so the error carries
                    // neither filename nor playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Marks the service as cancelled, cancels the running playlist file
     * and expander and then stops the service.
     *
     * @param intent the intent with the cancel action
     * @param flags additional data about this start request
     * @param startId the unique id of this start request
     * @return the result of super.onStartCommand
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread while the worker may be busy, so cancelling takes effect here
        // rather than in onHandleIntent. The cancel intent still goes to super.onStartCommand and
        // is queued for the worker, where its branch does nothing; stopSelf leads to onDestroy as
        // the service stops.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null) {
                playlistFile.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * UNKNOWN when nothing is stored; valueOf throws IllegalArgumentException for a stored string
     * that names no PlaylistStatus, and setStatus only stores enum names.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_PLAYLIST_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREFS_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Each helper reads the persisted status instead of the instance field, so it works without a
     * service reference and reflects the last status committed under PREFS_NAME.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
}
