/*
 * Hooks a Radio135439 screen to the AudioService once the binding connects. It stores the service,
 * refreshes player state, and resumes playback if this screen's playlist is paused. It then
 * reconciles the screen's playlist with the one the service holds. Disconnection only clears
 * serviceBound.
 */
package com.mivorio.dev236164.app241598;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection {
  final Radio135439 radio;

  AudioServiceConnection3(Radio135439 r) {
    radio = r;
  }

  @Override
  public final void onServiceConnected(ComponentName comp, IBinder binder) {
    // The binder must be a ServiceBinder, or the cast throws ClassCastException.
    radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
    radio.serviceBound = true;
    Radio135439.clearTrackState();

    radio.updatePlayerState();

    if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
      radio.resumePlayback();
    }

    if (radio.playlist != null && radio.audioService != null) {
      Playlist playlist = radio.audioService.getPlaylist();
      // If the service has no playlist or an empty one, the screen's playlist is handed over,
      // reloaded and positioned at the stored index.
      if (playlist == null || playlist.getItemCount() == 0) {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.reloadPlaylist();
        radio.audioService.setCurrentIndex(Radio135439.getPlaylistPosition());
      } else {
        // When both lists match, the screen adopts the service's instance and the adapter gets it
        // too, so all three share one object.
        if (radio.playlist.matches(playlist)) {
          radio.playlist = playlist;
          radio.audioService.reloadPlaylist();
          radio.audioService.setCurrentIndex(Radio135439.getPlaylistPosition());
          Radio135439.getPlaylistPosition();
          PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
          if (adapter != null) {
            adapter.setPlaylist(playlist);
          }

        }
      }

      Radio135439.getPlaylistPosition();

      // A restore flagged earlier runs only here, after the service's playlist is settled, with
      // start before finish.
      if (radio.needsListRefresh) {
        radio.startPendingRestore();
        radio.finishPendingRestore();
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName comp) {
    radio.serviceBound = false;
  }
}
