/*
 * Runs playlist jobs one at a time on an IntentService worker thread. A LOAD intent reads a named
 * file through PlaylistStore and rejects it if it is older than a maximum age. An EXPAND intent
 * builds a fuller playlist from the current one plus four string-array resources through
 * PlaylistExpander, and a SAVE intent writes the current playlist to a file. LOAD and EXPAND put
 * their result in a static field that every instance shares, so EXPAND and SAVE need a LOAD or
 * setCurrentPlaylist call first. Each step records its status in a volatile field and in a private
 * SharedPreferences file, which the static query helpers read, and reports its outcome as a
 * broadcast. A CANCEL intent is handled in onStartCommand on the calling thread by flagging the
 * running store or expander.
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

public class Radio135428_PlaylistManager extends IntentService
{

    /**
     * Outlives each service instance; LOAD, EXPAND and setCurrentPlaylist write it, and EXPAND and
     * SAVE read it. It stays null until one of those writes it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * The store and expander in use are volatile because onStartCommand and onDestroy reach them
     * on the main thread while onHandleIntent works with them on the worker thread.
     */
    private volatile 	PlaylistStore       storage;
    private volatile 	PlaylistExpander    expander;
    /**
     * Set only by a CANCEL intent in onStartCommand; nothing in this class clears it.
     */
    private volatile 	boolean				cancelled;
    /**
     * Mirrors the last value passed to setStatus; broadcastError and the NOT_LOADED broadcast read
     * it, so the status must be set before those are sent.
     */
    private volatile 	PlaylistStatus 		status = PlaylistStatus.UNKNOWN;

    public Radio135428_PlaylistManager()
    {
        super("Radio135428_PlaylistManager");
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only when the load neither threw, failed nor was cancelled and
     * the file is fresh enough. Every other path returns null and, where it can, leaves a status
     * saying why: NOT_FOUND, ERROR_LOADING or STALE. If the store reports failed or cancelled
     * without throwing, no status is set here, and it keeps what the caller set.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        Playlist playlist = null;

        storage = new PlaylistStore();
        if (storage != null)
        {
            try
            {
                // The clock is read before loading, so the time the load takes doesn't count
                // toward the age.
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                if (!storage.isCancelled() && !storage.hasFailed())
                {
                    // With the default limit of 86400000 ms (24 h), a file modified 25 h ago gives
                    // an age of 90000000, which is over the limit, so the status is STALE and null
                    // is returned. A negative age, meaning a timestamp later than now, is also
                    // STALE. A limit of 0 or less turns the age check off.
                    long age = now - storage.lastModified;
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        playlist = storage.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the status last committed by setStatus, so callers without a service instance can
     * query it. It returns UNKNOWN until a status has been stored. The stored string must be a
     * PlaylistStatus constant name, because valueOf throws IllegalArgumentException for anything
     * else.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus managerStatus = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev236164.app241598.Radio135428.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            if (prefs.contains("STATUS"))
            {
                managerStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return managerStatus;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, gives ERROR_SAVING and an error broadcast
     * without writing anything. Otherwise a new PlaylistStore replaces the storage field that
     * onDestroy and CANCEL look at. A successful write ends in SAVED and a PLAYLIST_SAVED
     * broadcast carrying the filename; an IOException ends in ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else
        {
            setStatus(PlaylistStatus.SAVING);

            storage = new PlaylistStore(playlist);
            if (storage == null)
            {
                return;
            }
            try
            {
                storage.write(this, filename);
                setStatus(PlaylistStatus.SAVED);

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.mivorio.dev236164.app241598.Radio135428.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Updates the in-memory status and commits it synchronously to the preferences file that
     * readStatus uses, so the static queries see the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus managerStatus)
    {
        status = managerStatus;

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236164.app241598.Radio135428.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("STATUS", managerStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the ERROR broadcast with the current status field as its STATUS extra, so every caller
     * sets the status first. The filename and playlist id extras are added only when they are
     * non-null.
     */
    private void broadcastError(String filename, String playlistID)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev236164.app241598.Radio135428.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
        {
            broadcastIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistID != null)
        {
            broadcastIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * These checks read the persisted status, so they reflect only the latest step. After an
     * EXPAND that saves, the status moves on through SAVING to SAVED, and isExpanding then returns
     * false.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        if (readStatus(context) == PlaylistStatus.EXPANDING)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus managerStatus = readStatus(context);
        if (managerStatus == PlaylistStatus.LOADING || managerStatus == PlaylistStatus.EXPANDING)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus managerStatus = readStatus(context);
        if (managerStatus == PlaylistStatus.SAVING || managerStatus == PlaylistStatus.EXPANDING)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * While the status is SAVING the store is left alone, so a write in progress is not marked
     * cancelled; a running or pending load is marked cancelled. An unfinished expander is
     * cancelled in either case.
     */
    @Override
    public void onDestroy()
    {
        if (status != PlaylistStatus.SAVING)
        {
            if (storage != null && (storage.isRunning() || storage.isPending()))
            {
                storage.state = PlaylistStoreState.CANCELLED;
            }
        }
        if (expander != null && !expander.isFinished())
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * IntentService calls this on its worker thread for one intent at a time, in arrival order, so
     * a LOAD queued before an EXPAND finishes before the EXPAND reads the shared playlist.
     */
    @Override
    protected void onHandleIntent(Intent managerIntent)
    {
        Playlist playlist = null;
        // This local shadows the static field, which is why the assignments below name the class
        // to update the shared playlist.
        Playlist currentPlaylist;
        String[] tracks;
        String[] titles;
        String[] descriptions;
        String[] types;
        boolean saveAfterExpanding = false;

        if (managerIntent != null)
        {
            final String action = managerIntent.getAction();
            if ("com.mivorio.dev236164.app241598.Radio135428.PlaylistManager.action.LOAD".equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                final String filename = managerIntent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME");
                final long maxAgeMillisecs = managerIntent.getLongExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename != null && !"".equals(filename))
                {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Any cancel signal beats the load result, so a playlist loaded just before a
                    // CANCEL is dropped and never published.
                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev236164.app241598.Radio135428.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is published before the broadcast goes out, so
                            // receivers that call getCurrentPlaylist see it.
                            Radio135428_PlaylistManager.currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                        else
                        {
                            // Reached for STALE, NOT_FOUND and ERROR_LOADING, whose status goes
                            // out in the STATUS extra. It is also reached when the store failed
                            // without throwing, in which case the status is still LOADING.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev236164.app241598.Radio135428.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                }
                else
                {
                    // A missing or empty filename is reported without creating a store.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("com.mivorio.dev236164.app241598.Radio135428.PlaylistManager.action.EXPAND".equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist != null)
                {
                    String playlistID = currentPlaylist.getId();
                    // Each id must name a string-array resource. The default 0 names none, and
                    // Resources.getStringArray throws NotFoundException for an id it can't
                    // resolve.
                    int filesResId = managerIntent.getIntExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = managerIntent.getIntExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = managerIntent.getIntExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typesResId = managerIntent.getIntExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = managerIntent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME");
                    // Without a filename the expanded playlist is not saved.
                    if (filename != null && !"".equals(filename))
                    {
                        saveAfterExpanding = managerIntent.getBooleanExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    // A CANCEL that arrived before this point skips the expansion entirely, and
                    // the broadcast carries the playlist id.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                    }
                    else if (currentPlaylist != null)
                    {
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getTitle());
                            if (expander != null)
                            {
                                tracks = resources.getStringArray(filesResId);
                                titles = resources.getStringArray(titlesResId);
                                descriptions = resources.getStringArray(descriptionsResId);
                                types = resources.getStringArray(typesResId);

                                // Base URL, language, format and category come from the current
                                // playlist, and the four arrays come from resources; build returns
                                // the new playlist.
                                playlist = expander
                                        .setBaseUrl(currentPlaylist.getBaseUrl())
                                        .setLanguage(currentPlaylist.getLanguage())
                                        .setFormat(currentPlaylist.getFormat())
                                        .setCategory(currentPlaylist.getCategory())
                                        .setLists(tracks, titles, descriptions, types)
                                        .build();
                            }
                        }
                    }
                    // Results are checked in this order: cancelled expander, then success, then
                    // error. A cancel caught by the flag above leaves playlist null and cancelled
                    // true, so the last branch does not add an ERROR_EXPANDING after
                    // CANCELLED_EXPANDING.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                    else if (playlist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev236164.app241598.Radio135428.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        Radio135428_PlaylistManager.currentPlaylist = playlist;
                        broadcastIntent.putExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                        sendBroadcast(broadcastIntent);
                        // The save runs after the EXPANDED broadcast on the same worker thread,
                        // and moves the status on to SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding)
                        {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else if (!cancelled)
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                }
                else
                {
                    // With no current playlist there is nothing to expand, so the error goes out
                    // without a filename or id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.mivorio.dev236164.app241598.Radio135428.PlaylistManager.action.SAVE".equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                final String filename = managerIntent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.FILENAME");
                // savePlaylist sets the status again, and treats a null current playlist or a
                // missing filename as ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), filename);
            }
            else if ("com.mivorio.dev236164.app241598.Radio135428.PlaylistManager.action.CANCEL".equals(action))
            {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL reaches
     * work already running in onHandleIntent instead of waiting behind it. It raises the flag,
     * marks the current store cancelled, cancels the expander and stops the service. The intent is
     * still handed to super, and onHandleIntent ignores the queued copy.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null && "com.mivorio.dev236164.app241598.Radio135428.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            cancelled = true;
            if (storage != null)
            {
                storage.state = PlaylistStoreState.CANCELLED;
            }
            if (expander != null)
            {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
