/*
 * Connects the activity to the playback service and reconciles their playlists. On connect it
 * stores the service, marks it bound and refreshes the now-playing display. If the service already
 * holds a non-empty playlist from the same source, the activity adopts that playlist and points
 * its adapter at it; if the service's playlist is null or empty, the service is given the
 * activity's playlist. A pending sync then runs two follow-up helpers.
 */
package com.mivorio.dev236164.app241598;

final class PlaybackServiceConnection2 implements android.content.ServiceConnection {
    final Radio135441 radio;

    PlaybackServiceConnection2(Radio135441 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(android.content.ComponentName name, android.os.IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioService; any other binder
        // makes the cast throw ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        Radio135441.access$3800();
        radio.updateNowPlaying();
        // access$6700 runs only when the activity's playlist is the one playing and the service
        // reports Paused.
        if (radio.audioService != null && radio.isPlaylistPlaying() &&
                radio.audioService.getState() == PlaybackState.Paused) {
            Radio135441.access$6700(radio);
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlistManager = radio.audioService.getPlaylist();
            if (playlistManager != null && playlistManager.getCount() != 0) {
                // When the sources differ, neither playlist is changed here. When they match, the
                // service's instance replaces the activity's, so both refer to one Playlist
                // object.
                if (radio.playlist.hasSameSource(playlistManager)) {
                    radio.playlist = playlistManager;
                    radio.audioService.initPlaylist();
                    radio.audioService.setDebug(Radio135441.access$4600());
                    Radio135441.access$4600();
                    android.widget.ListAdapter adapter = radio.getListAdapter();
                    // The cast assumes the list adapter is a PlaylistAdapter; a null adapter is
                    // skipped.
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(playlistManager);
                    }
                }
            } else {
                // The service receives the activity's playlist and initialises it, passing the
                // value of access$4600 to setDebug.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.initPlaylist();
                radio.audioService.setDebug(Radio135441.access$4600());
            }

            Radio135441.access$4600();
            // The sync helpers run in this order, and only after the playlists have been
            // reconciled.
            if (radio.pendingSync) {
                Radio135441.access$7300(radio);
                Radio135441.access$7400(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(android.content.ComponentName name) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        radio.serviceBound = false;
    }
}
