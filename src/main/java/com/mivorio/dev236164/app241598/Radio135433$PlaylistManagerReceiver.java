/*
 * Applies the playlist manager service's answers to the activity. A loaded or expanded playlist
 * replaces the activity's list, takes the current shuffle mode and a repeat mode of off, is
 * relinked to the audio service and redisplayed. A failed load starts an expansion, and an
 * expansion error hides the refresh spinner. It is registered in onStart and unregistered in
 * onStop alongside the other receivers.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135433$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio135433 radio;

	public Radio135433$PlaylistManagerReceiver(Radio135433 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236164.app241598.Radio135433.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before radio.playlist is replaced, because it tests the service's list
			// against the old list; it is also true when the service has no list yet.
			boolean playing = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null
					|| radio.audioService.getPlaylist().isRelatedTo(radio.playlist));
			RepeatMode repeat = Radio135433.getRepeatMode();
			// getPlaylistMode still reads the old list here, which carries its shuffle setting
			// over to the new one.
			PlaylistMode mode = radio.getPlaylistMode();
			Playlist loaded = Radio135433_PlaylistManager.getCurrentPlaylist();
			if (loaded != null) {
				radio.playlist = loaded;
				radio.playlist.setRepeatMode(repeat);
				radio.playlist.setMode(mode);
				Radio135433.relinkPlaylist(radio, radio.playlist);

				Radio135433.showList(radio, radio.getListView());
				// Only the load path saves here; the expansion path does not, as expandPlaylist
				// already asks the manager to save after expanding.
				radio.savePlaylist();

				if (playing) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.reset();
				}
				Radio135433.hasSeekBar();
				Radio135433.hasTimeDisplay();
				radio.refreshNowPlaying();
				if (radio.audioService != null && radio.isPlayingPlaylist()
						&& radio.audioService.getState() == PlaybackState.Paused) {
					Radio135433.stopBlink(radio);
				}
				Radio135433.usesAudioCache();
			}
		} else if ("com.mivorio.dev236164.app241598.Radio135433.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A missing or too old saved copy is rebuilt from the resources; the expansion answer
			// is handled by the PLAYLIST_EXPANDED branch below.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev236164.app241598.Radio135433.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playing = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null
					|| radio.audioService.getPlaylist().isRelatedTo(radio.playlist));
			RepeatMode repeat = Radio135433.getRepeatMode();
			PlaylistMode mode = radio.getPlaylistMode();
			Playlist loaded = Radio135433_PlaylistManager.getCurrentPlaylist();
			if (loaded != null) {
				radio.playlist = loaded;
				radio.playlist.setRepeatMode(repeat);
				radio.playlist.setMode(mode);
				Radio135433.relinkPlaylist(radio, radio.playlist);

				Radio135433.showList(radio, radio.getListView());

				if (playing) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.reset();
				}
				Radio135433.usesAudioCache();
			}

			// Runs even when no playlist was delivered, so the spinner started by expandPlaylist
			// does not stay up after this broadcast.
			radio.hideProgressAction();
		} else if (!"com.mivorio.dev236164.app241598.Radio135433.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev236164.app241598.Radio135433.PlaylistManager.broadcast.ERROR".equals(action)) {
			// The STATUS extra, when present, must name a PlaylistStatus constant; only
			// ERROR_EXPANDING is acted on, and PLAYLIST_SAVED or other errors leave the screen
			// unchanged.
			String code = intent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS");
			if (code != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(code);
				if (status == PlaylistStatus.ERROR_EXPANDING) {
					radio.hideProgressAction();
				}
			}
		}
	}
}
