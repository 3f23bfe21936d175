/*
 * Reconciles the audio cache service's entries for the Radio135437 playlist on a background thread
 * and reports whether any were changed. If an audio service is bound, stale cached flags are
 * cleared and incomplete queued entries are reset with setCachedState. Rows that are no longer
 * current lose PLAYING or STREAMING in favour of STOPPED, and the current row is marked STREAMING,
 * PLAYING or PAUSED from the service's state. If no audio service is bound, only cached flags are
 * reconciled. A true result makes onPostExecute notify the list adapter.
 */
package com.mivorio.dev236164.app241598;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask4 extends AsyncTask {

   /**
    * Assigned by the creator before execute; both doInBackground and onPostExecute dereference it
    * without a null check.
    */
   Radio135437 radio;

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      boolean changed = false;

      // Bring each cache entry's state in line with the playlist and the current playback.
      if (this.radio.playlist != null && this.radio.audioCacheService != null) {
         boolean storageAvailable = FileUtils.isExternalStorageAvailable();
         boolean storageMounted = FileUtils.isExternalStorageMounted();
         if (this.radio.audioService != null) {
            // A mismatch makes samePlaylist false, so no row is stamped below and every playing or
            // streaming entry is stopped.
            boolean samePlaylist = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
            AudioItem currentItem;
            if (samePlaylist) {
               currentItem = this.radio.audioService.getCurrentItem();
            } else {
               currentItem = AudioItem.empty();
            }

            int count = this.radio.playlist.size();
            int index = 0;

            // The loop checks isCancelled before each row, so a cancel ends it early, and earlier
            // rows keep their new state.
            while(index < count && !this.isCancelled()) {
               AudioItem item = this.radio.playlist.get(index);
               if (item != null) {
                  String url = item.getUrl();
                  boolean isCurrent = item.isSameAs(currentItem);
                  if (this.radio.audioCacheService.containsItem(url)) {
                     CacheItem cacheItem = this.radio.audioCacheService.getItem(url);
                     // The flag is dropped when storage is unavailable or the URL is not in use;
                     // both false conditions keep it.
                     if (cacheItem.isCached() && (!storageAvailable || !Radio135437.isItemInUse(this.radio, url))) {
                        this.radio.audioCacheService.setCached(url, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getState();
                     // Resets made in this branch leave changed untouched, so they alone never
                     // refresh the list.
                     if (storageMounted && state == CacheState.QUEUED) {
                        if (item.isCacheable() && !item.getCacheInfo().isComplete()) {
                           this.radio.audioCacheService.setCachedState(item.getUrl(), false, false);
                        }
                     } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                        this.radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // A current row that is neither playing nor paused is left in its existing
                  // state.
                  if (samePlaylist && isCurrent) {
                     if (this.radio.audioService.isPlaying()) {
                        if (this.radio.audioService.isStreaming()) {
                           this.radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if (this.radio.audioService.isPaused()) {
                        this.radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }

               index += 1;
            }
         } else {
            // Without an audio service there is no current item, so only the cached flags are
            // checked.
            int count = this.radio.playlist.size();
            int index = 0;

            while(index < count && !this.isCancelled()) {
               AudioItem item = this.radio.playlist.get(index);
               if (item != null) {
                  String url = item.getUrl();
                  if (this.radio.audioCacheService.containsItem(url)) {
                     CacheItem cacheItem = this.radio.audioCacheService.getItem(url);
                     if (cacheItem.isCached() && (!storageAvailable || !Radio135437.isItemInUse(this.radio, url))) {
                        this.radio.audioCacheService.setCached(url, false);
                        changed = true;
                     }
                  }
               }

               ++index;
            }
         }
      }

      // Boxed for transfer to onPostExecute through the untyped AsyncTask.
      Boolean result = new Boolean(changed);

      return result;
   }

   @Override
   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean)result;
      boolean cancelled = this.isCancelled();
      // Nothing is refreshed when the task was cancelled, whatever changed is.
      if (!cancelled && changed.booleanValue()) {
         BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
         if (adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }
   }
}
