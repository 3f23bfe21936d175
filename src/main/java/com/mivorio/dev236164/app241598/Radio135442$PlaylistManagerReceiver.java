/*
 * Swaps in the playlist that the playlist manager service has loaded or expanded, and relays its
 * other results to the activity. On a load or an expansion it takes the manager's static current
 * playlist, copies the activity's repeat and shuffle modes onto it, passes it to the audio service
 * and redraws the list. A failed load triggers an expansion, and an expansion error only hides the
 * refresh spinner. The activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver catches playlist service events
 */
public class Radio135442$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Radio135442 activity;
	
	public Radio135442$PlaylistManagerReceiver(Radio135442 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action;
		PlaylistStatus status;
		boolean isPlaying;
		RepeatMode repeatMode;
		PlaylistMode playlistMode;
    	Playlist newPlaylist;
        String s;

		action = intent.getAction();
	    
	    if ("com.mivorio.dev236164.app241598.Radio135442.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	    	// This is computed before activity.playlist is replaced, because it compares the
	    	// service's playlist with the old one. A service that has no playlist at all counts as
	    	// playing this list.
	    	isPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			
	    	// The shuffle mode comes from the outgoing playlist through getPlaylistMode, so it
	    	// must be read before the swap.
	    	repeatMode = activity.getRepeatMode();
	    	playlistMode = activity.getPlaylistMode();
		    newPlaylist = Radio135442_PlaylistManager.getCurrentPlaylist();
		    
		    // When the manager has no current playlist, the old playlist, the list and the service
		    // are all left untouched.
		    if (newPlaylist != null) {
		    	activity.playlist = newPlaylist;
				
		    	activity.playlist.setRepeatMode(repeatMode);
			    activity.playlist.setPlaylistMode(playlistMode);
			    
			    // syncServicePlaylist carries the service's current track and playback state over
			    // to the new list before the list is redrawn.
			    activity.syncServicePlaylist(activity.playlist);
			    
			    activity.updateList(activity.getListView());
			    
				// Only the load path saves here; expandPlaylist already asks the manager to save
				// after expanding.
				activity.savePlaylist();
				
				if (isPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
			        activity.audioService.updatePlaylist();
				}
		        
			    activity.updateNowPlaying();
			    
				// The new list resets the display, so a paused track gets its blinking time label
				// back.
				if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused)
					activity.startProgressBlink();
		    }
	    	
	    	
	    } else if ("com.mivorio.dev236164.app241598.Radio135442.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	    	// A load that produced nothing falls back to rebuilding the playlist from its sources.
	    	activity.expandPlaylist();
	    	
	    } else if ("com.mivorio.dev236164.app241598.Radio135442.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	    	isPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			
	    	repeatMode = activity.getRepeatMode();
	    	playlistMode = activity.getPlaylistMode();
		    newPlaylist = Radio135442_PlaylistManager.getCurrentPlaylist();
		    
		    if (newPlaylist != null) {
		    	activity.playlist = newPlaylist;
				
		    	activity.playlist.setRepeatMode(repeatMode);
			    activity.playlist.setPlaylistMode(playlistMode);
			    
			    activity.syncServicePlaylist(activity.playlist);
			    
			    activity.updateList(activity.getListView());
			    
				if (isPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
			        activity.audioService.updatePlaylist();
				}
		    }

		    // The spinner is hidden even when no playlist came back, so it never stays on after a
		    // finished expansion.
		    activity.hideRefreshProgress();
		    
	    } else if ("com.mivorio.dev236164.app241598.Radio135442.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
	    	// Nothing to do after saving
	    	
	    } else if ("com.mivorio.dev236164.app241598.Radio135442.PlaylistManager.broadcast.ERROR".equals(action)) {
			s = intent.getStringExtra("com.mivorio.dev236164.app241598.PlaylistManager.extra.STATUS");
			if (s != null) {
				// The status name must match a PlaylistStatus constant or valueOf throws; only
				// ERROR_EXPANDING leads to any action.
				status = PlaylistStatus.valueOf(s);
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
