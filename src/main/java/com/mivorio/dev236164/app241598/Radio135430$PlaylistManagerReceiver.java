/*
 * Applies results from the playlist manager service to the radio activity. A loaded or expanded
 * playlist is read from the manager's static current-playlist slot, not from the intent, and
 * replaces the activity's playlist with repeat off and the current playback mode. It is then
 * synced into the audio service and bound to the list. A load also saves the playlist back and
 * restarts the position timer when playback is paused. A failed load starts an expansion, and both
 * an expansion result and an expansion error hide the refresh progress.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135430$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio135430 radio;

    public Radio135430$PlaylistManagerReceiver(Radio135430 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev236164.app241598.Radio135430.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the activity's playlist is replaced: true when the service has no
            // playlist or holds the same playlist as the old one, and false while no service is
            // bound.
            boolean wasPlaying = false;
            if (radio.audioService != null) {
                wasPlaying = radio.audioService.getPlaylist() == null
                        || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist);
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode mode = radio.getPlaybackMode();
            Playlist newPlaylist = Radio135430_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                // If the manager has no current playlist, the activity keeps its old playlist and
                // nothing else in this branch runs.
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(mode);

                // syncServicePlaylist hands the new list to the service and carries over its
                // current index and playback state; the wasPlaying step below repeats the
                // hand-over.
                radio.syncServicePlaylist(radio.playlist);

                radio.bindListAdapter(radio.getListView());

                // Only a load saves straight away; the save request reads the playlist from the
                // same static slot.
                radio.savePlaylist();

                // wasPlaying can only be true when audioService was non-null above, so the calls
                // below have a service.
                if (wasPlaying) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }

                radio.refreshPlaybackUi();
                if (radio.audioService != null && radio.isPlayingFromPlaylist()) {
                    // A paused service gets its position timer restarted, matching the Paused case
                    // of the playback receiver.
                    if (radio.audioService.getPlaybackState() == PlaybackState.Paused) {
                        if (radio.positionTimer != null) {
                            radio.positionTimer.start();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev236164.app241598.Radio135430.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // A failed load falls back to expanding the playlist from resources, which also shows
            // the refresh progress.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev236164.app241598.Radio135430.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to do once the playlist is saved.
        } else if ("com.mivorio.dev236164.app241598.Radio135430.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean wasPlaying = false;
            if (radio.audioService != null) {
                wasPlaying = radio.audioService.getPlaylist() == null
                        || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist);
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode mode = radio.getPlaybackMode();
            Playlist newPlaylist = Radio135430_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);

                radio.playlist.setPlaylistMode(mode);

                radio.syncServicePlaylist(radio.playlist);

                radio.bindListAdapter(radio.getListView());

                if (wasPlaying) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
            }

            // Runs even when no new playlist was found, so the progress indicator stops in every
            // PLAYLIST_EXPANDED case.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev236164.app241598.Radio135430.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusStr = intent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS");
            if (statusStr != null) {
                // Enum.valueOf throws IllegalArgumentException for an unknown status name.
                PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                switch (status) {
                    // Only an expansion error ends the refresh progress; other statuses are
                    // ignored.
                    case ERROR_EXPANDING: {
                        radio.hideRefreshProgress();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
