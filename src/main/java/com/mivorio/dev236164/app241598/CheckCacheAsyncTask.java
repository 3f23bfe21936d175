/*
 * Background task that brings the cache entries of Radio135429's playlist in line with storage and
 * the player, then redraws the list if anything changed. doInBackground clears the cached flag
 * where the stored file is not confirmed. It starts downloads of queued remote items when storage
 * is mounted and resets stale PLAYING or STREAMING states. With the audio service bound, it also
 * copies the player's state onto the current item. radio must be assigned before the task
 * executes.
 */
package com.mivorio.dev236164.app241598;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CheckCacheAsyncTask extends AsyncTask<Void, Void, Boolean> {

	Radio135429 radio;

	// Brings the cache states of the playlist items in line with the stored files and the player
	@Override
	protected final Boolean doInBackground(final Void... params) {
		boolean update = false;

		// Without a playlist or a cache service, the task reports no change.
		if ((radio.playlist != null) && (radio.audioCacheService != null)) {
			final boolean cacheAvailable = NetworkUtil.isExternalStorageAvailable();
			final boolean cacheMounted = NetworkUtil.isExternalStorageMounted();

			if (radio.audioService != null) {
				// The player's current item is used only when it plays this same playlist;
				// otherwise an empty item is compared.
				final boolean isPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
				final AudioItem current = isPlaylist ? radio.audioService.getCurrentItem() : AudioItem.createEmpty();
				final int count = radio.playlist.size();

				for (int i = 0; i < count; i++) {
					// Checked on every pass so that cancel ends the loop early; onPostExecute then
					// ignores the result.
					if (isCancelled()) {
						break;
					}

					final AudioItem item = radio.playlist.getItem(i);

					if (item != null) {
						final String baseUrl = item.getUrl();
						final boolean isCurrent = item.isSameAs(current);

						if (radio.audioCacheService.containsItem(baseUrl)) {
							final CacheItem cacheItem = radio.audioCacheService.getItem(baseUrl);

							// An entry stays cached only if storage is available and access$3200
							// confirms its URL; e.g. a cached entry becomes uncached when storage
							// is unavailable.
							if (cacheItem.isCached() && !(cacheAvailable && Radio135429.access$3200(radio, baseUrl))) {
								radio.audioCacheService.setCached(baseUrl, false);
								update = true;
							}

							final CacheState cacheState = cacheItem.getState();

							if (cacheMounted && (cacheState == CacheState.QUEUED)) {
								// Local and non-downloadable items stay queued.
								if (item.isDownloadable() && !item.getSource().isLocal()) {
									radio.audioCacheService.startDownload(item.getUrl(), false, false);
								}
							} else if ((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) {
								// A playing or streaming state on an item that is not the player's
								// current one is stale and is reset to STOPPED.
								if (!isPlaylist || !isCurrent) {
									radio.audioCacheService.setStatus(baseUrl, CacheState.STOPPED);
									update = true;
								}
							}
						}

						// Stopped playback leaves the current item's state unchanged; playing or
						// paused marks update even when the state is already the same.
						if (isPlaylist && isCurrent) {
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.audioCacheService.setStatus(baseUrl, CacheState.STREAMING);
									update = true;
								} else {
									radio.audioCacheService.setStatus(baseUrl, CacheState.PLAYING);
									update = true;
								}
							} else if (radio.audioService.isPaused()) {
								radio.audioCacheService.setStatus(baseUrl, CacheState.PAUSED);
								update = true;
							}
						}
					}
				}
			} else {
				// Without the player, only the cached flags are checked.
				final int count = radio.playlist.size();

				for (int i = 0; i < count; i++) {
					if (isCancelled()) {
						break;
					}

					final AudioItem item = radio.playlist.getItem(i);

					if (item != null) {
						final String baseUrl = item.getUrl();

						if (radio.audioCacheService.containsItem(baseUrl)) {
							final CacheItem cacheItem = radio.audioCacheService.getItem(baseUrl);

							if (cacheItem.isCached() && !(cacheAvailable && Radio135429.access$3200(radio, baseUrl))) {
								radio.audioCacheService.setCached(baseUrl, false);
								update = true;
							}
						}
					}
				}
			}
		}

		return Boolean.valueOf(update);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(final Boolean result) {
		// The result is true only when some entry changed, so an unchanged pass skips
		// notifyDataSetChanged.
		if (!isCancelled() && result.booleanValue()) {
			final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
