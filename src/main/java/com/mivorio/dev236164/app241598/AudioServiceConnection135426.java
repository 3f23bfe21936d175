/*
 * Links the radio screen to the audio service once binding completes. It stores the service, marks
 * it connected, refreshes the now-playing display, and then reconciles the screen's playlist with
 * the one the service holds. On disconnect only the serviceConnected flag is cleared, and
 * audioService keeps its last reference.
 */
package com.mivorio.dev236164.app241598;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection135426 implements ServiceConnection {
	final Radio135426 radio;

	AudioServiceConnection135426(Radio135426 radio) {
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder wrapping an AudioService, or this cast throws
		// ClassCastException.
		this.radio.audioService = ((AudioService) ((ServiceBinder) service)
				.getService());
		this.radio.serviceConnected = true;
		Radio135426.access$3800();
		this.radio.updateNowPlaying();
		// access$6700 runs only when the service is paused while it holds this screen's playlist.
		if (this.radio.audioService != null
				&& this.radio.isServicePlayingPlaylist()
				&& this.radio.audioService.getState() == PlaybackState.Paused) {
			Radio135426.access$6700(this.radio);
		}
		if (this.radio.playlist != null && this.radio.audioService != null) {
			Playlist _x = this.radio.audioService.getPlaylist();
			// A null or zero-size service playlist counts as empty, so the screen's playlist is
			// pushed to the service. A non-empty playlist with different content is left unchanged
			// on both sides.
			if (_x == null || _x.size() == 0) {
				this.radio.audioService.setPlaylist(this.radio.playlist);
				this.radio.audioService.notifyPlaylistChanged();
				this.radio.audioService.applySettings(Radio135426.access$4600());
			} else if (this.radio.playlist.matchesContent(_x)) {
				// adopt the playlist the service already holds
				this.radio.playlist = _x;
				this.radio.audioService.notifyPlaylistChanged();
				this.radio.audioService.applySettings(Radio135426.access$4600());
				Radio135426.access$4600();
				PlaylistAdapter _adapter = (PlaylistAdapter) this.radio
						.getListAdapter();
				if (_adapter != null) {
					_adapter.setPlaylist(_x);
				}
			}
			Radio135426.access$4600();
			if (this.radio.needsListRefresh) {
				Radio135426.access$7300(this.radio);
				Radio135426.access$7400(this.radio);
			}
		}
	}

	public final void onServiceDisconnected(ComponentName name) {
		this.radio.serviceConnected = false;
	}
}
