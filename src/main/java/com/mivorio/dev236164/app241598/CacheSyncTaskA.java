/*
 * Reconciles each playlist item's cache entry with storage and playback state off the UI thread,
 * then refreshes the list if anything changed. doInBackground reads the radio's playlist,
 * audioCacheService and audioService, so radio must be set before execute. With a service present,
 * it uncaches entries when storage is unavailable or access$3200 returns false. It sets PLAYING or
 * STREAMING entries that are not the current item to STOPPED, starts downloads for queued
 * downloadable items on writable storage, and makes the current item's state follow the service.
 * Without a service, only the cached flag is checked.
 */
package com.mivorio.dev236164.app241598;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

// Brings the cache states of the playlist items in line with the player and
// the external storage; returns whether anything changed.
final class CacheSyncTaskA extends AsyncTask {
	Radio135425 radio;

	protected final void onCancelled() {
	}

	protected final Object doInBackground(Object[] params) {
		boolean isDirty = false;

		// If either one is missing there is nothing to sync, so the result is false and the
		// adapter is not touched.
		if (radio.playlist == null || radio.audioCacheService == null) {
			isDirty = false;
		} else {
			boolean _sdAvailable = FileUtils.isExternalStorageAvailable();
			boolean _sdCanWrite = FileUtils.isExternalStorageMounted();

			if (radio.audioService != null) {
				// When the service holds a different playlist, _serviceItem is the empty item and
				// isServiceItem is false, so the active-item branch below never runs.
				boolean isServiceItem = radio.playlist.isSamePlaylist(radio.audioService
						.getPlaylist());
				AudioItem _serviceItem = isServiceItem ? radio.audioService
						.getCurrentItem() : AudioItem
						.empty();
				int _totalItems = radio.playlist.size();

				for (int i = 0; i < _totalItems && !isCancelled(); i++) {
					AudioItem _i = radio.playlist.getItem(i);
					if (_i != null) {
						String _id = _i.getId();
						boolean _isActiveItem = _i.isSameItem(_serviceItem);
						if (radio.audioCacheService.contains(_id)) {
							CacheItem _e = radio.audioCacheService.get(_id);
							if (_e.isCached()
									&& (!_sdAvailable || !Radio135425.access$3200(radio, _id))) {
								radio.audioCacheService.setCached(_id, false);
								isDirty = true;
							}
							CacheState _state = _e.getState();
							// Only a QUEUED entry on writable storage takes the download branch.
							// Every other case can only demote a PLAYING or STREAMING entry that
							// is not the service's current item.
							if (!_sdCanWrite || _state != CacheState.QUEUED) {
								if (_state == CacheState.PLAYING
										|| _state == CacheState.STREAMING) {
									if (!isServiceItem || !_isActiveItem) {
										radio.audioCacheService
												.setState(_id, CacheState.STOPPED);
										isDirty = true;
									}
								}
							} else {
								if (_i.isDownloadable()) {
									if (!_i.getCachePrefs().isComplete()) {
										radio.audioCacheService
												.download(_i.getId(), false, false);
									}
								}
							}
						}
						// This runs even when the cache has no entry for the id. Playing sets
						// STREAMING or PLAYING, paused sets PAUSED, and any other service state
						// leaves the entry unchanged.
						if (isServiceItem && _isActiveItem) {
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.audioCacheService.setState(_id,
											CacheState.STREAMING);
									isDirty = true;
								} else {
									radio.audioCacheService.setState(_id,
											CacheState.PLAYING);
									isDirty = true;
								}
							} else if (radio.audioService.isPaused()) {
								radio.audioCacheService.setState(_id, CacheState.PAUSED);
								isDirty = true;
							}
						}
					}
				}
			} else {
				int _totalItems = radio.playlist.size();
				for (int i = 0; i < _totalItems && !isCancelled(); i++) {
					AudioItem _i = radio.playlist.getItem(i);
					if (_i != null) {
						String _id = _i.getId();
						if (radio.audioCacheService.contains(_id)) {
							CacheItem _e = radio.audioCacheService.get(_id);
							if (_e.isCached()
									&& (!_sdAvailable || !Radio135425.access$3200(radio, _id))) {
								radio.audioCacheService.setCached(_id, false);
								isDirty = true;
							}
						}
					}
				}
			}
		}
		return new Boolean(isDirty);
	}

	protected final void onPostExecute(Object result) {
		Boolean isDirty = (Boolean) result;
		if (!isCancelled() && isDirty) {
			ListAdapter _adapter = radio.getListAdapter();
			if (_adapter != null) {
				BaseAdapter _a = (BaseAdapter) _adapter;
				_a.notifyDataSetChanged();
			}
		}
	}
}
