/*
 * Applies the playlist manager service's broadcasts to the activity. LOADED and EXPANDED both take
 * the manager's current playlist, set its repeat mode to off and its playlist mode to the
 * activity's, hand it to the audio service and rebuild the list. LOADED also saves the list and
 * refreshes the now-playing controls, while EXPANDED always ends the refresh spinner. NOT_LOADED
 * starts an expansion instead, SAVED changes nothing, and ERROR stops the spinner only for a
 * failed expansion.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135435$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio135435 activity;

	public Radio135435$PlaylistManagerReceiver(Radio135435 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context text, Intent intent) {
		String action;

		action = intent.getAction();
		if ("com.mivorio.dev236164.app241598.Radio135435.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean isPlayingUs;
			// This is computed before activity.playlist is replaced, so it asks whether the
			// service holds the previous list or no list at all. The service is then pointed at
			// the new list below.
			isPlayingUs = activity.audioService != null &&
				(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode playlistMode;
			PlaylistMode existingMode;
			playlistMode = Radio135435.getDefaultRepeatMode();
			existingMode = activity.getPlaylistMode();
			Playlist newList;
			newList = Radio135435_PlaylistManager.getCurrentPlaylist(); 
			if (newList != null) {
				// The field is replaced before syncServicePlaylist runs because that method reads
				// activity.playlist and must see the new list.
				activity.playlist = newList;
				activity.playlist.setRepeatMode(playlistMode);
				activity.playlist.setMode(existingMode);
				Radio135435.syncServicePlaylist(activity, activity.playlist);
				Radio135435.loadListAdapter(activity, activity.getListView());
				// Only the loaded path writes the list back here; the expansion request itself
				// asks the manager to save afterwards.
				activity.savePlaylist();
				if (isPlayingUs) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.prepare();
				}
				Radio135435.isAlbumArtEnabled();
				Radio135435.isStreamOnly();
				activity.updateNowPlayingUi();
				if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
					if (activity.audioService.getState() == PlaybackState.Paused) {
						Radio135435.stopProgressUpdates(activity);
					}
				}
				Radio135435.isDownloadEnabled();
			}
		}
		else if ("com.mivorio.dev236164.app241598.Radio135435.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No stored list could be used, so a new expansion request builds the list from
			// resources.
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev236164.app241598.Radio135435.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isPlayingUs;
			isPlayingUs = activity.audioService != null &&
				(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode playlistMode;
			PlaylistMode existingMode;
			playlistMode = Radio135435.getDefaultRepeatMode();
			existingMode = activity.getPlaylistMode();
			Playlist newList;
			newList = Radio135435_PlaylistManager.getCurrentPlaylist(); 
			if (newList != null) {
				activity.playlist = newList;
				activity.playlist.setRepeatMode(playlistMode);
				activity.playlist.setMode(existingMode);
				Radio135435.syncServicePlaylist(activity, activity.playlist);
				Radio135435.loadListAdapter(activity, activity.getListView());
				if (isPlayingUs) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.prepare();
				}
				Radio135435.isDownloadEnabled();
			}
			// This sits outside the null check, so the spinner stops even when the manager has no
			// playlist to hand over.
			activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev236164.app241598.Radio135435.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do in response to a saved playlist
		}
		else if ("com.mivorio.dev236164.app241598.Radio135435.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText;
			statusText = intent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				PlaylistStatus status;
				// The STATUS extra must name a PlaylistStatus constant; valueOf throws on any
				// other string.
				status = PlaylistStatus.valueOf(statusText);
				switch (status) {
					case ERROR_EXPANDING: {
						activity.hideRefreshProgress();
					}break;
					default:
						break;
				}
			}
		}
	}
}
