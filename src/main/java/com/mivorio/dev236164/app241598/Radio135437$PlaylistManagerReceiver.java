/*
 * Reacts to the playlist manager service's results for the radio activity. A load or an expand
 * takes the manager's static current playlist, forces repeat off, keeps the activity's playback
 * mode, aligns it with the audio service and shows it in the list. When a service is bound and
 * holds no other playlist, the new playlist is also handed to it to play from. A failed load
 * starts an expansion, and an expand result or an expansion error hides the refresh spinner.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135437$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio135437 activity;

    public Radio135437$PlaylistManagerReceiver(Radio135437 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        boolean applyPlaylist = true;

        if ("com.mivorio.dev236164.app241598.Radio135437.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // applyPlaylist stays true only when a service is bound and holds either no playlist
            // or one matching the activity's current playlist; the check runs before
            // activity.playlist is replaced, and it also keeps the later setPlaylist call from
            // reaching a null service.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
                applyPlaylist = false;

            RepeatMode autoSaveRepeatMode = RepeatMode.OFF;
            PlaylistMode autoSavePlaylistMode = activity.getPlaybackMode();
            // The playlist is not read from the intent; the manager publishes it through a static
            // getter, and a null result leaves the activity unchanged.
            final Playlist playlist = Radio135437_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(autoSaveRepeatMode);
                activity.playlist.setPlaylistMode(autoSavePlaylistMode);

                activity.syncWithServicePlaylist(activity.playlist);
                activity.applyPlaylistToList(activity.getListView());
                // Only the load path writes the playlist back out; the expand request already asks
                // the manager to save after expanding.
                activity.savePlaylist();
                if (applyPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }

                activity.refreshNowPlayingUi();
                // A paused track restarts the time blinking, since refreshNowPlayingUi does not
                // touch it.
                if (activity.audioService != null && activity.isPlayingFromPlaylist()) {
                    if (activity.audioService.getState() == PlaybackState.Paused) {
                        activity.startTimeBlinking();
                    }
                }
            }
        }
        else if ("com.mivorio.dev236164.app241598.Radio135437.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist could be loaded, so it is rebuilt through an expansion whose
            // result is handled by the PLAYLIST_EXPANDED branch.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev236164.app241598.Radio135437.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved.
        }
        else if ("com.mivorio.dev236164.app241598.Radio135437.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
                applyPlaylist = false;

            RepeatMode autoSaveRepeatMode = RepeatMode.OFF;
            PlaylistMode autoSavePlaylistMode = activity.getPlaybackMode();
            final Playlist playlist = Radio135437_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(autoSaveRepeatMode);
                activity.playlist.setPlaylistMode(autoSavePlaylistMode);

                activity.syncWithServicePlaylist(activity.playlist);
                activity.applyPlaylistToList(activity.getListView());
                if (applyPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
            }
            // The spinner is hidden even when the manager has no current playlist.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev236164.app241598.Radio135437.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String statusString = intent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws when STATUS names no PlaylistStatus constant; only
                // ERROR_EXPANDING has an effect, hiding the spinner started by expandPlaylist.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);
                switch (playlistStatus) {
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
