/*
 * Runs in the background to reconcile the cache service's records with Radio135428's playlist and
 * audio service. Cached marks that storage cannot back are dropped, and queued items begin
 * downloading. Non-current items in the PLAYING or STREAMING state are reset to STOPPED, and the
 * current item gets its live status. Afterwards the adapter is notified only if something changed
 * and the task was not cancelled. radio must be assigned before execute, as the constructor does
 * not set it.
 */
package com.mivorio.dev236164.app241598;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskAlt extends AsyncTask {
    Radio135428 radio;

    CacheSyncTaskAlt() {
    }

    @Override
    protected Object doInBackground(Object... params) {
        boolean changed = false;
        // A missing playlist or cache service ends the pass at once, with the result false.
        if (this.radio.playlist == null || this.radio.audioCacheService == null) {
            return Boolean.valueOf(changed);
        }
        boolean storageAvailable = FileUtils.isExternalStorageAvailable();
        boolean storageMounted = FileUtils.isExternalStorageMounted();
        if (this.radio.audioService != null) {
            // Only when the service holds this same playlist is its current item used. Otherwise
            // AudioItem.empty() is compared, so no entry matches as active.
            boolean isMainPlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
            AudioItem activeItem = isMainPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.radio.playlist.size();
            int i = 0;
            while (i < count) {
                if (isCancelled()) {
                    break;
                }
                AudioItem item = this.radio.playlist.getItem(i);
                if (item != null) {
                    String itemId = item.getId();
                    boolean isActive = AudioItem.isSame(item, activeItem);
                    if (this.radio.audioCacheService.containsItem(itemId)) {
                        CacheItem cacheItem = this.radio.audioCacheService.getItem(itemId);
                        // A cached flag survives only if external storage is available and
                        // radio.isCached agrees. Otherwise it is reset to false.
                        if (cacheItem.isCached() && !(storageAvailable && this.radio.isCached(itemId))) {
                            this.radio.audioCacheService.setCached(itemId, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getState();
                        // A queued item is downloaded only on mounted storage, when it is
                        // cacheable and its track type is not local. Stale PLAYING or STREAMING
                        // states on other items are set to STOPPED.
                        if (storageMounted && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getTrackType().isLocal()) {
                                this.radio.audioCacheService.download(item.getId(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isMainPlaylist || !isActive)) {
                            this.radio.audioCacheService.setStatus(itemId, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The active item's status is set even without a cache record. If the active
                    // item is neither playing nor paused, its status is left unchanged.
                    if (isMainPlaylist && isActive) {
                        if (this.radio.audioService.isPlaying()) {
                            if (this.radio.audioService.isStreaming()) {
                                this.radio.audioCacheService.setStatus(itemId, CacheState.STREAMING);
                                changed = true;
                            } else {
                                this.radio.audioCacheService.setStatus(itemId, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (this.radio.audioService.isPaused()) {
                            this.radio.audioCacheService.setStatus(itemId, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
                i++;
            }
        } else {
            // Without an audio service nothing is active, so this loop only clears stale cached
            // flags.
            int size = this.radio.playlist.size();
            for (int i = 0; i < size; i++) {
                if (isCancelled()) {
                    break;
                }
                AudioItem audioItem = this.radio.playlist.getItem(i);
                if (audioItem != null) {
                    String itemId = audioItem.getId();
                    if (this.radio.audioCacheService.containsItem(itemId) && this.radio.audioCacheService.getItem(itemId).isCached()
                            && !(storageAvailable && this.radio.isCached(itemId))) {
                        this.radio.audioCacheService.setCached(itemId, false);
                        changed = true;
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCancelled() {
    }
}
