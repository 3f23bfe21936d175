/*
 * Connects the activity to the playback service and reconciles their playlists. On connect it
 * stores the service, syncs and shows now-playing state, and calls resumePlayback when the service
 * is paused on this activity's playlist. If the service playlist is missing or empty, the
 * activity's playlist replaces it. If the service playlist has the same items, the activity and
 * its adapter adopt it. Any other service playlist is left untouched. Saved list and scroll
 * positions are restored last, only while pendingRestore is set.
 */
package com.mivorio.dev236164.app241598;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltPlayerServiceConnection implements ServiceConnection {

    AltPlayerServiceConnection(final Radio135443 radio) {
        activity = radio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder binder) {
        final Playlist playlist;
        activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        activity.serviceBound = true;
        Radio135443.syncPlaybackState();
        activity.updateNowPlaying();
        if(activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
            Radio135443.resumePlayback(activity);
        }
        // Without a local playlist or a service there is nothing to reconcile, and the position
        // restore below is skipped as well.
        if(activity.playlist == null || activity.audioService == null) {
            return;
        }
        playlist = activity.audioService.getPlaylist();
        if(playlist == null || playlist.getCount() == 0) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.refreshPlaylist();
            activity.audioService.setPlaylistKey(Radio135443.getPlaylistKey());
        } else if(activity.playlist.hasSameItems(playlist)) {
            // Adopting the service's instance means the activity and the service share one
            // playlist object, so later changes are seen by both.
            activity.playlist = playlist;
            activity.audioService.refreshPlaylist();
            activity.audioService.setPlaylistKey(Radio135443.getPlaylistKey());
            Radio135443.getPlaylistKey();
            final PlaylistAdapter playlistAdapter = (PlaylistAdapter)activity.getListAdapter();
            if(playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }
        Radio135443.getPlaylistKey();
        if(activity.pendingRestore) {
            Radio135443.restoreListPosition(activity);
            Radio135443.restoreScrollPosition(activity);
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        activity.serviceBound = false;
    }

    final Radio135443 activity;
}
