package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver which handles the playlist manager's broadcast.
 */
public class Radio135428$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio135428 activity;

    public Radio135428$PlaylistManagerReceiver(Radio135428 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        final boolean syncNeeded;
        if ("com.mivorio.dev236164.app241598.Radio135428.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service against
            // the old playlist.
            syncNeeded = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            // The loaded playlist always gets repeat OFF and keeps the activity's playlist mode.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist loadedPlaylist = Radio135428_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.bindListAdapter(activity.getListView());
                // A loaded playlist is saved again right after binding.
                activity.savePlaylist();

                if (syncNeeded) {
                    // Sync playlist back to service
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }

                activity.updateNowPlayingUi();

                if (activity.audioService != null) {
                    if (activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
                        if (activity.progressTimer != null) {
                            activity.progressTimer.start();
                        }
                    }
                }
            }
        }
        else if ("com.mivorio.dev236164.app241598.Radio135428.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When nothing could be loaded, the playlist is expanded from the resource arrays
            // instead.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev236164.app241598.Radio135428.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            syncNeeded = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist expandedPlaylist = Radio135428_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.bindListAdapter(activity.getListView());

                if (syncNeeded) {
                    // Sync playlist back to service
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }
            }

            // Stop activity indicator
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev236164.app241598.Radio135428.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.mivorio.dev236164.app241598.Radio135428.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusCode = intent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS");
            if (statusCode != null) {
                // The STATUS extra must name a PlaylistStatus constant. Only ERROR_EXPANDING
                // affects the activity, by stopping the spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(statusCode);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                }
            }
        }
    }
}
