/*
 * Copies the audio service's broadcasts onto the activity's controls, but only while the service
 * holds the activity's own playlist. STATE_CHANGED picks the play or pause button, starts or stops
 * the progress updater, resets or fills the title, and then redraws the list rows.
 * POSITION_CHANGED moves the seek bar and time text, NOW_PLAYING_TEXT_CHANGED sets the title line,
 * and ERROR shows its message there. The receiver reaches private activity behaviour through the
 * activity's static helpers, and the activity registers it in onStart and unregisters it in
 * onStop.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio135435$AudioServiceReceiver extends BroadcastReceiver {

	final Radio135435 activity;

	public Radio135435$AudioServiceReceiver(Radio135435 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action;

		action = intent.getAction();
		// Broadcasts that arrive before the service is bound, or while it holds a different
		// playlist, are dropped.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED".equals(action)) {
				PlaybackState state;
				final String stateName;
				stateName = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.STATE");
				intent.getIntExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 0);
				// The STATE extra must be the exact name of a PlaybackState constant; Enum.valueOf
				// throws for a null or unknown name, and nothing here catches it.
				state = PlaybackState.valueOf(stateName);
				switch (state) {
					case Preparing: {
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getTrackTitle()); 
						}
						Radio135435.showPlayPauseButtons(activity, true);
						Radio135435.startProgressUpdates(activity);
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						Radio135435.updateTimeText(activity, "0:00");
						break;
					}
					case Stopped: {
						Radio135435.resetSeekBar(activity);
						Radio135435.showPlayPauseButtons(activity, false);
						Radio135435.stopProgressUpdates(activity);
						// The title is cleared only when it holds something other than the
						// no_track text, so a no-track message stays visible after stopping.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					}
					case Playing: {
						Radio135435.isAlbumArtEnabled();
						Radio135435.isStreamOnly();
						activity.updateNowPlayingUi();
						Radio135435.showPlayPauseButtons(activity, true);
						Radio135435.startProgressUpdates(activity);
						break;
					}
					case Paused: {
						Radio135435.showPlayPauseButtons(activity, false);
						Radio135435.stopProgressUpdates(activity);
						break;
					}
					default:
						break;
				}
				BaseAdapter a = (BaseAdapter)activity.getListAdapter(); 
				if (a != null) {
					a.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					final int position = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					Radio135435.updateTimeText(activity, Radio135435.formatPosition(position));
				} else {
					Radio135435.isStreamOnly();
					final int position = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
					Radio135435.updateTimeText(activity, Radio135435.formatPosition(position));
				}
			}
			else if ("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Radio135435.isNowPlayingTextEnabled();
				String nowPlayingText;
				nowPlayingText = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.NOW_PLAYING_TEXT");
				// Missing or empty text falls back to the no_track string. Suppose the service is
				// Stopped and the title reads something other than no_track: a new text "Song"
				// then becomes an empty title instead.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null &&
							activity.audioService.getState() == PlaybackState.Stopped &&
							activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				} 
				activity.setTrackTitle(nowPlayingText);
			}
			else if ("com.mivorio.dev236164.app241598.broadcast.ERROR".equals(action)) {
				String errorMessage;
				errorMessage = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.ERROR_MESSAGE");
				// A broadcast without ERROR_MESSAGE leaves the title as it was.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}

}
