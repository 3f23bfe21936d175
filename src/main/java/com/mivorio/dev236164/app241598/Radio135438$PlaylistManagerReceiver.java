/*
 * Applies the playlist manager service's results to the activity. On a loaded or expanded result
 * it takes the manager's static current playlist, sets repeat OFF and the activity's playlist
 * mode, hands the list to the audio service and refreshes the list view. A load also saves the
 * list and refreshes the now-playing display. A failed load starts an expansion, and a finished or
 * failed expansion hides the refresh progress.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135438$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio135438 radio;
	
	public Radio135438$PlaylistManagerReceiver(Radio135438 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236164.app241598.Radio135438.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before radio.playlist is replaced, so it tests the old list: true when the
			// service has no playlist or is playing the same one.
			boolean needRestart = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode mode = radio.getPlaylistMode();
			// The result comes through the manager's static current playlist, not the intent; when
			// it is null the activity keeps its old list.
			Playlist list = Radio135438_PlaylistManager.getCurrentPlaylist();
			if (list != null) {
				radio.playlist = list;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(mode);
				radio.syncServicePlaylist(radio.playlist);
				radio.updateListView(radio.getListView());
				
				// Save the synchronized playlist
				radio.savePlaylist();
				if (needRestart) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.syncPlaylist();
				}
				radio.updateNowPlaying();
				// A paused track of this playlist gets the blinking time display that the Paused
				// state starts.
				if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
					radio.startTimeBlink();
				}
			}
		} else if ("com.mivorio.dev236164.app241598.Radio135438.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// The playlist could not be loaded from the File, so expand it
			radio.expandPlaylist();
		} else if ("com.mivorio.dev236164.app241598.Radio135438.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean needRestart = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode mode = radio.getPlaylistMode();
			Playlist list = Radio135438_PlaylistManager.getCurrentPlaylist();
			if (list != null) {
				radio.playlist = list;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(mode);
				radio.syncServicePlaylist(radio.playlist);
				radio.updateListView(radio.getListView());
				if (needRestart) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.syncPlaylist();
				}
			}
			// Progress is hidden even when no playlist came back, so the indicator does not stay
			// on after an expansion.
			radio.hideRefreshProgress();
		} else if ("com.mivorio.dev236164.app241598.Radio135438.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do - a playlist was saved
		} else if ("com.mivorio.dev236164.app241598.Radio135438.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws on a name PlaylistStatus lacks; only ERROR_EXPANDING has an
				// effect.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
				case ERROR_EXPANDING:
					radio.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
