/*
 * Applies audio service broadcasts to the Radio135429 screen: playback state changes, seek
 * positions, now-playing text and errors. Each broadcast is ignored unless the activity's playlist
 * has the same source as the service's playlist, so playback of another playlist leaves this
 * screen alone. The activity registers this receiver in onStart and unregisters it in onStop, so
 * updates arrive only while the activity is started. It reads and writes the activity's
 * package-visible fields, such as seekBar, progressTicker, currentTimeView and statusText,
 * directly.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio135429$AudioServiceReceiver extends BroadcastReceiver {
	final Radio135429 activity;
	
	public Radio135429$AudioServiceReceiver(Radio135429 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Checked once per broadcast; every action branch below runs only for this activity's own
		// playlist.
		boolean isThisPlaylist = activity.isPlayingThisPlaylist();
		if (isThisPlaylist) {
			if ("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.STATE");
				intent.getIntExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 0);
				// A missing STATE extra makes valueOf throw NullPointerException, and a name that
				// is not a PlaybackState constant makes it throw IllegalArgumentException.
				switch (PlaybackState.valueOf(stateName)) {
					// While a new track loads, the screen shows the service's now-playing text and
					// the pause button, and the seek bar and time are reset to zero.
					case Preparing: {
								if (activity.audioService != null) {
									String title = activity.audioService.getNowPlayingText();
									activity.setTrackTitle(title);
								}
								activity.updatePlayPauseButtons(true);
								// Stops the ticker that the Paused case starts and sets the time
								// view VISIBLE again; this happens only when both the ticker and
								// the time view exist.
								if (activity.progressTicker != null) {
									if (activity.currentTimeView != null) {
										activity.progressTicker.stop();
										activity.currentTimeView.setVisibility(View.VISIBLE);
									}
								}
								if (activity.seekBar != null) {
									activity.seekBar.setProgress(0);
								}
								activity.setTimeText("0:00");
							}
							break;
					case Stopped: {
								String statusText;
								// The seek bar is looked up again here because onStop sets
								// activity.seekBar to null.
								if (activity.seekBar == null) {
									activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
								}
								if (activity.seekBar != null) {
									activity.seekBar.setProgress(0);
								}
								activity.setTimeText("0:00");
								activity.updatePlayPauseButtons(false);
								if (activity.progressTicker != null) {
									if (activity.currentTimeView != null) {
										activity.progressTicker.stop();
										activity.currentTimeView.setVisibility(View.VISIBLE);
									}
								}
								statusText = activity.statusText;
								// The title is blanked unless it already shows the no_track text,
								// so that placeholder stays after a stop; a null title is left as
								// it is.
								if (statusText != null && !statusText.equals(activity.getString(R.string.no_track))) {
									activity.setTrackTitle("");
								}
							}
							break;
					case Playing: {
								// updateNowPlaying refreshes the time and buttons, and schedules
								// the one-second progress update while the service is playing.
								activity.updateNowPlaying();
								activity.updatePlayPauseButtons(true);
								if (activity.progressTicker != null) {
									if (activity.currentTimeView != null) {
										activity.progressTicker.stop();
										activity.currentTimeView.setVisibility(View.VISIBLE);
									}
								}
							}
							break;
					case Paused: {
								activity.updatePlayPauseButtons(false);
								if (activity.progressTicker != null) {
									activity.progressTicker.start();
								}
							}
							break;
				}
				// Every state change makes the list rows redraw against the new playback state.
				BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();
				if (baseAdapter != null) {
					baseAdapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED".equals(action)) {
				// A missing SEEK_POSITION extra counts as 0; the time text is always updated, and
				// the seek bar only when it exists.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.NOW_PLAYING_TEXT");
				// An empty or missing text becomes no_track. While the service is Stopped, a real
				// text is blanked unless the current title is null or already no_track.
				if (title == null || title.length() == 0) {
					title = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
					String statusText = activity.statusText;
					if (statusText != null && !statusText.equals(activity.getString(R.string.no_track))) {
						title = "";
					}
				}
				activity.setTrackTitle(title);
			} else if ("com.mivorio.dev236164.app241598.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.ERROR_MESSAGE");
				// A null message leaves the current title unchanged.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
