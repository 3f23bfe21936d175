/*
 * Turns audio service broadcasts into updates on the radio activity's buttons, title, seek bar and
 * list, but only while the service is playing a playlist derived from the activity's own. State
 * changes switch the play and pause buttons and the progress timer, then redraw the list rows.
 * Position changes move the seek bar and time label, and now-playing text and error messages go to
 * the track title.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio135441$AudioServiceReceiver extends BroadcastReceiver {
	final Radio135441 activity;

	public Radio135441$AudioServiceReceiver(Radio135441 radio) {
		super();
		activity = radio;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();

		// Broadcasts about some other playlist are ignored entirely, so playback started from
		// another screen cannot overwrite this screen's title or buttons.
		final boolean same = activity.isPlaylistPlaying();
		if (same) {
			final BaseAdapter adapter;
			if ("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED".equals(action)) {
				final String stateName = intent
						.getStringExtra("com.mivorio.dev236164.app241598.extra.STATE");
				intent.getIntExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 0);

				switch (PlaybackState.valueOf(stateName)) {
				// A track being prepared starts from zero, so the seek bar and time label are
				// reset while the title is taken from the service.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getTrackTitle());
					}
					activity.updatePlayPauseButtons(true);
					activity.startProgressTimer();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;

				case Stopped:
					activity.resetProgress();
					activity.updatePlayPauseButtons(false);
					activity.stopProgressTimer();
					// The title is cleared only when something other than the no-track text is
					// showing.
					if (!((activity.statusText == null) || activity.statusText
							.equals(activity.getString(R.string.no_track)))) {
						activity.setTrackTitle("");
					}
					break;

				case Playing:
					activity.updateNowPlaying();
					activity.updatePlayPauseButtons(true);
					activity.startProgressTimer();
					break;

				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.stopProgressTimer();
					break;

				default:
					break;
				}

				// Rows are redrawn after every state change so the current-track row reflects the
				// new state.
				adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED".equals(action)) {
				// Both branches put the same formatted position in the time label; the seek bar is
				// moved only when the activity holds one.
				if (activity.seekBar != null) {
					final int pos = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(pos);
					activity.setTimeText(TimeFormatter.formatTime(pos));
				} else {
					final int position = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.formatTime(position));
				}
			} else if ("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlaying = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.NOW_PLAYING_TEXT");
				// Empty or missing text falls back to the no-track string; non-empty text is
				// blanked when the service has stopped and the title currently shows something
				// other than the no-track string.
				if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
					nowPlaying = activity.getString(R.string.no_track);
				} else {
					boolean stopped = false;
					if (activity.audioService != null) {
						stopped = activity.audioService.getPlaybackState() == PlaybackState.Stopped;
					}
					if (stopped && !((activity.statusText == null) || activity.statusText
							.equals(activity.getString(R.string.no_track)))) {
						nowPlaying = "";
					}
				}
				activity.setTrackTitle(nowPlaying);
			} else if ("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED".equals(action)) {
				// track changes need no update here
			} else if ("com.mivorio.dev236164.app241598.broadcast.ERROR".equals(action)) {
				final String message = intent
						.getStringExtra("com.mivorio.dev236164.app241598.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
