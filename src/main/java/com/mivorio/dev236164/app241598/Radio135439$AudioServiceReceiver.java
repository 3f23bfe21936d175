/*
 * Updates the radio screen from playback broadcasts, but only while the bound service is playing
 * that screen's own playlist. STATE_CHANGED switches the play and pause buttons, the time text,
 * the seek bar and the blinking of the time view, then redraws the list. POSITION_CHANGED moves
 * the seek bar and time text, and NOW_PLAYING_TEXT_CHANGED and ERROR rewrite the track title. It
 * reads and writes the activity's package-visible fields directly. It is registered without a
 * handler, so onReceive runs on the main thread, where touching views is allowed.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receiver for playback broadcasts from AudioService
 */
public class Radio135439$AudioServiceReceiver extends BroadcastReceiver 
{
	/**
	 * Activity whose fields are read and updated; set once in the constructor.
	 */
	final Radio135439 radio;
	
    public Radio135439$AudioServiceReceiver(Radio135439 radio)
    {
        this.radio = radio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) 
    {
    	String action=intent.getAction();
    	// Every broadcast is ignored while the service is unbound or playing some other playlist.
    	if (radio.isPlayingPlaylist())
    	{
	    	if ("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED".equals(action))
	    	{
	    		String stateName=intent.getStringExtra("com.mivorio.dev236164.app241598.extra.STATE");
	    		int playerType = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 0);
	        	// A missing or unknown STATE extra makes valueOf throw.
	        	switch (PlaybackState.valueOf(stateName))
	        	{
	        	case Playing:
	                radio.refreshNowPlaying();
	                Radio135439.showPlayState(radio, true);
	                // Stopping the blink and forcing the time view visible undoes a Paused blink,
	                // which may have left the view hidden.
	                if (radio.controlsHider != null && radio.timeCurrentView != null)
	                {
	                	radio.controlsHider.stopBlinking();
	                	radio.timeCurrentView.setVisibility(View.VISIBLE);
	                }
	                break;
	        	// Preparing shows the service's now-playing text and resets the seek bar and time
	        	// to the start before playback begins.
	        	case Preparing:
	        		if (radio.audioService != null)
	        			radio.setTrackTitle(radio.audioService.getNowPlayingText());
	                Radio135439.showPlayState(radio, true);
	                if (radio.controlsHider != null && radio.timeCurrentView != null)
	                {
	                	radio.controlsHider.stopBlinking();
	                	radio.timeCurrentView.setVisibility(View.VISIBLE);
	                }
	                if (radio.seekBar != null)
	                	radio.seekBar.setProgress(0);
	                Radio135439.showTimeText(radio, "0:00");
	        		break;
	        	// The seek bar is looked up again here because onStop clears the cached reference.
	        	case Stopped:
	        		if (radio.seekBar == null)
	        			radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
	        		if (radio.seekBar != null)
	        			radio.seekBar.setProgress(0);
	        		Radio135439.showTimeText(radio, "0:00");
	        		Radio135439.showPlayState(radio, false);
	                if (radio.controlsHider != null && radio.timeCurrentView != null)
	                {
	                	radio.controlsHider.stopBlinking();
	                	radio.timeCurrentView.setVisibility(View.VISIBLE);
	                }
	        		// Clears the title unless it already shows the no_track string, so a stopped
	        		// player shows no stale track name; a null status leaves it alone.
	        		if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
	        			radio.setTrackTitle("");
	        		break;
	        	// Paused shows the play button and starts blinking the time view.
	        	case Paused:
	        		Radio135439.showPlayState(radio, false);
	                if (radio.controlsHider != null)
	                	radio.controlsHider.startBlinking();
	        		break;
	        	default:
	        		break;
	        	}
	        	
	        	// The list is redrawn after every state change, whatever the state.
	        	BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
	            if (adapter != null)
	            	adapter.notifyDataSetChanged();
	    	}
	    	else
	    	if ("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED".equals(action))
	    	{
	    		// The position goes to both the seek bar and the time text; without a seek bar
	    		// only the text is updated.
	    		if (radio.seekBar != null)
	    		{
		    		int duration = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
		    		radio.seekBar.setProgress(duration);
		    		Radio135439.showTimeText(radio, TimeFormat.format(duration));
	    		}
	    		else
	    		{
		    		int duration = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
		    		Radio135439.showTimeText(radio, TimeFormat.format(duration));
	    		}
	    	}
	    	else
	    	if ("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
	    	{
	    		String text=intent.getStringExtra("com.mivorio.dev236164.app241598.extra.NOW_PLAYING_TEXT");
	    		// Empty text becomes the no_track string. Non-empty text is blanked while the
	    		// service is stopped and the title does not already show no_track, so a stopped
	    		// screen shows no track name.
	    		if (text == null || text.length() == 0)
	    			text = radio.getString(R.string.no_track);
	    		else
		        if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped 
		        		&& radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
		    		text = "";
	    		radio.setTrackTitle(text);
	    	}
	    	else
	    	if ("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED".equals(action))
	    	{
	    		// Track changes need no handling here
	    	}
	    	else
	        if ("com.mivorio.dev236164.app241598.broadcast.ERROR".equals(action))
	        {
	        	// A null message leaves the title unchanged.
	        	String errorMessage=intent.getStringExtra("com.mivorio.dev236164.app241598.extra.ERROR_MESSAGE");
	        	if (errorMessage != null)
	        		radio.setTrackTitle(errorMessage);	        
	        }
    	}
    }
}
