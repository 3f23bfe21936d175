/*
 * Applies the playlist manager's results to Radio135431. A loaded or expanded playlist replaces
 * the activity's localPlaylist, gets repeat set to OFF and the current shuffle mode, is synced to
 * the audio service and shown in the list. A playlist that could not be loaded triggers an
 * expansion instead. The refresh spinner that expandPlaylist starts is hidden when expansion
 * finishes or fails with ERROR_EXPANDING, and saved notices are received but change nothing.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135431$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio135431 activity;

    public Radio135431$PlaylistManagerReceiver(final Radio135431 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev236164.app241598.Radio135431.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before localPlaylist is replaced, so it asks whether the service
            // holds the old local playlist; a service with no playlist yet also counts. Moving it
            // below the assignment would compare against the new list.
            boolean isPlayingPlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().isSamePlaylist(activity.localPlaylist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            {
                // The playlist is not carried in the intent; it is read from the manager's shared
                // current playlist, and a null result leaves the activity unchanged.
                Playlist newPlaylist = Radio135431_PlaylistManager
                        .getCurrentPlaylist();
                if (newPlaylist != null) {
                    activity.localPlaylist = newPlaylist;

                    activity.localPlaylist.setRepeatMode(repeatMode);
                    activity.localPlaylist.setPlaylistMode(playlistMode);

                    activity.syncServicePlaylist(activity.localPlaylist);

                    activity.updateTrackList(activity.getListView());

                    // Only the loaded path saves the playlist back; the expanded path skips this
                    // because expandPlaylist sends its request with SAVE_AFTER_EXPANDING.
                    activity.savePlaylist();

                    // The service gets the new list set and applied again here only when it was on
                    // the old local playlist or had none.
                    if (isPlayingPlaylist) {
                        activity.audioService.setPlaylist(activity.localPlaylist);

                        activity.audioService.applyPlaylist();
                    }

                    activity.refreshPlaybackUi();

                    // After the UI refresh, a paused track restarts the progress updater, because
                    // refreshPlaybackUi schedules position updates only while the track is
                    // playing.
                    if (activity.audioService != null
                            && activity.isPlayingPlaylist()) {
                        if (activity.audioService.getPlaybackState() == PlaybackState.Paused) {
                            activity.startProgressUpdater();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev236164.app241598.Radio135431.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // When nothing could be loaded, the list is rebuilt from resources through an
            // expansion, whose outcome this receiver handles in the EXPANDED and ERROR branches.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev236164.app241598.Radio135431.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean isPlayingPlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().isSamePlaylist(activity.localPlaylist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            {
                Playlist newPlaylist = Radio135431_PlaylistManager
                        .getCurrentPlaylist();
                if (newPlaylist != null) {
                    activity.localPlaylist = newPlaylist;

                    activity.localPlaylist.setRepeatMode(repeatMode);
                    activity.localPlaylist.setPlaylistMode(playlistMode);

                    activity.syncServicePlaylist(activity.localPlaylist);

                    activity.updateTrackList(activity.getListView());

                    if (isPlayingPlaylist) {
                        activity.audioService.setPlaylist(activity.localPlaylist);

                        activity.audioService.applyPlaylist();
                    }
                }
            }
            // The spinner is hidden even when no current playlist was available.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev236164.app241598.Radio135431.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.mivorio.dev236164.app241598.Radio135431.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusResult = intent
                    .getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS");
            // An absent or unknown status stays null and is ignored; only ERROR_EXPANDING has an
            // effect, and it clears the spinner.
            PlaylistStatus status = null;
            if (statusResult != null) {
                try {
                    status = PlaylistStatus.valueOf(statusResult);
                } catch (IllegalArgumentException e) {
                    status = null;
                }
            }
            if (status != null) {
                switch (status) {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;

                default:
                    break;
                }
            }
        }
    }
}
