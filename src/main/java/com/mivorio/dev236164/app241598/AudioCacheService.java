/*
 * Keeps an in-memory map of audio items keyed by link URI and coordinates three other services:
 * FileDownloader fetches files, AudioCacheSaver writes the map to a file and AudioCacheLoader
 * reads one back. Requests go out through startService, and the results come back as broadcasts to
 * three receivers that onCreate registers and onDestroy unregisters. The receivers update shared
 * state (cacheMap, savingFile, loadingFile, loadedFile, pendingFile) and re-announce each result
 * as an AudioCache broadcast. Switching to another cache file through queueLoad first saves the
 * loaded file and starts the pending load only once the saver reports back. Item queries and
 * updates are forwarded to cacheMap, which is null after onDestroy.
 */
package com.mivorio.dev236164.app241598;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Each ItemLoadTask method forwards to cacheMap; when it is null, getters return an empty string,
 * false, CacheState.NONE or CacheItem.empty(), and setters do nothing.
 */
public class AudioCacheService extends Service implements ItemLoadTask {
    /**
     * Replaced wholesale by the map carried in a LOADED broadcast and set to null in onDestroy,
     * which is why callers test it for null first.
     */
    ItemLoadTask cacheMap = new AudioCacheMap();
    /**
     * Stored by setListener only; the cache map gets its own listener in onCreate and when a
     * loaded map arrives.
     */
    CacheListener listener;

    private AudioCacheSaverReceiver saverReceiver;
    /**
     * Name of the save in flight, or empty when idle; saver broadcasts for any other name are
     * ignored, and saveCache refuses a second save of the same name while this is set.
     */
    String savingFile;
    boolean saving;

    /**
     * Registered once in onCreate and unregistered in onDestroy, like the other two receivers.
     */
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Name of the load in flight, or empty; only loader broadcasts naming this file change any
     * state.
     */
    String loadingFile;
    /**
     * File whose contents are in cacheMap; it is set only by a LOADED broadcast. Empty means
     * nothing has been loaded, so queueLoad loads straight away without saving first.
     */
    String loadedFile = "";
    boolean loading;

    /**
     * File that queueLoad wants next but that must wait for the current save; the saver receiver
     * starts its load on any save outcome.
     */
    String pendingFile = "";

    private AudioCacheService.FileDownloaderReceiver downloaderReceiver;

