/*
 * Reacts to playlist manager broadcasts for the radio screen. After a load or an expansion it
 * adopts the manager's current playlist, forces repeat off and keeps the screen's shuffle mode. It
 * then hands the playlist to the audio service, redraws the list and, if the service had been on
 * this playlist or on none, restarts playback. A failed load triggers an expansion, and the
 * refresh spinner is hidden when an expansion ends or fails with ERROR_EXPANDING.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135443$PlaylistManagerReceiver extends BroadcastReceiver {
   final Radio135443 radio;

   public Radio135443$PlaylistManagerReceiver(Radio135443 radio) {
      super();
       this.radio = radio;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev236164.app241598.Radio135443.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // Computed before radio.playlist is replaced: true when the service is bound and either
         // has no playlist yet or already plays this screen's playlist.
         boolean wasPlaying = radio.audioService != null 
            && (radio.audioService.getPlaylist() == null 
               || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
         RepeatMode repeat = RepeatMode.OFF;
         // playlistMode reads the old radio.playlist first, so the shuffle setting carries over to
         // the new one.
         PlaylistMode mode = radio.playlistMode();
         Playlist loaded = Radio135443_PlaylistManager.getCurrentPlaylist();
         if (loaded != null) {
            radio.playlist = loaded;
            radio.playlist.setRepeat(repeat);
            radio.playlist.setMode(mode);

            // The service gets the new playlist, with its current track matched up, before the
            // list is redrawn and the playlist is saved back to the manager's file.
            radio.syncServicePlaylist(radio.playlist);
            radio.populateList(radio.getListView());
            radio.savePlaylistFile();
            // wasPlaying implies audioService was non-null when it was checked, so playback
            // resumes on the new playlist.
            if (wasPlaying) {
               radio.audioService.setPlaylist(radio.playlist);
               radio.audioService.play();
            }

            radio.refreshNowPlaying();

            // A paused player should not blink the time, so the progress timer is stopped.
            if (radio.audioService != null && radio.isPlayingThisPlaylist() 
               && radio.audioService.getPlaybackState() == PlaybackState.Paused) {
               if (radio.progressTimer != null) {
                  radio.progressTimer.stop();
               }
            }
         }
      } else if ("com.mivorio.dev236164.app241598.Radio135443.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
         .equals(action)) {
         // No saved playlist could be loaded, so an expansion request rebuilds it from the
         // resource arrays.
         radio.expandPlaylist();
      } else if ("com.mivorio.dev236164.app241598.Radio135443.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
         .equals(action)) {
         boolean wasPlaying = radio.audioService != null 
            && (radio.audioService.getPlaylist() == null 
               || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
         RepeatMode repeat = RepeatMode.OFF;
         PlaylistMode mode = radio.playlistMode();
         Playlist playlist = Radio135443_PlaylistManager.getCurrentPlaylist();
         if (playlist != null) {
            radio.playlist = playlist;
            radio.playlist.setRepeat(repeat);
            radio.playlist.setMode(mode);

            // Same steps as PLAYLIST_LOADED except that no save is requested here, since
            // expandPlaylist already asks the manager to save after expanding.
            radio.syncServicePlaylist(radio.playlist);
            radio.populateList(radio.getListView());
            if (wasPlaying) {
               radio.audioService.setPlaylist(radio.playlist);
               radio.audioService.play();
            }
         }
         // The spinner is hidden even when no playlist came back, so it can't stay up.
         radio.hideRefreshProgress();
      } else if ("com.mivorio.dev236164.app241598.Radio135443.PlaylistManager.broadcast.PLAYLIST_SAVED"
         .equals(action)) {
      } else if ("com.mivorio.dev236164.app241598.Radio135443.PlaylistManager.broadcast.ERROR".equals(action)) {
         String message = intent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS");
         if (message != null) {
            // valueOf throws for a status string that isn't a PlaylistStatus name; of the known
            // statuses only ERROR_EXPANDING changes the screen.
            PlaylistStatus status = PlaylistStatus.valueOf(message);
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
