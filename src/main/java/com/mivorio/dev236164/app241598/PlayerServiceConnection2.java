/*
 * On bind, stores the audio service, marks it bound, syncs state and refreshes the playback UI. It
 * then reconciles playlists: a missing or empty service playlist receives the activity's playlist,
 * while a matching one replaces the activity's copy and is pushed to the list adapter. If
 * restoreOnBind is set, the saved selection and scroll are restored afterwards. A disconnect only
 * clears serviceBound.
 */
package com.mivorio.dev236164.app241598;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection {
    final Radio135444 radio;

    PlayerServiceConnection2(Radio135444 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.serviceBound = true;
        Radio135444.syncState();
        this.radio.refreshPlaybackUi();

        // Paused state is restored only when the activity is playing its playlist and the service
        // reports Paused.
        if (this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            Radio135444.restorePausedState(this.radio);
        }

        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist serviceList = this.radio.audioService.getPlaylist();

            // Example: the service holds 0 items, so it takes the activity's playlist, is told the
            // playlist changed, and gets the current playlist mode.
            if (serviceList == null || serviceList.getCount() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.onPlaylistChanged();
                this.radio.audioService.setPlaylistMode(Radio135444.getCurrentPlaylistMode());
            } else if (this.radio.playlist.matches(serviceList)) {
                this.radio.playlist = serviceList;
                this.radio.audioService.onPlaylistChanged();
                this.radio.audioService.setPlaylistMode(Radio135444.getCurrentPlaylistMode());
                Radio135444.getCurrentPlaylistMode();
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }

            Radio135444.getCurrentPlaylistMode();

            // Runs only inside the playlist and service check, so selection and scroll are not
            // restored when either is null.
            if (this.radio.restoreOnBind) {
                Radio135444.restoreSelection(this.radio);
                Radio135444.restoreScroll(this.radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.serviceBound = false;
    }
}
