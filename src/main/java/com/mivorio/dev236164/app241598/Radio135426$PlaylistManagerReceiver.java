/*
 * Reacts to playlist manager broadcasts for the radio activity. A loaded or expanded playlist is
 * taken from the manager's static current-playlist slot, given repeat mode OFF and the activity's
 * playlist mode, synced with the audio service and shown in the list; a loaded one is also saved
 * back. A missing playlist starts an expansion, and an expansion error hides the refresh spinner.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Used to catch playlist manager events
 */
public class Radio135426$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio135426 radio;

    public Radio135426$PlaylistManagerReceiver(Radio135426 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev236164.app241598.Radio135426.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before mPlaylist is replaced, so it compares the service's playlist with
            // the old list: a service with no playlist, or one playing the old list, is switched
            // to the new one below.
            boolean isPlayerPlaylist = radio.audioService != null
                    && (radio.audioService.getPlaylist() == null
                    || radio.audioService.getPlaylist().isSameAs(radio.mPlaylist));

            // Get the loaded playlist and apply the current modes
            RepeatMode repeatMode = RepeatMode.OFF;
            // Read while mPlaylist is still the old list, so its mode carries over to the new one.
            PlaylistMode playbackMode = radio.getPlaylistMode();
            Playlist playlist = Radio135426_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
				radio.mPlaylist = playlist;
				radio.mPlaylist.setRepeatMode(repeatMode);
				radio.mPlaylist.setPlaylistMode(playbackMode);
                // Syncing runs before the list rebinds, so the current track and playback state
                // copied from a matching service playlist show up in the rows.
                radio.syncPlaylistWithService(radio.mPlaylist);
                radio.updateList(radio.getListView());
                radio.savePlaylist();

				if (isPlayerPlaylist) {
                    // Make sure the new playlist gets to the AudioService
                    radio.audioService.setPlaylist(radio.mPlaylist);
                    radio.audioService.refresh();
                }

                radio.refreshPlayerUi();

                // Stop the progress timer if paused
                if (radio.audioService != null && radio.isPlayingPlaylist()
                        && radio.audioService.getPlaybackState() == PlaybackState.Paused) {
                    radio.stopProgressTimer();
                }
            }
		} else if ("com.mivorio.dev236164.app241598.Radio135426.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // Build a new playlist
            radio.expandPlaylist();
        } else if ("com.mivorio.dev236164.app241598.Radio135426.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same ordering as the loaded case; the expanded playlist is not saved here.
            boolean isPlayerPlaylist = radio.audioService != null
                    && (radio.audioService.getPlaylist() == null
                    || radio.audioService.getPlaylist().isSameAs(radio.mPlaylist));

            // Get the newly expanded playlist and apply the current modes
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playbackMode = radio.getPlaylistMode();
            Playlist playlist = Radio135426_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                radio.mPlaylist = playlist;
                radio.mPlaylist.setRepeatMode(repeatMode);
				radio.mPlaylist.setPlaylistMode(playbackMode);
                radio.syncPlaylistWithService(radio.mPlaylist);
                radio.updateList(radio.getListView());

				if (isPlayerPlaylist) {
                    // Make sure the new playlist gets to the AudioService
                    radio.audioService.setPlaylist(radio.mPlaylist);
                    radio.audioService.refresh();
                }
            }

            // Runs whether or not a playlist came back, so the spinner started by expandPlaylist
            // is hidden either way.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev236164.app241598.Radio135426.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.mivorio.dev236164.app241598.Radio135426.PlaylistManager.broadcast.ERROR".equals(action)) {
            String text = intent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS");
            if (text != null) {
                // The STATUS extra must name a PlaylistStatus constant or valueOf throws; only
                // ERROR_EXPANDING changes anything.
                PlaylistStatus status = PlaylistStatus.valueOf(text);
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
