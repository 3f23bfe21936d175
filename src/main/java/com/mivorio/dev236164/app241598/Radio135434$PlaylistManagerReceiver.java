/*
 * Handles the playlist manager's results for the activity: loading the saved playlist, falling
 * back to expanding it, and ending the refresh spinner. Loaded and expanded playlists get repeat
 * forced off and the current shuffle mode. They then become the activity's playlist, are synced
 * with the audio service and are shown in the list. A failed load starts an expansion, whose
 * result arrives here again as PLAYLIST_EXPANDED. Expansion errors only hide the spinner.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135434$PlaylistManagerReceiver extends BroadcastReceiver {
    final com.mivorio.dev236164.app241598.Radio135434 activity;

    public Radio135434$PlaylistManagerReceiver(final com.mivorio.dev236164.app241598.Radio135434 a) {
        super();
        this.activity = a;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // updateService stays true only when the service exists and either has no playlist or has
        // one that isSame as the activity's current one. That is also why the dereference of
        // audioService inside the later check is safe.
        boolean updateService = true;
        final String action = intent.getAction();
        if ("com.mivorio.dev236164.app241598.Radio135434.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSame(activity.playlist)) {
                updateService = false;
            }
            // Loaded playlists always start with repeat off, whatever was saved, while the shuffle
            // mode is carried over from getPlaylistMode.
            final RepeatMode e = RepeatMode.OFF;
            final PlaylistMode e2 = activity.getPlaylistMode();
            final Playlist currentPlaylist = Radio135434_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(e);
                activity.playlist.setPlaylistMode(e2);
                // The field is set before syncServicePlaylist runs, so its comparisons with the
                // activity's playlist already see the new list.
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListView(activity.getListView());
                // Only the loaded case saves straight away; the expand request already asks the
                // manager to save after expanding.
                activity.savePlaylist();
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.update();
                }
                activity.refreshPlaybackUi();
                // A paused track of this playlist makes the time display blink again, because the
                // refreshed UI does not do that itself.
                if (activity.audioService != null && activity.isPlayingHere() && activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.progressUpdater != null) {
                        activity.progressUpdater.startBlinking();
                    }
                }
            }
        }
        else if ("com.mivorio.dev236164.app241598.Radio135434.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no saved playlist to load, the playlist is rebuilt from the resource arrays;
            // the spinner comes on inside expandPlaylist.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev236164.app241598.Radio135434.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSame(activity.playlist)) {
                updateService = false;
            }
            final RepeatMode e3 = RepeatMode.OFF;
            final PlaylistMode e4 = activity.getPlaylistMode();
            final Playlist currentPlaylist2 = Radio135434_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist2 != null) {
                activity.playlist = currentPlaylist2;
                activity.playlist.setRepeatMode(e3);
                activity.playlist.setPlaylistMode(e4);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListView(activity.getListView());
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.update();
                }
            }
            // The spinner is hidden even when the manager has no current playlist, so it never
            // stays on after an expansion reply.
            activity.hideRefreshProgress();
        }
        else if (!"com.mivorio.dev236164.app241598.Radio135434.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            if ("com.mivorio.dev236164.app241598.Radio135434.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String stringExtra = intent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS");
                if (stringExtra != null) {
                    // STATUS must name a PlaylistStatus constant; only ERROR_EXPANDING affects the
                    // UI, by ending the refresh spinner.
                    switch (PlaylistStatus.valueOf(stringExtra)) {
                        case ERROR_EXPANDING: {
                            activity.hideRefreshProgress();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }
}
