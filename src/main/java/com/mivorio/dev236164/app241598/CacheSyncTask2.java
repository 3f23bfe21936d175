/*
 * Walks the activity's playlist in the background and corrects each item's entry in the cache
 * service. It then asks the list adapter to redraw if anything changed. The constructor leaves the
 * activity field null, so it must be assigned before the task runs. doInBackground returns a
 * Boolean change flag that onPostExecute reads, and a cancel both stops the walk between items and
 * suppresses the redraw.
 */
package com.mivorio.dev236164.app241598;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask
{

    /**
     * Read on the background thread in doInBackground and again on the UI thread in onPostExecute.
     */
    Radio135432 activity;

    CacheSyncTask2()
    {
    }

    // Brings the cache states of the playlist's items in line with the files and the player
    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean changed;
        // Without a playlist or a cache service there is nothing to reconcile, so the task reports
        // no change.
        if(activity.playlist != null && activity.cacheService != null)
        {
            boolean storageAvailable = FileUtils.isExternalStorageAvailable();
            boolean storageMounted = FileUtils.isExternalStorageMounted();
            if(activity.audioService != null)
            {
                // The service's current item counts only when the service plays this same
                // playlist; otherwise an empty item is compared instead.
                boolean samePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.getCount();
                changed = false;
                // isCancelled is checked before each item, so a cancel ends the walk early while
                // keeping any change already recorded.
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioItem = activity.playlist.getItem(i);
                    if(audioItem == null)
                        continue;
                    String url = audioItem.getUrl();
                    boolean isCurrent = audioItem.isSameAs(currentItem);
                    if(activity.cacheService.containsItem(url))
                    {
                        CacheItem cacheItem = activity.cacheService.getItem(url);
                        // A cached flag is cleared unless storage is available and isNewTrack is
                        // true for the URL; with storage unavailable, every cached entry is
                        // cleared.
                        if(cacheItem.isCached() && !(storageAvailable && Radio135432.isNewTrack(activity, url)))
                        {
                            activity.cacheService.setCached(url, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getState();
                        // Queued entries start caching only on mounted storage, and only for
                        // cacheable items whose source is not local.
                        if(storageMounted && state == CacheState.QUEUED)
                        {
                            if(audioItem.isCacheable() && !audioItem.getSource().isLocal())
                                activity.cacheService.startCaching(audioItem.getUrl(), false, false);
                        } else
                        if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                        {
                            // A PLAYING or STREAMING state on an entry that is not the player's
                            // current item is reset to STOPPED.
                            activity.cacheService.setStatus(url, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // This runs whether or not the cache service held the URL. It sets STREAMING
                    // or PLAYING while the player plays and PAUSED while it is paused; any other
                    // player state leaves the entry as it is.
                    if(samePlaylist && isCurrent)
                    {
                        if(activity.audioService.isPlaying())
                        {
                            if(activity.audioService.isStreaming())
                            {
                                activity.cacheService.setStatus(url, CacheState.STREAMING);
                                changed = true;
                            } else
                            {
                                activity.cacheService.setStatus(url, CacheState.PLAYING);
                                changed = true;
                            }
                        } else
                        if(activity.audioService.isPaused())
                        {
                            activity.cacheService.setStatus(url, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }

            } else
            {
                // Without a playback service, only cached flags are checked, using the same rule
                // as above; play states are not touched.
                int count = activity.playlist.getCount();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioItem = activity.playlist.getItem(i);
                    if(audioItem != null)
                    {
                        String url = audioItem.getUrl();
                        if(activity.cacheService.containsItem(url) && activity.cacheService.getItem(url).isCached() && !(storageAvailable && Radio135432.isNewTrack(activity, url)))
                        {
                            activity.cacheService.setCached(url, false);
                            changed = true;
                        }
                    }
                }

            }
        } else
        {
            if(activity.playlist != null)
            {
                AudioCacheService service = activity.cacheService;
            }
            changed = false;
        }
        // The flag is boxed so that onPostExecute can read it through the raw AsyncTask signature.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        obj = (Boolean)obj;
        // There is no redraw after a cancel or when nothing changed; notifyDataSetChanged makes
        // the list rebind its rows.
        if(!isCancelled() && ((Boolean) (obj)).booleanValue())
        {
            obj = (BaseAdapter)activity.getListAdapter();
            if(obj != null)
                ((BaseAdapter) (obj)).notifyDataSetChanged();
        }
    }
}