    /**
     * Treats SAVED, CANCELLED and ERROR alike apart from the broadcast sent: clear the saving
     * state, then start any pending load, so the old map is written (or given up) before a load
     * can replace cacheMap.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService service) {super(); this.service = service; }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev236164.app241598.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.FILENAME");
                // A null name or one that differs from savingFile means a stale or unrelated save,
                // so nothing is touched.
                if (filename != null && filename.equals(service.savingFile)) {
                    service.broadcastSaved(filename);

                    service.saving = false;
                    // Cleared before the pending load so that a save of the same name requested
                    // later is not refused by saveCache.
                    service.savingFile = "";

                    if (service.pendingFile != null && service.pendingFile.length() > 0) {
                        service.loadCache(service.pendingFile);
                        // Cleared here so that a later saver broadcast for another save does not
                        // start the same load again.
                        service.pendingFile = "";
                    }
                }
            } else if ("com.mivorio.dev236164.app241598.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.FILENAME");
                if (filename != null && filename.equals(service.savingFile)) {
                    service.broadcastCancelled(filename);

                    service.saving = false;
                    service.savingFile = "";

                    if (service.pendingFile != null && service.pendingFile.length() > 0) {
                        service.loadCache(service.pendingFile);
                        service.pendingFile = "";
                    }
                }
            } else if ("com.mivorio.dev236164.app241598.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.FILENAME");
                if (filename != null && filename.equals(service.savingFile)) {
                    // Unlike the other two outcomes, the error broadcast carries no filename, so
                    // listeners cannot tell which save failed.
                    service.broadcastError();

                    service.saving = false;
                    service.savingFile = "";

                    if (service.pendingFile != null && service.pendingFile.length() > 0) {
                        service.loadCache(service.pendingFile);
                        service.pendingFile = "";
                    }
                }
            }
        }
    }

    /**
     * On LOADED it swaps in the received map and records it as loaded; on CANCELLED or ERROR only
     * the loading state is cleared, so the previous map and loadedFile stay in place.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService service) {super(); this.service = service; }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev236164.app241598.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.FILENAME");
                if (filename != null && filename.equals(service.loadingFile)) {
                    service.loadedFile = filename;
                    // The whole map is replaced by the parcel from the loader; the earlier map and
                    // the listener attached to it in onCreate are dropped.
                    service.cacheMap = intent.getParcelableExtra("com.mivorio.dev236164.app241598.extra.AUDIO_CACHE");

                    // The requested file has now arrived, so it no longer needs to wait in the
                    // queue.
                    if (filename.equals(service.pendingFile)) {
                        service.pendingFile = "";
                    }

                    // The new map is given a LoadedCacheListener built around this receiver rather
                    // than the CacheMapListener set in onCreate.
                    service.cacheMap.setListener(new LoadedCacheListener(this));

                    // Listeners are told before the loading flags are cleared; loadedFile and
                    // cacheMap are already updated, so a listener reacting to LOADED sees the new
                    // map.
                    service.broadcastLoaded(filename);
                    service.loading = false;
                    service.loadingFile = "";
                }
            } else if ("com.mivorio.dev236164.app241598.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.FILENAME");
                if (filename != null && filename.equals(service.loadingFile)) {
                    service.broadcastCancelled(filename);
                    service.loading = false;
                    service.loadingFile = "";
                }
            } else if ("com.mivorio.dev236164.app241598.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.FILENAME");
                if (filename != null && filename.equals(service.loadingFile)) {
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFile = "";
                }
            }
        }
    }

    private final Handler handler = new Handler();

    /**
     * Maps each FileDownloader outcome onto the item's CacheState; URIs that are empty or absent
     * from cacheMap are ignored, so downloads for items not in the map change nothing.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService service) {super(); this.service = service; }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A separate if rather than else-if, but the actions are distinct strings, so at most
            // one branch matches.
            if ("com.mivorio.dev236164.app241598.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && service.cacheMap.containsItem(fromUri)) {
                    final String to = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.TO_PATH");

                    // Moving to DOWNLOADING is what lets cancelDownload send a cancel request for
                    // this URI.
                    service.cacheMap.setStatus(fromUri, CacheState.DOWNLOADING);
                    service.broadcastDownloading(fromUri, to);
                }
            }
            if ("com.mivorio.dev236164.app241598.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (service.cacheMap.containsItem(fromUri)) {
                        final String to = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.TO_PATH");

                        // Marks the file as present before the status changes, so hasFile is
                        // already true when the status becomes DOWNLOADED.
                        service.cacheMap.setCached(fromUri, true);
                        service.cacheMap.setStatus(fromUri, CacheState.DOWNLOADED);

                        // Relays the autoPlay value that download() put on the downloader request.
                        boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", false);
                        service.broadcastDownloaded(fromUri, to, autoPlay);
                    }
                }
            } else if ("com.mivorio.dev236164.app241598.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (service.cacheMap.containsItem(fromUri)) {
                        // Only the status changes; no AudioCache broadcast is sent for a cancelled
                        // download.
                        service.cacheMap.setStatus(fromUri, CacheState.CANCELLED);
                    }
                }
            } else if ("com.mivorio.dev236164.app241598.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (service.cacheMap.containsItem(fromUri)) {
                        service.cacheMap.setStatus(fromUri, CacheState.ERROR);

                        String errorMessage = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.ERROR_MESSAGE");
                        // A non-empty message goes out through broadcastFileError in the FILE
                        // extra; otherwise broadcastError sends an empty FILE, for example a null
                        // or "" message.
                        if (errorMessage != null && errorMessage.length() > 0) {
                            service.broadcastFileError(errorMessage);
                        } else {
                            service.broadcastError();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final String getCacheDirPath() {
        if (cacheMap != null) {
            return cacheMap.getCacheDirPath();
        }
        return "";
    }

    @Override
    public final boolean containsItem(String id) {
        if (cacheMap != null) {
            return cacheMap.containsItem(id);
        }
        return false;
    }

    @Override
    public final boolean hasFile(String id) {
        if (cacheMap != null) {
            return cacheMap.hasFile(id);
        }
        return false;
    }

    @Override
    public final CacheState getStatus(String id) {
        if (cacheMap != null) {
            return cacheMap.getStatus(id);
        }
        return CacheState.NONE;
    }

    @Override
    public final String getPartialPath(String id) {
        if (cacheMap != null) {
            return cacheMap.getPartialPath(id);
        }
        return "";
    }

    @Override
    public final String getFilePath(String id) {
        if (cacheMap != null) {
            return cacheMap.getFilePath(id);
        }
        return "";
    }

    @Override
    public final String generatePath(String id) {
        if (cacheMap != null) {
            return cacheMap.generatePath(id);
        }
        return "";
    }

    @Override
    public final void setCached(String id, boolean cached) {
        if (cacheMap != null) {
            cacheMap.setCached(id, cached);
        }
    }

    @Override
    public final void setStatus(String id, CacheState status) {
        if (cacheMap != null) {
            cacheMap.setStatus(id, status);
        }
    }

    @Override
    public final void setPath(String id, String path) {
        if (cacheMap != null) {
            cacheMap.setPath(id, path);
        }
    }

    @Override
    public final void setPosition(String id, int position) {
        if (cacheMap != null) {
            cacheMap.setPosition(id, position);
        }
    }

    @Override
    public final void setPositionWithStatus(String id, int position, CacheState status) {
        if (cacheMap != null) {
            cacheMap.setPositionWithStatus(id, position, status);
        }
    }

    @Override
    public final CacheItem getItem(String id) {
        if (cacheMap != null) {
            return cacheMap.getItem(id);
        }
        // Callers get an empty item rather than null when the map is gone.
        return CacheItem.empty();
    }

    /**
     * Unlike the other overrides this is not forwarded: the listener is kept on the service and
     * cacheMap keeps its own.
     */
    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    /**
     * Skips an empty name, a missing map, or a name already being saved; for example, while
     * "a.dat" is saving, saveCache("a.dat") returns, but saveCache("b.dat") starts a second save
     * and replaces savingFile, so later broadcasts for "a.dat" are ignored.
     */
    private void saveCache(String filename) {
        if (filename == null || filename.length() <= 0) {
            return;
        }

        if (cacheMap == null || filename.equals(savingFile)) {
            return;
        }

        Intent saveIntent = new Intent(this, AudioCacheSaver.class);
        // The map travels as a parcelable extra, so cacheMap must really be an AudioCacheMap or
        // this cast throws ClassCastException.
        saveIntent.putExtra("com.mivorio.dev236164.app241598.extra.AUDIO_CACHE", (AudioCacheMap)cacheMap);
        saveIntent.putExtra("com.mivorio.dev236164.app241598.extra.FILENAME", filename);

        // State is set before the service starts so the receiver's name check already matches when
        // the result arrives.
        saving = true;
        this.savingFile = filename;

        startService(saveIntent);
    }

