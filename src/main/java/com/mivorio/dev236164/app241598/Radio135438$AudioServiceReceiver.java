/*
 * Keeps the activity's player display in step with broadcasts from the audio service. The receiver
 * holds the activity passed to its constructor and acts only while that activity's playlist is the
 * one the service is playing. State changes set the title, the play/pause buttons, the blinking
 * time and the seek bar. Position changes move the seek bar and the time text, now-playing text
 * changes replace the title, and errors show their message as the title.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio135438$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The receiver reads and writes this activity's package-visible fields such as audioService,
	 * seekBar and statusText directly.
	 */
	final Radio135438 radio;
	
	public Radio135438$AudioServiceReceiver(Radio135438 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts about another playlist are dropped, so they cannot change this screen; with
		// no bound service or no playlist nothing happens.
		if (radio.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.STATE");
				intent.getIntExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 0);
				// valueOf throws if the state extra is missing or is not a PlaybackState name.
				switch (PlaybackState.valueOf(state)) {
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayPauseButtons(true);
					radio.stopTimeBlink();
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					break;
				case Stopped:
					radio.resetProgress();
					radio.updatePlayPauseButtons(false);
					radio.stopTimeBlink();
					// The title is blanked only when a real track title is showing; a null or
					// no_track status is left as it is.
					if (radio.statusText == null || radio.statusText.equals(radio.getString(R.string.no_track))) {
						// Nothing to do - the status was never set or is already set correctly
					} else {
						radio.setTrackTitle("");
					}
					break;
				case Playing:
					radio.updateNowPlaying();
					radio.updatePlayPauseButtons(true);
					radio.stopTimeBlink();
					break;
				case Paused:
					radio.updatePlayPauseButtons(false);
					radio.startTimeBlink();
					break;
				default:
					break;
				}
				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED".equals(action)) {
				if (radio.seekBar != null) {
					int seekPos = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPos);
					radio.setTimeText(TimeFormatter.format(seekPos));
				} else {
					int pos = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(pos));
				}
			} else if ("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String songName = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.NOW_PLAYING_TEXT");
				// A missing or empty text falls back to no_track. A real text is blanked instead
				// while the service is stopped and a track title is showing, which matches the
				// Stopped case above.
				if (songName == null || songName.length() == 0) {
					songName = radio.getString(R.string.no_track);
				} else if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped) {
					if (radio.statusText == null || radio.statusText.equals(radio.getString(R.string.no_track))) {
						// Nothing to do - the status was never set or is already set correctly
					} else {
						songName = "";
					}
				}
				radio.setTrackTitle(songName);
			} else if ("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do
			} else if ("com.mivorio.dev236164.app241598.broadcast.ERROR".equals(action)) {
				String msg = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.ERROR_MESSAGE");
				if (msg != null) {
					radio.setTrackTitle(msg);
				}
			}
		}
	}
}
