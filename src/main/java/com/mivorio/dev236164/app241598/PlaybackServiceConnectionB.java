/*
 * Connects a Radio135435 to its AudioService and aligns playlists. On connect it stores the
 * service, sets serviceBound and updates the now-playing UI. It then pushes the activity's
 * playlist into a service that has none, or switches the activity and adapter to the service's
 * list when the two match. When needsListRefresh is set, access$7300 and access$7400 follow.
 */
package com.mivorio.dev236164.app241598;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionB implements ServiceConnection {
    final Radio135435 radio;
    PlaybackServiceConnectionB(Radio135435 r) { this.radio = r; }
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.radio.serviceBound = true;
        Radio135435.access$3800();
        this.radio.updateNowPlayingUi();
        // The access$6700 call needs both this activity's playlist to be playing and the service
        // to be in the Paused state.
        if(this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) Radio135435.access$6700(this.radio);
        if(this.radio.playlist == null) return;
        if(this.radio.audioService != null) {
            Playlist serviceList = this.radio.audioService.getPlaylist();
            if(serviceList == null || serviceList.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.applySetting(Radio135435.access$4600());
            } else if(this.radio.playlist.matches(serviceList)) {
                // The activity drops its own copy for the service's list, so later changes made
                // through the service are seen here too.
                this.radio.playlist = serviceList;
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.applySetting(Radio135435.access$4600());
                Radio135435.access$4600();
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if(adapter != null) adapter.setPlaylist(serviceList);
            }
            Radio135435.access$4600();
            if(this.radio.needsListRefresh) {
                Radio135435.access$7300(this.radio);
                Radio135435.access$7400(this.radio);
            }
        }
    }
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag changes here; audioService is not reset to null.
        this.radio.serviceBound = false;
    }
}