    /**
     * Sends only the filename; the map itself comes back later in the loader's LOADED broadcast,
     * and until then cacheMap keeps its current contents.
     */
    final void loadCache(String filename) {
        if (filename == null || filename.length() <= 0) {
            return;
        }

        if (cacheMap == null || filename.equals(loadingFile)) {
            return;
        }

        Intent loadIntent = new Intent(this, AudioCacheLoader.class);
        loadIntent.putExtra("com.mivorio.dev236164.app241598.extra.FILENAME", filename);

        loading = true;
        loadingFile = filename;

        startService(loadIntent);

        // A direct load of the queued file settles the queue, so the saver receiver will not start
        // it a second time.
        if (filename.equals(pendingFile)) {
            pendingFile = "";
        }
    }

    /**
     * Example: with loadedFile "a.dat", queueLoad("b.dat") sets pendingFile to "b.dat" and saves
     * "a.dat", and the saver receiver then loads "b.dat". queueLoad("a.dat") only clears the
     * queue, and with nothing loaded the file is loaded at once.
     */
    public final void queueLoad(String filename) {
        if (filename != null && filename.length() > 0) {
            if (loadedFile == null || loadedFile.length() == 0) {
                loadCache(filename);
            } else {
                if (!filename.equals(loadedFile)) {
                    pendingFile = filename;
                    saveCache(loadedFile);
                } else {
                    pendingFile = "";
                }
            }
        }
    }

