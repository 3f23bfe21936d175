/*
 * Connects Radio135429 to the audio playback service. On connect it stores the service, refreshes
 * the playback UI and syncs the playlists. An empty service playlist receives the activity's
 * playlist; one with the same content replaces the activity's copy and is set on the adapter. A
 * non-empty service playlist with different content is left as it is. On disconnect only the bound
 * flag is cleared.
 */
package com.mivorio.dev236164.app241598;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection implements ServiceConnection {

	final Radio135429 radio;

	PlaylistServiceConnection(final Radio135429 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder binder) {
		radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		radio.bound = true;
		Radio135429.access$3800();
		radio.refreshPlaybackUi();

		// When playback from the playlist is paused, access$6700 runs as soon as the service is
		// known.
		if ((radio.audioService != null) && radio.isPlayingFromPlaylist() && (radio.audioService.getPlaybackState() == PlaybackState.Paused)) {
			Radio135429.access$6700(radio);
		}

		if ((radio.playlist != null) && (radio.audioService != null)) {
			final Playlist playlist = radio.audioService.getPlaylist();

			// A null playlist and an empty one are treated alike: the service takes the activity's
			// playlist.
			if ((playlist == null) || (playlist.size() == 0)) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				radio.audioService.setClient(Radio135429.access$4600());
			} else if (radio.playlist.hasSameContent(playlist)) {
				// The activity then shares the service's instance rather than keeping its own
				// equal copy.
				radio.playlist = playlist;
				radio.audioService.refresh();
				radio.audioService.setClient(Radio135429.access$4600());
				Radio135429.access$4600();

				final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			Radio135429.access$4600();

			// needsRefresh is checked only when both a playlist and the service are present.
			if (radio.needsRefresh) {
				Radio135429.access$7300(radio);
				Radio135429.access$7400(radio);
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		radio.bound = false;
	}
}
