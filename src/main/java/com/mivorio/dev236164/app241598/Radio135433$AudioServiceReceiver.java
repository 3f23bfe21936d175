/*
 * Turns the audio service's broadcasts into on-screen playback state for the activity it is built
 * with. A broadcast is ignored unless the activity's playlist is the one the service is playing,
 * as tested by isPlayingPlaylist. State changes switch the play and pause buttons, the blinking
 * time display and the title, then redraw the list. Position and now-playing broadcasts update the
 * time and title text, and error broadcasts show their message as the title. The activity
 * registers it in onStart for these five actions and unregisters it in onStop.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio135433$AudioServiceReceiver extends BroadcastReceiver {
	final Radio135433 radio;

	public Radio135433$AudioServiceReceiver(Radio135433 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Broadcasts about another playlist, or arriving while no service is connected, change
		// nothing here.
		if (radio.isPlayingPlaylist()) {
			if ("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED".equals(action)) {
				String code = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.STATE");
				intent.getIntExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 0);
				// The STATE extra must name a PlaybackState constant, since valueOf throws on any
				// other string and on null.
				PlaybackState state = PlaybackState.valueOf(code);
				switch (state) {
					case Preparing:
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						Radio135433.setPlaying(radio, true);
						Radio135433.startBlink(radio);
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						Radio135433.showTime(radio, "0:00");
						break;
					case Stopped:
						Radio135433.resetProgress(radio);
						Radio135433.setPlaying(radio, false);
						Radio135433.stopBlink(radio);
						// A title that is null or equal to the no-track placeholder is kept, so
						// the placeholder survives a stop while a real track title is cleared.
						if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							radio.setTrackTitle("");
						}
						break;
					case Playing:
						Radio135433.hasSeekBar();
						Radio135433.hasTimeDisplay();
						radio.refreshNowPlaying();
						Radio135433.setPlaying(radio, true);
						Radio135433.startBlink(radio);
						break;
					case Paused:
						Radio135433.setPlaying(radio, false);
						Radio135433.stopBlink(radio);
						break;
					default:
						break;
				}

				// The list is redrawn after every state change so its rows are rebuilt against the
				// new playback state.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED".equals(action)) {
				// SEEK_POSITION defaults to 0, and the same value drives both the seek bar and the
				// formatted time text; without a seek bar only the text changes.
				if (radio.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					Radio135433.showTime(radio, Radio135433.formatTime(position));
				} else {
					Radio135433.hasTimeDisplay();
					int position = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
					Radio135433.showTime(radio, Radio135433.formatTime(position));
				}
			} else if ("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Radio135433.showsNowPlayingText();
				String text = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no-track placeholder; non-empty text is blanked while the
				// service is stopped and the current title is set to something other than that
				// placeholder, matching the Stopped case above.
				if (text == null || text.length() == 0) {
					text = radio.getString(R.string.no_track);
				} else if (radio.audioService != null) {
					if (radio.audioService.getState() == PlaybackState.Stopped) {
						if (radio.statusText != null) {
							if (!radio.statusText.equals(radio.getString(R.string.no_track))) {
								text = "";
							}
						}
					}
				}
				radio.setTrackTitle(text);
			} else if (!"com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev236164.app241598.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.ERROR_MESSAGE");
				if (message != null) {
					radio.setTrackTitle(message);
				}
			}
		}
	}
}