    /**
     * Only a DOWNLOADING item produces a cancel request, and QUEUED and other states return with
     * no effect. The status becomes CANCELLED later, when FileDownloader broadcasts back.
     */
    public final void cancelDownload(final String linkUri) {
        if (cacheMap == null || linkUri == null || linkUri.length() <= 0) {
            return;
        }

        final CacheState currentStatus = cacheMap.getStatus(linkUri);
        if (currentStatus == CacheState.QUEUED) {
            return;
        }

        if (currentStatus == CacheState.DOWNLOADING) {
            // Notify FileDownloader so the current operation can be cancelled
            Intent cancelIntent = new Intent("com.mivorio.dev236164.app241598.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
            cancelIntent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", linkUri);

            startService(cancelIntent);
        }
    }

    /**
     * Returns false for a missing map, an empty URI, unmounted external storage or no recorded
     * file. Otherwise it returns true, even when the path is empty and nothing changes, or when
     * the deletion runs in the background.
     */
    public final boolean deleteCache(String linkUri) {
        if (cacheMap == null
                || linkUri == null || linkUri.length() <= 0
                || !FileUtils.isExternalStorageMounted() || !cacheMap.hasFile(linkUri)) {
            return false;
        }

        final String filePath = cacheMap.getFilePath(linkUri);
        if (filePath == null || filePath.length() <= 0) {
            return true;
        }

        final File file = new File(filePath);
        // An existing file is deleted by FileDeleteTask, whose callback receives the service, URI
        // and path; a file already gone only needs the map reset, which happens at once.
        if (file.exists()) {
            (new FileDeleteTask(new FileDeleteTaskCallback(this, linkUri, filePath))).execute(filePath);
        } else {
            cacheMap.setCached(linkUri, false);
            cacheMap.setStatus(linkUri, CacheState.READY);
        }

        return true;
    }

    /**
     * Returns false for bad input or unmounted storage, and true either when the file is already
     * cached or once a download request has been sent.
     */
    public final boolean download(String linkUri, boolean forceDownload, boolean autoPlay) {
        if (cacheMap == null
                || linkUri == null || linkUri.length() <= 0) {
             return false;
        }

        // Without forceDownload, a recorded file that still exists on disk is reported through
        // ALREADY_IN_CACHE instead of being fetched. If it is recorded but missing, execution
        // falls through to a fresh download.
        if (!forceDownload && cacheMap.hasFile(linkUri)) {
            final String to = cacheMap.getFilePath(linkUri);
            File check = new File(to);
            if (check.exists()) {
                cacheMap.setStatus(linkUri, CacheState.READY);

                Intent doneIntent = new Intent();
                doneIntent.setAction("com.mivorio.dev236164.app241598.AudioCache.broadcast.ALREADY_IN_CACHE");
                doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
                doneIntent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", linkUri);
                doneIntent.putExtra("com.mivorio.dev236164.app241598.extra.TO_PATH", to);
                doneIntent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", autoPlay);

                sendBroadcast(doneIntent);
                return true;
            }
        }

        if (!FileUtils.isExternalStorageMounted()) {
            return false;
        }

        // QUEUED is set before the request goes out, so cancelDownload ignores the item until the
        // downloader reports DOWNLOADING.
        cacheMap.setStatus(linkUri, CacheState.QUEUED);

        final File cacheDir = new File(cacheMap.getCacheDirPath());
        // Creates the cache directory and any missing parents; it returns false when the directory
        // already exists, which is expected on later downloads.
        cacheDir.mkdirs();

        // A new target path is generated and stored even for a forced re-download, and TO_PATH
        // below is read back from the map after setPath.
        final String to = cacheMap.generatePath(linkUri);
        cacheMap.setPath(linkUri, to);

        Intent downloadIntent = new Intent(this, FileDownloader.class);
        downloadIntent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", linkUri);
        downloadIntent.putExtra("com.mivorio.dev236164.app241598.extra.TO_PATH", cacheMap.getFilePath(linkUri));
        // Asks for audio content, rejects responses typed as text/html, and sets OVERWRITE to
        // false on every request, independent of forceDownload.
        downloadIntent.putExtra("com.mivorio.dev236164.app241598.extra.ACCEPT_HEADER", "audio/*");
        downloadIntent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", autoPlay);
        downloadIntent.putExtra("com.mivorio.dev236164.app241598.extra.OVERWRITE", false);

        ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
        unacceptableMimeTypes.add("text/html");
        downloadIntent.putStringArrayListExtra("com.mivorio.dev236164.app241598.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
        startService(downloadIntent);

        return true;
    }

    /**
     * Each broadcast helper builds an implicit intent with its action and CATEGORY_DEFAULT,
     * matching receivers whose filters add that category.
     */
    final void broadcastDownloaded(String fromUri, String to, boolean autoPlay) {
        Intent downloadedIntent = new Intent();
        downloadedIntent.setAction("com.mivorio.dev236164.app241598.AudioCache.broadcast.DOWNLOADED");
        downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        downloadedIntent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", fromUri);
        downloadedIntent.putExtra("com.mivorio.dev236164.app241598.extra.TO_PATH", to);
        downloadedIntent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", autoPlay);

        sendBroadcast(downloadedIntent);
    }

    final void broadcastError() {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.mivorio.dev236164.app241598.AudioCache.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.mivorio.dev236164.app241598.extra.FILE", "");

        sendBroadcast(errorIntent);
    }

    final void broadcastFileError(String errorMessage) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.mivorio.dev236164.app241598.AudioCache.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.mivorio.dev236164.app241598.extra.FILE", errorMessage);

        sendBroadcast(errorIntent);
    }

    /**
     * Unlike the one-argument form, this puts the message in ERROR_MESSAGE and the file name in
     * FILE.
     */
    final void broadcastError(String file, String errorMessage) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.mivorio.dev236164.app241598.AudioCache.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.mivorio.dev236164.app241598.extra.ERROR_MESSAGE", errorMessage);
        errorIntent.putExtra("com.mivorio.dev236164.app241598.extra.FILE", file);

        sendBroadcast(errorIntent);
    }

