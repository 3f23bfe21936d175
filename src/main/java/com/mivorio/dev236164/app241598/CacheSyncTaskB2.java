/*
 * Runs in the background to bring a Radio135434's cache records in line with storage and playback,
 * then redraws the list when a record changed. Each non-null playlist item loses its cached mark
 * if storage or access$3200 no longer backs it. When an audio service exists, stale PLAYING or
 * STREAMING entries become STOPPED and the service's current item gets the live state.
 * onPostExecute acts on the returned Boolean.
 */
package com.mivorio.dev236164.app241598;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskB2 extends AsyncTask {
    Radio135434 radio;
    protected final void onCancelled() {}
    protected final Object doInBackground(Object[] params) {
        // A missing playlist or cache service yields false at once, so the adapter is not
        // notified.
        if(this.radio.playlist == null || this.radio.cacheService == null) return new Boolean(false);
        boolean extAvail = FileUtils.isExternalStorageAvailable();
        boolean extMounted = FileUtils.isExternalStorageMounted();
        boolean changed = false;
        if(this.radio.audioService != null) {
            Playlist currentPlaylist = this.radio.audioService.getPlaylist();
            boolean samePlaylist = this.radio.playlist.isSamePlaylist(currentPlaylist);
            // If the service holds another playlist, currentItem is AudioItem.empty();
            // samePlaylist is false then, so the live-state branch never runs.
            AudioItem currentItem = samePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
            int itemCount = this.radio.playlist.size();
            for(int i = 0; i < itemCount && !isCancelled(); ++i) {
                AudioItem item = this.radio.playlist.getItem(i);
                if(item == null) continue;
                String id = item.getId();
                boolean isCurrentItem = item.isSameItem(currentItem);
                if(this.radio.cacheService.contains(id)) {
                    CacheItem cacheItem = this.radio.cacheService.getItem(id);
                    // Example: with extAvail false a cached item is unmarked directly; access$3200
                    // is consulted only when storage is available.
                    if(cacheItem.isCached() && (!extAvail || !Radio135434.access$3200(this.radio, id))) {
                        this.radio.cacheService.setCached(id, false);
                        changed = true;
                    }
                    CacheState status = cacheItem.getState();
                    // A QUEUED cacheable item with no file on disk, while storage is mounted, has
                    // its flags cleared; changed stays as it was.
                    if(extMounted && status == CacheState.QUEUED) {
                        if(item.isCacheable() && !item.getLocation().exists())
                            this.radio.cacheService.setCacheFlags(item.getId(), false, false);
                    } else if(status == CacheState.PLAYING || status == CacheState.STREAMING) {
                        // Any PLAYING or STREAMING entry other than the service's current item on
                        // this same playlist falls back to STOPPED.
                        if(!samePlaylist || !isCurrentItem) {
                            this.radio.cacheService.setState(id, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }
                // Applies even when the id has no cache record; if the service is neither playing
                // nor paused no state is written.
                if(samePlaylist && isCurrentItem) {
                    if(this.radio.audioService.isPlaying()) {
                        if(this.radio.audioService.isStreaming()) {
                            this.radio.cacheService.setState(id, CacheState.STREAMING);
                            changed = true;
                        } else {
                            this.radio.cacheService.setState(id, CacheState.PLAYING);
                            changed = true;
                        }
                    } else if(this.radio.audioService.isPaused()) {
                        this.radio.cacheService.setState(id, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // With no audio service bound, only cached marks are rechecked and states are not
            // touched.
            int itemCount = this.radio.playlist.size();
            for(int i = 0; i < itemCount && !isCancelled(); ++i) {
                AudioItem item = this.radio.playlist.getItem(i);
                if(item == null) continue;
                String id = item.getId();
                if(this.radio.cacheService.contains(id)) {
                    CacheItem cacheItem = this.radio.cacheService.getItem(id);
                    if(cacheItem.isCached() && (!extAvail || !Radio135434.access$3200(this.radio, id))) {
                        this.radio.cacheService.setCached(id, false);
                        changed = true;
                    }
                }
            }
        }
        return new Boolean(changed);
    }
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // The adapter is notified only for a finished, uncancelled run that reported a change.
        if(!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if(adapter != null) adapter.notifyDataSetChanged();
        }
    }
}
