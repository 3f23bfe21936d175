/*
 * Runs in the background to bring each item of a Radio135439 playlist into line with the
 * AudioCacheService. Stale cached flags are cleared. If the AudioService is available, the play
 * status of the service's current item is set and leftover play statuses elsewhere are stopped.
 * The boolean result tells onPostExecute whether to notify the list adapter, which it skips after
 * cancellation. radio must be assigned before execute, since no constructor sets it.
 */
package com.mivorio.dev236164.app241598;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskAlt extends AsyncTask {
  Radio135439 radio;

  @Override
  protected final Object doInBackground(Object[] params) {
    AudioItem item;
    boolean didChange, storageAvailable, storageMounted, sameList;
    String url;
    // A missing playlist or cache service yields false with no work.
    if (radio.playlist == null || radio.audioCacheService == null) {
      if (radio.playlist != null) {
        AudioCacheService cacheService = radio.audioCacheService;
      }
      didChange = false;
    } else {
      // Storage availability and mount state are read once and reused for every item.
      storageAvailable = NetworkUtil.isExternalStorageAvailable();
      storageMounted = NetworkUtil.isExternalStorageMounted();
      if (radio.audioService != null) {
        sameList = radio.playlist.isSameAs(radio.audioService.getPlaylist());
        // Only when the service plays this exact playlist is its current item compared; otherwise
        // AudioItem.empty() stands in.
        AudioItem currentItem = sameList ? radio.audioService.getCurrentItem() : AudioItem.empty();
        int n = radio.playlist.getItemCount();

        didChange = false;
        // The loop checks isCancelled per item, so cancellation ends it early.
        for (int i = 0; i < n && !isCancelled(); ++i) {
          item = radio.playlist.getItem(i);
          if (item != null) {
            url = item.getUrl();
            boolean isCurrentItem = item.isSameAs(currentItem);
            if (radio.audioCacheService.containsItem(url)) {
              CacheItem cacheItem = radio.audioCacheService.getItem(url);
              // Cached stays set only while storage is available and isNewMetadata accepts the
              // URL; either failing clears it.
              if (cacheItem.isCached() && (!storageAvailable || !radio.isNewMetadata(url))) {
                radio.audioCacheService.setCached(url, false);
                didChange = true;
              }

              CacheState state = cacheItem.getState();
              // With storage mounted, QUEUED cacheable remote items are queued again; this does
              // not count as a change.
              if (storageMounted && state == CacheState.QUEUED) {
                if (item.isCacheable() && !item.getSource().isLocal()) {
                  radio.audioCacheService.setCachedQueued(item.getUrl(), false, false);
                }
              } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                // Stale PLAYING or STREAMING on a non-current item becomes STOPPED.
                if (!sameList || !isCurrentItem) {
                  radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                  didChange = true;
                }
              }
            }

            // The current item's status mirrors the service: STREAMING, PLAYING or PAUSED, else
            // untouched.
            if (sameList && isCurrentItem) {
              if (radio.audioService.isPlaying()) {
                if (radio.audioService.isStreaming()) {
                  radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                  didChange = true;
                } else {
                  radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                  didChange = true;
                }
              } else if (radio.audioService.isPaused()) {
                radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                didChange = true;
              }
            }
          }
        }
      } else {
        // Without an AudioService only the cached flags are reconciled.
        int n = radio.playlist.getItemCount();
        didChange = false;
        for (int i = 0; i < n && !isCancelled(); ++i) {
          AudioItem currentItem = radio.playlist.getItem(i);
          if (currentItem != null) {
            url = currentItem.getUrl();
            if (radio.audioCacheService.containsItem(url)) {
              CacheItem cacheItem = radio.audioCacheService.getItem(url);
              if (cacheItem.isCached() && (!storageAvailable || !radio.isNewMetadata(url))) {
                radio.audioCacheService.setCached(url, false);
                didChange = true;
              }
            }
          }
        }
      }
    }

    return didChange;
  }

  @Override
  protected final void onCancelled() {
  }

  @Override
  protected final void onPostExecute(Object result) {
    Boolean didChange = (Boolean) result;
    // The Boolean is never null here, as doInBackground always returns one.
    if (!isCancelled() && didChange) {
      BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
