/*
 * Applies playlist manager results to the radio screen. A loaded or expanded playlist is taken
 * from the manager's static current playlist. It gets repeat OFF and the screen's current shuffle
 * mode, is handed to the service and is shown in the list. A load that finds nothing starts an
 * expansion, whose result comes back here as PLAYLIST_EXPANDED. Expansion results and
 * ERROR_EXPANDING errors hide the refresh spinner that expandPlaylist started.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for PlaylistManager responses
 */
public class Radio135439$PlaylistManagerReceiver extends BroadcastReceiver 
{
	final Radio135439 radio;
	
    public Radio135439$PlaylistManagerReceiver(Radio135439 radio)
    {
        this.radio = radio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        String action=intent.getAction();
        if ("com.mivorio.dev236164.app241598.Radio135439.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
    		// Computed before radio.playlist is replaced: the service follows the new list only if
    		// it had no playlist or was playing the old one.
    		boolean isAttached = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist)));
    		// Repeat is reset to OFF rather than carried over. The playlist mode is read from the
    		// old list before the swap, because getPlaylistMode looks at radio.playlist.
    		RepeatMode oldRepeatMode = RepeatMode.OFF;
    		PlaylistMode oldPlaylistMode = radio.getPlaylistMode();
    		Playlist p = Radio135439_PlaylistManager.getCurrentPlaylist();
    		if (p != null)
    		{
                radio.playlist = p;
            	radio.playlist.setRepeatMode(oldRepeatMode);
    			radio.playlist.setPlaylistMode(oldPlaylistMode);
    			Radio135439.applyPlaylist(radio, radio.playlist);
    			Radio135439.refreshListAdapter(radio, radio.getListView());
    			// Only a loaded list is saved back here; the expand path skips this because
    			// expandPlaylist asks the manager to save after expanding.
    			radio.savePlaylist();
    			if (isAttached)
				{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.saveState();
				}

				radio.refreshNowPlaying();
    			// Restores the blinking time view for a paused list, since refreshNowPlaying
    			// updates only the buttons and text.
    			if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
    			{
                    if (radio.controlsHider != null)
                    	radio.controlsHider.startBlinking();
    			}
    			p = null;
    		}
        }
        else
        if ("com.mivorio.dev236164.app241598.Radio135439.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // No saved playlist was loaded, so it is rebuilt from the track resources.
            radio.expandPlaylist();
        }
        else
        if ("com.mivorio.dev236164.app241598.Radio135439.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
    		boolean isAttached = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist)));
    		RepeatMode oldRepeatMode = RepeatMode.OFF;
    		PlaylistMode oldPlaylistMode = radio.getPlaylistMode();
    		Playlist p = Radio135439_PlaylistManager.getCurrentPlaylist();
    		if (p != null)
    		{
                radio.playlist = p;
            	radio.playlist.setRepeatMode(oldRepeatMode);
    			radio.playlist.setPlaylistMode(oldPlaylistMode);
    			Radio135439.applyPlaylist(radio, radio.playlist);
    			Radio135439.refreshListAdapter(radio, radio.getListView());
    			if (isAttached)
				{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.saveState();
				}
    			p = null;
    		}
			// The spinner is hidden even when no playlist came back.
			radio.hideRefreshProgress();
        }
        else
        if ("com.mivorio.dev236164.app241598.Radio135439.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            // Nothing to do once the playlist is saved
        }            
        else
        if ("com.mivorio.dev236164.app241598.Radio135439.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String status = intent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS");
            if (status != null)
            {
            	// valueOf throws for an unknown status name; only ERROR_EXPANDING needs action,
            	// which is to stop the spinner.
            	PlaylistStatus state = PlaylistStatus.valueOf(status);
    			switch (state)
    			{
    			case ERROR_EXPANDING:
    				radio.hideRefreshProgress();
    				break;
    			default:
    				break;
    			}
            }
        }
    }        
}
