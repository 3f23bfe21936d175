/*
 * Binds the playlist screen to the audio service. On connect it stores the service and refreshes
 * the now-playing view, restarts the progress timer when this playlist is paused, and reconciles
 * the service's saved playlist with the screen's. On disconnect it only clears serviceBound and
 * leaves audioService set.
 */
package com.mivorio.dev236164.app241598;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

final class AudioServiceConnection implements ServiceConnection {
    final Radio135428 radio;

    AudioServiceConnection(Radio135428 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.serviceBound = true;
        this.radio.updateNowPlayingUi();
        // The double negative means the timer starts only when the service exists, this playlist
        // is the one playing and the state is Paused.
        if (!(this.radio.audioService == null || !this.radio.isPlayingThisPlaylist() || this.radio.audioService.getPlaybackState() != PlaybackState.Paused)) {
            this.radio.progressTimer.start();
            this.radio.currentTimeView.setVisibility(View.VISIBLE);
        }
        if (!(this.radio.playlist == null || this.radio.audioService == null)) {
            Playlist savedPlaylist = this.radio.audioService.getPlaylist();
            // An empty service takes the screen's playlist. A matching one replaces the screen's
            // copy, so both share the service's object. A different nonempty playlist is left
            // alone.
            if (savedPlaylist == null || savedPlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.applyPlaylist();
                this.radio.audioService.setRepeatMode(RepeatMode.OFF);
            } else if (this.radio.playlist.isSamePlaylist(savedPlaylist)) {
                this.radio.playlist = savedPlaylist;
                this.radio.audioService.applyPlaylist();
                this.radio.audioService.setRepeatMode(RepeatMode.OFF);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(savedPlaylist);
                }
            }
            // needsSync is cleared before playTrack(0), so a later reconnect does not restart from
            // the first track again.
            if (this.radio.needsSync) {
                this.radio.needsSync = false;
                this.radio.playTrack(0);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        this.radio.serviceBound = false;
    }
}