    /**
     * Status is sent as the enum name, so a receiver can turn it back with CacheState.valueOf.
     */
    final void broadcastStatusChange(String file, CacheState status) {
        Intent statusChangeIntent = new Intent();
        statusChangeIntent.setAction("com.mivorio.dev236164.app241598.AudioCache.broadcast.STATUS_CHANGE");
        statusChangeIntent.addCategory(Intent.CATEGORY_DEFAULT);
        statusChangeIntent.putExtra("com.mivorio.dev236164.app241598.extra.STATUS", status.name());
        statusChangeIntent.putExtra("com.mivorio.dev236164.app241598.extra.FILE", file);

        sendBroadcast(statusChangeIntent);
    }

    final void broadcastSaved(String file) {
        Intent savedIntent = new Intent();
        savedIntent.setAction("com.mivorio.dev236164.app241598.AudioCache.broadcast.SAVED");
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra("com.mivorio.dev236164.app241598.extra.FILENAME", file);

        sendBroadcast(savedIntent);
    }

    final void broadcastLoaded(String file) {
        Intent loadedIntent = new Intent();
        loadedIntent.setAction("com.mivorio.dev236164.app241598.AudioCache.broadcast.LOADED");
        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        loadedIntent.putExtra("com.mivorio.dev236164.app241598.extra.FILENAME", file);

        sendBroadcast(loadedIntent);
    }

    final void broadcastCancelled(String file) {
        Intent cancelledIntent = new Intent();
        cancelledIntent.setAction("com.mivorio.dev236164.app241598.AudioCache.broadcast.CANCELLED");
        cancelledIntent.addCategory(Intent.CATEGORY_DEFAULT);
        cancelledIntent.putExtra("com.mivorio.dev236164.app241598.extra.FILENAME", file);

        sendBroadcast(cancelledIntent);
    }

    final void broadcastDownloading(String from, String to) {
        Intent downloadingIntent = new Intent();
        downloadingIntent.setAction("com.mivorio.dev236164.app241598.AudioCache.broadcast.DOWNLOADING");
        downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
        downloadingIntent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", from);
        downloadingIntent.putExtra("com.mivorio.dev236164.app241598.extra.TO_PATH", to);

        sendBroadcast(downloadingIntent);
    }

    final void broadcastDeleted(String from, String to) {
        Intent deletedIntent = new Intent();
        deletedIntent.setAction("com.mivorio.dev236164.app241598.AudioCache.broadcast.DELETED");
        deletedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        deletedIntent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", from);
        deletedIntent.putExtra("com.mivorio.dev236164.app241598.extra.TO_PATH", to);

        sendBroadcast(deletedIntent);
    }

    /**
     * On Android 13 (TIRAMISU) and later the receiver is registered with RECEIVER_NOT_EXPORTED, so
     * it does not receive broadcasts sent by other apps; earlier versions do not have that
     * overload.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns a new ServiceBinder wrapping this service on each call.
        return new ServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind, rather than onBind, when clients bind
        // again after all have unbound.
        return true;
    }

    /**
     * Replaces a null or EMPTY_MAP map with a fresh one, attaches a CacheMapListener, then
     * registers each receiver only if it is not already set and resets its in-flight state.
     */
    @Override
    public void onCreate() {
        if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY_MAP) {
            cacheMap = new AudioCacheMap();
        }
        cacheMap.setListener(new CacheMapListener(this));

