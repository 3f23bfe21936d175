/*
 * Walks the playlist on a background thread and brings each item's entry in the audio cache
 * service in line with current storage and playback conditions, then tells the list to redraw if
 * any entry changed. A cached flag is cleared when external storage is unavailable or the item is
 * not active. When the audio service is bound, queued downloadable items are enqueued again, stale
 * PLAYING or STREAMING states are reset to STOPPED, and the current item takes the service's live
 * state. The radio field must be assigned before execution, since doInBackground reads it right
 * away.
 */
package com.mivorio.dev236164.app241598;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask {
    Radio135443 radio;

    CacheRefreshTask3() {
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        int i = 0;
        // Goes true once any cache entry is modified, and decides in onPostExecute whether the
        // list is refreshed.
        boolean changed = false;
        AudioItem currentItem;
        boolean hasActiveItem;

        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            // Both storage checks are read once before the loop, so a change during the walk is
            // not seen.
            boolean hasExternalStorage = FileUtils.isExternalStorageAvailable();
            boolean hasCacheDir = FileUtils.isExternalStorageMounted();

            if (this.radio.audioService != null) {
                // True only when the service's playlist is the same one the activity shows.
                // Otherwise AudioItem.empty() is used as the target the items are compared
                // against.
                hasActiveItem = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
                currentItem = hasActiveItem ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.radio.playlist.getCount();

                // isCancelled is checked for each item, so cancelling stops the walk early.
                // Changes already made stay in place.
                while (i < count && !isCancelled()) {
                    AudioItem itemAt = this.radio.playlist.getItem(i);
                    if (itemAt != null) {
                        String cacheKey = itemAt.getCacheKey();
                        boolean matchesCurrent = itemAt.matches(currentItem);
                        if (this.radio.audioCacheService.contains(cacheKey)) {
                            CacheItem cacheItem = this.radio.audioCacheService.get(cacheKey);
                            if (cacheItem.isCached() && (!hasExternalStorage || !Radio135443.isItemActive(this.radio, cacheKey))) {
                                this.radio.audioCacheService.setCached(cacheKey, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // A queued entry is enqueued again only when the cache directory is
                            // available, the item can be downloaded and its source is not cached
                            // yet.
                            if (hasCacheDir && cacheState == CacheState.QUEUED) {
                                if (itemAt.isDownloadable()) {
                                    if (!itemAt.getSource().isCached()) {
                                        this.radio.audioCacheService.enqueue(itemAt.getCacheKey(), false, false);
                                    }
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!hasActiveItem || !matchesCurrent)) {
                                this.radio.audioCacheService.setState(cacheKey, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Example: the service is playing a stream and the item matches, so the
                        // entry becomes STREAMING. If the service is neither playing nor paused,
                        // the state is left as it was.
                        if (hasActiveItem && matchesCurrent) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setState(cacheKey, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.radio.audioCacheService.setState(cacheKey, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setState(cacheKey, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                // Without a bound audio service only the cached flags are brought in line.
                // Playback states are left untouched.
                int count = this.radio.playlist.getCount();

                while (i < count && !isCancelled()) {
                    AudioItem itemAt2 = this.radio.playlist.getItem(i);

                    if (itemAt2 != null) {
                        String cacheKey2 = itemAt2.getCacheKey();
                        if (this.radio.audioCacheService.contains(cacheKey2)) {
                            CacheItem cacheItem2 = this.radio.audioCacheService.get(cacheKey2);

                            if (cacheItem2.isCached() && (!hasExternalStorage || !Radio135443.isItemActive(this.radio, cacheKey2))) {
                                this.radio.audioCacheService.setCached(cacheKey2, false);
                                changed = true;
                            }
                        }
                    }

                    i++;
                }
            }
        } else {
            if (this.radio.playlist != null) {
                AudioCacheService service = this.radio.audioCacheService;
            }

            // Without a playlist or a cache service nothing is changed, so no refresh is
            // requested.
            changed = false;
        }

        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {

    }

    @Override
    protected final void onPostExecute(Object o) {
        Boolean refreshNeeded = (Boolean)o;

        // The list redraws only for a run that was not cancelled and changed something. A missing
        // adapter is skipped.
        if (!isCancelled() && refreshNeeded.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter)this.radio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
