/*
 * Connects the Radio135438 screen to the audio playback service. On connect it stores the service,
 * sets connected and updates the now-playing display. If this screen's playlist is the one playing
 * and the service is Paused, playback resumes. The playlists are then reconciled: a non-empty
 * matching service playlist is adopted by the screen and its adapter, and an empty or absent one
 * is filled from the screen's playlist. Disconnection clears only the connected flag.
 */
package com.mivorio.dev236164.app241598;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionCopy implements ServiceConnection {

   final Radio135438 radio;

   AudioServiceConnectionCopy(Radio135438 radio) {
      super();
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder service) {
      ServiceBinder binder = (ServiceBinder)service;
      // The cast requires the binder to be a ServiceBinder and otherwise throws
      // ClassCastException.
      this.radio.audioService = (AudioService)binder.getService();
      this.radio.connected = true;
      Radio135438.syncState();
      this.radio.updateNowPlaying();
      if (this.radio.audioService != null) {
         if (this.radio.isPlayingThisPlaylist()) {
            PlaybackState state = this.radio.audioService.getState();
            if (state == PlaybackState.Paused) {
               Radio135438.resumePlayback(this.radio);
            }
         }
      }

      if (this.radio.playlist != null && this.radio.audioService != null) {
         Playlist servicePlaylist = this.radio.audioService.getPlaylist();
         if (servicePlaylist != null && servicePlaylist.size() != 0) {
            // When the playlists do not match, both sides are left unchanged.
            if (this.radio.playlist.matches(servicePlaylist)) {
               // From here the screen and the service share one playlist object.
               this.radio.playlist = servicePlaylist;
               this.radio.audioService.refresh();
               this.radio.audioService.setRepeatMode(Radio135438.getRepeatMode());
               Radio135438.getRepeatMode();
               PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
               if (adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            // The service holds no playlist, so it takes the screen's.
            this.radio.audioService.setPlaylist(this.radio.playlist);
            this.radio.audioService.refresh();
            this.radio.audioService.setRepeatMode(Radio135438.getRepeatMode());
         }

         Radio135438.getRepeatMode();
         // Selection and then scroll are restored after reconciliation, and only when needsRefresh
         // is set.
         if (this.radio.needsRefresh) {
            Radio135438.restoreSelection(this.radio);
            Radio135438.restoreScroll(this.radio);
         }
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.radio.connected = false;
   }
}
