/*
 * Runs off the UI thread to bring the cache service's per-item records in line with the playlist
 * and the player. It only looks at playlist items the cache service already knows. For those, it
 * clears the cached mark when the file can no longer be confirmed, requeues downloads of queued
 * remote items and stops entries left marked as playing. For the player's current item it writes
 * playing, streaming or paused. The Boolean result says whether any record changed, and
 * onPostExecute then refreshes the list adapter on the UI thread.
 */
package com.mivorio.dev236164.app241598;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask5 extends AsyncTask {
    /**
     * Must be assigned before execute(): no constructor sets it, and doInBackground reads it
     * straight away.
     */
    Radio135440 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean result = false;
        // Both the playlist and the cache service are needed; with either one null, no records are
        // touched and false is returned.
        if (radio.playlist != null && radio.audioCacheService != null) {
            boolean extAvailable = FileUtils.isExternalStorageAvailable();
            boolean extMounted = FileUtils.isExternalStorageMounted();
            if (radio.audioService != null) {
                boolean matches = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                AudioItem currentTrack = matches ? radio.audioService.getCurrentItem() : AudioItem.createEmpty();

                int count = radio.playlist.getCount();

                // isCancelled() is tested before each item, so cancel() stops the walk between
                // items; the changes made up to that point stay.
                for (int idx = 0; idx < count && !isCancelled(); ++idx) {
                    AudioItem item = radio.playlist.getItem(idx);
                    if (item != null) {
                        String unique = item.getUniqueId();
                        boolean isCurrent = item.isSameAs(currentTrack);

                        if (radio.audioCacheService.containsItem(unique)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(unique);
                            if (cacheItem.isCached()) {
                                // The cached mark survives only if external storage is available
                                // and access$3200 returns true for this id. For example, with
                                // storage unavailable every cached entry is reset to not cached
                                // and result becomes true.
                                boolean exists = extAvailable && Radio135440.access$3200(radio, unique);
                                if (!exists) {
                                    radio.audioCacheService.setCached(unique, false);
                                    result = true;
                                }
                            }

                            CacheState state = cacheItem.getState();

                            // Queued entries are requeued only when storage is mounted, the item
                            // is cacheable and its source is not local; both extra arguments are
                            // passed as false.
                            if (extMounted && state == CacheState.QUEUED) {
                                if (item.isCacheable()) {
                                    boolean reloaded = !item.getSource().isLocal();
                                    if (reloaded) {
                                        radio.audioCacheService.queueDownload(item.getUniqueId(), false, false);
                                    }
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // An entry marked playing or streaming is reset to STOPPED unless
                                // it is the player's current item in the same playlist, which
                                // clears active marks left by earlier tracks.
                                if (!matches || !isCurrent) {
                                    radio.audioCacheService.setStatus(unique, CacheState.STOPPED);
                                    result = true;
                                }
                            }
                        }

                        // The current item's status comes from the player even if the cache
                        // service had no record for it. A player that is neither playing nor
                        // paused leaves the status untouched.
                        if (matches && isCurrent) {
                            if (radio.audioService.isPlaying()) {
                                CacheState targetState;
                                if (radio.audioService.isStreaming()) {
                                    targetState = CacheState.STREAMING;
                                } else {
                                    targetState = CacheState.PLAYING;
                                }

                                radio.audioCacheService.setStatus(unique, targetState);
                                result = true;
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(unique, CacheState.PAUSED);
                                result = true;
                            }
                        }
                    }
                }
            } else {
                // Without a bound player only the cached-file check runs; playback states are left
                // as they are.
                int count = radio.playlist.getCount();

                for (int idx = 0; idx < count && !isCancelled(); ++idx) {
                    AudioItem item = radio.playlist.getItem(idx);
                    if (item != null) {
                        String unique = item.getUniqueId();
                        if (radio.audioCacheService.containsItem(unique)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(unique);
                            if (cacheItem.isCached()) {
                                boolean exists = extAvailable && Radio135440.access$3200(radio, unique);
                                if (!exists) {
                                    radio.audioCacheService.setCached(unique, false);
                                    result = true;
                                }
                            }
                        }
                    }
                }
            }
        } else if (radio.playlist != null) {
            AudioCacheService cacheService = radio.audioCacheService;
        }

        // true means at least one cache record was changed during this run.
        return new Boolean(result);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean value = (Boolean) result;
        // A cancelled task or an unchanged cache skips the redraw. Otherwise notifyDataSetChanged
        // makes the list rows show the new cache states.
        if (!isCancelled() && value) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
