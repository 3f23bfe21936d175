/*
 * Keeps the activity's playback controls in step with broadcasts from the audio service, but only
 * while the service is playing the activity's own playlist. A state change is turned into a
 * PlaybackState and drives the play and pause buttons, the blinking time label, the seek bar and
 * the track title, and then redraws the list. Position, now-playing-text and error broadcasts each
 * update a single view. The activity creates and registers it in onStart for exactly these actions
 * and unregisters it in onStop.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receiver designed to catch State changed events passed from Player Service
 */
public class Radio135442$AudioServiceReceiver extends BroadcastReceiver {
	
	final Radio135442 activity;
	
	public Radio135442$AudioServiceReceiver(Radio135442 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action;
		String s;
		PlaybackState state;

		action = intent.getAction();

		// Broadcasts that arrive while the service plays some other playlist are dropped entirely,
		// so this screen does not mirror another list's playback.
		if (activity.isPlayingThisPlaylist()) {
			
	        if ("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED".equals(action)) {
		        s = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.STATE");
				intent.getIntExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 0);
				
		        // valueOf throws for a missing or unknown state name, so senders must always
		        // supply a valid STATE extra.
		        state = PlaybackState.valueOf(s);
				switch (state) {
				// Preparing already shows the pause button and rewinds the seek bar and label to
				// zero, so the new track starts from a clean display.
				case Preparing: {
					if (activity.audioService != null)
						activity.setTrackTitle(activity.audioService.getNowPlayingText());

			        activity.updatePlayPauseButtons(true);
			        activity.stopProgressBlink();
			        
			        if (activity.seekBar != null)
			        	activity.seekBar.setProgress(0);
			        activity.setTimeText("0:00");
					break;
				}
				
				// The title is blanked on stop unless it currently shows the no-track placeholder,
				// which is left in place.
				case Stopped: {
					activity.resetProgress();
			        activity.updatePlayPauseButtons(false);
			        activity.stopProgressBlink();

					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						activity.setTrackTitle("");
			        break;
			    }

				// A paused track keeps the play button visible and makes the time label blink
				// instead of advancing.
				case Paused: {
			        activity.updatePlayPauseButtons(false);
			        activity.startProgressBlink();
					break;
				}
				
				case Playing: {
			        activity.updateNowPlaying(); 
			        activity.updatePlayPauseButtons(true);
			        activity.stopProgressBlink();
					break;
				}

				default:
					break;
				}
	        	
	    		// Every state change redraws the list rows, whatever the new state is.
	    		BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
	    		if (adapter != null)
	    			adapter.notifyDataSetChanged();
	    			
	        } else if ("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED".equals(action)) {
				int seekPosition;
				// With a seek bar, both the bar and the label follow the position; without one,
				// only the label changes.
				if (activity.seekBar != null) {
					seekPosition = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setTimeText(TimeFormatter.format(seekPosition));
				} else {
					seekPosition = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	            s = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.NOW_PLAYING_TEXT");
	            // A missing or empty text falls back to the no-track string. While the service is
	            // stopped and a real title is showing, the incoming text is replaced by an empty
	            // title instead.
	            if (s == null || s.length() == 0)
	            	s = activity.getString(R.string.no_track);
	            else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
					s = "";
	            activity.setTrackTitle(s);
	            
	        } else if ("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED".equals(action)) {
	             // Nothing to do on a track change

	        } else if ("com.mivorio.dev236164.app241598.broadcast.ERROR".equals(action)) {
	            // The error text replaces the title only when the broadcast carries one.
	            s = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.ERROR_MESSAGE");
	            if (s != null)
		            activity.setTrackTitle(s);
	        }
		}
	}
}
