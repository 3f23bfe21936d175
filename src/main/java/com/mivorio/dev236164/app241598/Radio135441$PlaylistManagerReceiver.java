/*
 * Applies playlist manager results to the radio activity. A loaded or expanded playlist, read from
 * the manager's static holder, replaces the activity's playlist with repeat off and the current
 * shuffle mode, is synced to the audio service and shown in the list. A failed load starts an
 * expansion from resources, and an expansion error hides the refresh spinner.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135441$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio135441 activity;

	public Radio135441$PlaylistManagerReceiver(Radio135441 radio) {
		super();
		activity = radio;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// true when the service is playing this activity's playlist (or has none yet)
		boolean same = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSourceOf(activity.playlist));
		if ("com.mivorio.dev236164.app241598.Radio135441.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Repeat is forced off here rather than read from the stored preference.
			final RepeatMode repeatMode = RepeatMode.OFF;
			final PlaylistMode playlistMode = activity.getPlaylistMode();

			// The broadcast carries no playlist; it is read from the manager's static field, so a
			// null result leaves the activity unchanged.
			final Playlist newPlaylist = Radio135441_PlaylistManager.getPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setMode(playlistMode);

				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				// Only a load saves here; the expansion request already asks the manager to save
				// after expanding.
				activity.savePlaylist();

				// same was computed before the playlist was replaced, so it compares the service
				// against the previous playlist.
				if (same) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updateNowPlaying();
				if ((activity.audioService != null) && activity.isPlaylistPlaying()
						&& (activity.audioService.getPlaybackState() == PlaybackState.Paused)) {
					activity.stopProgressTimer();
				}
			}
		} else if ("com.mivorio.dev236164.app241598.Radio135441.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A playlist that could not be loaded is rebuilt through expandPlaylist, whose result
			// comes back as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev236164.app241598.Radio135441.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			final RepeatMode repeatMode = RepeatMode.OFF;
			final PlaylistMode playlistMode = activity.getPlaylistMode();

			final Playlist newPlaylist = Radio135441_PlaylistManager.getPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setMode(playlistMode);

				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());

				if (same) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when the manager holds no playlist.
			activity.hideRefreshProgress();
		} else if (!"com.mivorio.dev236164.app241598.Radio135441.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev236164.app241598.Radio135441.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String statusName = intent
					.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				final PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
				// Only an expansion error needs the spinner hidden; other statuses are ignored.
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
