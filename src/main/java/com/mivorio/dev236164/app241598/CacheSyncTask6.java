/*
 * Background task that brings the cache service's per-item records in line with the activity's
 * playlist and the current playback. Back on the UI thread, it refreshes the list adapter only if
 * anything changed. A cached flag is cleared when external storage is unavailable or
 * isCacheProtected rejects the item. With a playback service present, stale PLAYING or STREAMING
 * marks become STOPPED, and the current item gets STREAMING, PLAYING or PAUSED. The activity field
 * must be assigned before the task runs.
 */
package com.mivorio.dev236164.app241598;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask6 extends AsyncTask {

    @Override
    protected final Object doInBackground(final Object params[]) {
        boolean changed = false;
        // With no playlist or no cache service, the task reports false and the list is not
        // refreshed.
        if(activity.playlist == null || activity.audioCacheService == null) {
            changed = false;
        } else {
            final boolean storageAvailable = FileUtils.isExternalStorageAvailable();
            final boolean storageMounted = FileUtils.isExternalStorageMounted();
            if(activity.audioService != null) {
                final boolean playingThisPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                final AudioItem currentItem = playingThisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                // isCancelled is checked before each item, so a cancel stops the scan between
                // items rather than only at the end.
                for(int i = 0, count = activity.playlist.getCount(); i < count && !isCancelled(); i++) {
                    final AudioItem item = activity.playlist.getItem(i);
                    if(item != null) {
                        final String id = item.getId();
                        final boolean isCurrent = item.isSameAs(currentItem);
                        if(activity.audioCacheService.contains(id)) {
                            final CacheItem cacheItem = activity.audioCacheService.getItem(id);
                            // For example, with storage unavailable every cached item loses its
                            // flag whatever its protection. With storage available, only items
                            // that isCacheProtected rejects lose it.
                            if(cacheItem.isCached() && (!storageAvailable || !Radio135442.isCacheProtected(activity, id))) {
                                activity.audioCacheService.setCached(id, false);
                                changed = true;
                            }
                            final CacheState cacheState = cacheItem.getState();
                            // A queued item whose download is incomplete goes to the
                            // three-argument setCached. This path leaves changed untouched, so on
                            // its own it never triggers a list refresh.
                            if(storageMounted && cacheState == CacheState.QUEUED) {
                                if(item.isDownloadable() && !item.getDownload().isComplete()) {
                                    activity.audioCacheService.setCached(item.getId(), false, false);
                                }
                            } else if((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!playingThisPlaylist || !isCurrent)) {
                                activity.audioCacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's status comes only from here. changed becomes true on
                        // every pass while it plays or is paused, even if the status is unchanged,
                        // and when it is neither, nothing is written.
                        if(playingThisPlaylist && isCurrent) {
                            if(activity.audioService.isPlaying()) {
                                if(activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.audioCacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if(activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }

            } else {
                // Without a playback service only the cached-flag check runs, and status marks are
                // left as they are.
                for(int i = 0, count = activity.playlist.getCount(); i < count && !isCancelled(); i++) {
                    final AudioItem item = activity.playlist.getItem(i);
                    if(item != null) {
                        final String id = item.getId();
                        if(activity.audioCacheService.contains(id) && activity.audioCacheService.getItem(id).isCached() && (!storageAvailable || !Radio135442.isCacheProtected(activity, id))) {
                            activity.audioCacheService.setCached(id, false);
                            changed = true;
                        }
                    }
                }

            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(final Object result) {
        final Boolean changed = (Boolean)result;
        if(!isCancelled() && changed.booleanValue()) {
            final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    Radio135442 activity;
}
