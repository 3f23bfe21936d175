/*
 * Applies the playlist manager's broadcasts to the Radio135429 activity. On a load or an expansion
 * it takes the manager's static current playlist, sets repeat OFF and the activity's play order,
 * hands the playlist to the audio service and shows it in the list. A failed load starts an
 * expansion instead. An ERROR broadcast whose status is ERROR_EXPANDING hides the refresh spinner.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135429$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio135429 activity;
	
	public Radio135429$PlaylistManagerReceiver(Radio135429 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String statusText;
		String action = intent.getAction();
		if ("com.mivorio.dev236164.app241598.Radio135429.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service's playlist
			// with the old one; a service that holds no playlist counts as using it.
			boolean serviceUsesPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().hasSameSource(activity.playlist));
			// Repeat is reset to OFF here whatever the REPEAT_MODE preference holds.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playMode = activity.getPlayOrder();
			Playlist currentPlaylist = Radio135429_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				// Only the loaded branch saves here; expandPlaylist already sends
				// SAVE_AFTER_EXPANDING with its request.
				activity.savePlaylist();
				if (serviceUsesPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateNowPlaying();
				// Restarts the Paused-state ticker when the reloaded playlist is the one the
				// service has paused.
				if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
					if (activity.progressTicker != null) {
						activity.progressTicker.start();
					}
				}
			}
		} else if ("com.mivorio.dev236164.app241598.Radio135429.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist could be used, so the activity asks the manager to expand one from
			// the resource arrays.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev236164.app241598.Radio135429.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean serviceUsesPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().hasSameSource(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playMode = activity.getPlayOrder();
			Playlist currentPlaylist = Radio135429_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				if (serviceUsesPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when the manager has no current playlist.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev236164.app241598.Radio135429.PlaylistManager.broadcast.ERROR".equals(action)) {
			statusText = intent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// valueOf throws IllegalArgumentException for a status name that is not a
				// PlaylistStatus constant.
				PlaylistStatus error = PlaylistStatus.valueOf(statusText);
				switch (error) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