        if (downloaderReceiver == null) {
            IntentFilter downloaderIntentFilter = new IntentFilter("com.mivorio.dev236164.app241598.FileDownloader.broadcast.DOWNLOADED");
            downloaderIntentFilter.addAction("com.mivorio.dev236164.app241598.FileDownloader.broadcast.DOWNLOADING");
            downloaderIntentFilter.addAction("com.mivorio.dev236164.app241598.FileDownloader.broadcast.CANCELLED");
            downloaderIntentFilter.addAction("com.mivorio.dev236164.app241598.FileDownloader.broadcast.ERROR");
            downloaderIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new AudioCacheService.FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, downloaderIntentFilter);
            }
        }

        if (saverReceiver == null) {
            IntentFilter saverIntentFilter = new IntentFilter("com.mivorio.dev236164.app241598.AudioCacheSaver.broadcast.SAVED");
            saverIntentFilter.addAction("com.mivorio.dev236164.app241598.AudioCacheSaver.broadcast.CANCELLED");
            saverIntentFilter.addAction("com.mivorio.dev236164.app241598.AudioCacheSaver.broadcast.ERROR");
            saverIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheService.AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, saverIntentFilter);

                saving = false;
                savingFile = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter loaderIntentFilter = new IntentFilter("com.mivorio.dev236164.app241598.AudioCacheLoader.broadcast.LOADED");
            loaderIntentFilter.addAction("com.mivorio.dev236164.app241598.AudioCacheLoader.broadcast.CANCELLED");
            loaderIntentFilter.addAction("com.mivorio.dev236164.app241598.AudioCacheLoader.broadcast.ERROR");
            loaderIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheService.AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, loaderIntentFilter);

                loading = false;
                loadingFile = "";
            }
        }
    }

    /**
     * Receivers are unregistered and the flags cleared before the final save; since savingFile is
     * now empty, saveCache is not blocked, but its result broadcast will not reach this service.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;

            saving = false;
            savingFile = "";
        }

        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;

            loading = false;
            loadingFile = "";
        }

        // Writes the loaded file back to its own name; if nothing was loaded, loadedFile is empty
        // and no save starts.
        saveCache(loadedFile);

        if (cacheMap != null) {
            cacheMap.setListener(null);
        }
        // From here on the forwarding methods return their defaults and download, deleteCache,
        // saveCache and loadCache do nothing.
        cacheMap = null;
    }

    /**
     * Dispatches on the intent action. START and SET_ITEM only make sure the service is running,
     * SAVE_CACHE and LOAD_CACHE fall back to a default filename, and DOWNLOAD passes the OVERWRITE
     * extra as forceDownload.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();
        if (action.equals("com.mivorio.dev236164.app241598.AudioCache.action.START")) {
            // Nothing to do for this action.
        } else if (action.equals("com.mivorio.dev236164.app241598.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                filename = "com.mivorio.dev236164.app241598_cache.dat";
            }
            saveCache(filename);
        } else if (action.equals("com.mivorio.dev236164.app241598.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                filename = "com.mivorio.dev236164.app241598_cache.dat";
            }
            loadCache(filename);
        } else if (action.equals("com.mivorio.dev236164.app241598.AudioCache.action.SET_ITEM")) {
            // Nothing to do for this action.
        } else if (action.equals("com.mivorio.dev236164.app241598.AudioCache.action.DOWNLOAD")) {
            String linkUri =  intent.getStringExtra("com.mivorio.dev236164.app241598.extra.FROM_URI");
            boolean forceDownload =  intent.getBooleanExtra("com.mivorio.dev236164.app241598.extra.OVERWRITE", false);
            boolean autoPlay =  intent.getBooleanExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", false);

            download(linkUri, forceDownload, autoPlay);
        } else if (action.equals("com.mivorio.dev236164.app241598.AudioCache.action.DELETE")) {
            String linkUri =  intent.getStringExtra("com.mivorio.dev236164.app241598.extra.FROM_URI");
            deleteCache(linkUri);
        }

        // START_NOT_STICKY means the system will not recreate the service after it is killed
        // unless new start requests arrive.
        return Service.START_NOT_STICKY;
    }
}
