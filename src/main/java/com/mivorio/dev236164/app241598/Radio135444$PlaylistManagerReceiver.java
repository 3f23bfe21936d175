/*
 * Reacts to the playlist manager's broadcasts for the Radio135444 screen. A loaded or expanded
 * playlist is taken from the manager's static current playlist, given repeat and shuffle modes,
 * matched to the track the service is playing, shown in the list and, when the service was idle or
 * already playing this screen's playlist, handed to the service. A failed load starts an
 * expansion, and an expansion error only ends the progress indicator. Saved broadcasts pass the
 * filter but lead to no action.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135444$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio135444 activity;

    public Radio135444$PlaylistManagerReceiver(Radio135444 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev236164.app241598.Radio135444.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // Computed before activity.playlist is replaced: true only when a service is bound and
            // it either has no playlist or is playing the playlist being replaced, so a playlist
            // from another screen is not taken over.
            boolean playNow =
                    ((activity.audioService != null) &&
                            ((activity.audioService.getPlaylist() == null) ||
                                    (activity.audioService.getPlaylist().isSameAs(
                                            activity.playlist))));

            // getRepeatMode returns OFF, so each newly loaded playlist starts with repeat off.
            RepeatMode repeatMode = Radio135444.getRepeatMode();
            PlaylistMode mode = activity.getPlaylistMode();
            // A null current playlist means nothing usable was loaded; the broadcast then changes
            // nothing.
            Playlist newPlaylist = Radio135444_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);

                // Transfer playing track to new playlist
                Radio135444.transferPlaylist(activity, activity.playlist);

                // Display the playlist items.
                Radio135444.accessUpdateList(activity, activity.getListView());

                // Saved right after loading so the stored copy carries the transferred current
                // track and modes; savePlaylist also makes this playlist the manager's current one
                // again.
                activity.savePlaylist();

                if (playNow) {
                    // Set the playlist in the audio service
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Radio135444.isSeekBarEnabled();
                Radio135444.isTimeDisplayEnabled();
                activity.refreshPlaybackUi();
                // A paused playback of this playlist gets its blinking time display back, which
                // refreshPlaybackUi alone does not start.
                if ((activity.audioService != null) &&
                        (activity.isPlayingPlaylist()) &&
                        (activity.audioService.getState() == PlayerState.Paused)) {
                    Radio135444.startBlinking(activity);
                }
                Radio135444.isCacheEnabled();
            }
        } else if ("com.mivorio.dev236164.app241598.Radio135444.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // Start the expand process
            activity.expandPlaylist();
        } else if ("com.mivorio.dev236164.app241598.Radio135444.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same takeover rule as for a loaded playlist, read before the field is replaced;
            // unlike the loaded case, an expanded playlist is not saved here.
            boolean playNow =
                    ((activity.audioService != null) &&
                            ((activity.audioService.getPlaylist() == null) ||
                                    (activity.audioService.getPlaylist().isSameAs(
                                            activity.playlist))));
            RepeatMode repeatMode = Radio135444.getRepeatMode();
            PlaylistMode mode = activity.getPlaylistMode();
            Playlist newPlaylist = Radio135444_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);

                // Transfer playing track to new playlist
                Radio135444.transferPlaylist(activity, activity.playlist);

                // Display the playlist items.
                Radio135444.accessUpdateList(activity, activity.getListView());

                if (playNow) {
                    // Set the playlist in the audio service
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Radio135444.isCacheEnabled();
            }
            // Expansion is over either way, so the refresh progress indicator is cleared even when
            // no playlist arrived.
            activity.hideProgress();
        } else if (!"com.mivorio.dev236164.app241598.Radio135444.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)
                && "com.mivorio.dev236164.app241598.Radio135444.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only the ERROR broadcast reaches this branch. A missing status does nothing, and a
            // status that names no PlaylistStatus constant makes valueOf throw; only
            // ERROR_EXPANDING hides the progress indicator that an expansion had shown.
            String statusString = intent.getStringExtra(
                    "com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                PlaylistStatus status =
                        PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
