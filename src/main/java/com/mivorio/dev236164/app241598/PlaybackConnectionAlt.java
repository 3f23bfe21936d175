/*
 * On connect, stores the playback service on Radio135433, refreshes the controls, resumes playback
 * if the activity wants that and the service is paused, then reconciles the two playlists. A
 * non-empty service playlist from the same source replaces the activity's playlist. A missing or
 * empty one is given the activity's playlist instead. Disconnect only clears the bound flag.
 */
package com.mivorio.dev236164.app241598;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnectionAlt
    implements ServiceConnection
{

    final Radio135433 activity;

    PlaybackConnectionAlt(Radio135433 radio)
    {
        activity = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        activity.audioServiceBound = true;
        Radio135433.getLogTag();
        activity.refreshControls();
        // resumePlayback runs only in the Paused state, so a stopped or playing service is left
        // alone.
        if(activity.audioService != null && activity.shouldResumePlayback() && activity.audioService.getState() == PlaybackState.Paused)
            Radio135433.resumePlayback(activity);
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist playlist = activity.audioService.getPlaylist();
            // A non-empty service playlist from a different source is neither taken over nor
            // replaced, so each side keeps its own list.
            if(playlist != null && playlist.getCount() != 0)
            {
                // Take over the service's playlist when it comes from the same source
                if(activity.playlist.hasSameSource(playlist))
                {
                    // After this assignment the activity and the service hold the same playlist
                    // object, and the adapter is switched to it too.
                    activity.playlist = playlist;
                    activity.audioService.notifyPlaylistChanged();
                    AudioService service = activity.audioService;
                    Radio135433 radio135433 = activity;
                    service.setRepeatMode(Radio135433.getRepeatMode());
                    radio135433 = activity;
                    Radio135433.getRepeatMode();
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if(adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else
            {
                // The service receives the activity's playlist together with the activity's repeat
                // mode.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged();
                AudioService service = activity.audioService;
                Radio135433 radio135433_1 = activity;
                service.setRepeatMode(Radio135433.getRepeatMode());
            }
            Radio135433.getRepeatMode();
            // A pending refresh is cleared and then performed only after the playlist choice
            // above, so the view shows the chosen list.
            if(activity.needsRefresh)
            {
                Radio135433.clearNeedsRefresh(activity);
                Radio135433.refreshPlaylistView(activity);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.audioServiceBound = false;
    }
}
