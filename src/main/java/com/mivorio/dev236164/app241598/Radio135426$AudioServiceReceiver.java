/*
 * Turns audio service broadcasts into updates of the radio activity's player controls, but only
 * while the service is playing the activity's own playlist. State changes toggle the play and
 * pause buttons, start or stop the progress timer and reset the time display. Position changes
 * move the seek bar and time text, and now-playing text and error messages become the title.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Used to catch audio service events
 */
public class Radio135426$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields each broadcast updates; it is set once in the
     * constructor.
     */
    final Radio135426 radio;

    public Radio135426$AudioServiceReceiver(Radio135426 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();

        // Every action is ignored unless the service's playlist is the same as the activity's, as
        // checked by isPlayingPlaylist.
        final boolean inList = radio.isPlayingPlaylist();
        if (inList) {
            if ("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED".equals(action)) {
                // Update the Play and Pause buttons
                String playbackStateString = intent
                        .getStringExtra("com.mivorio.dev236164.app241598.extra.STATE");
                intent.getIntExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 0);
				// The STATE extra must be the exact name of a PlaybackState constant; an unknown
				// name makes valueOf throw IllegalArgumentException and a missing extra throws
				// NullPointerException.
				switch (PlaybackState.valueOf(playbackStateString)) {
                    case Preparing:
                        // Player is loading the stream, so put up the title of the item
                        if (radio.audioService != null) {
                            radio.setTitleText(radio.audioService.getNowPlayingText());
                        }
                        // Preparing counts as playing for the buttons, so pause shows while the
                        // stream loads.
                        radio.updatePlayButtons(true);
                        radio.showTimeView();
                        // Make sure we have the time and progress bar controls
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						break;

                    case Stopped:
                        radio.resetSeekBar();
                        radio.updatePlayButtons(false);
						radio.stopProgressTimer();
						// Make sure we set status to empty if stopped
						if (radio.statusText != null && !radio.statusText.equals(radio
								.getString(R.string.no_track))) {
                            radio.setTitleText("");
                        }
                        break;

                    case Playing:
                        // refreshPlayerUi re-reads the position from the service before the
                        // buttons are set.
                        radio.refreshPlayerUi();
                        radio.updatePlayButtons(true);
                        radio.showTimeView();
                        break;

                    case Paused:
					radio.updatePlayButtons(false);

					// Stop the progress timer
					radio.stopProgressTimer();
					break;

                    default:
                        break;
                }
                // Redraws every row so the list reflects the new state; the cast is there because
                // notifyDataSetChanged belongs to BaseAdapter.
                BaseAdapter baseAdapter = (BaseAdapter) radio.getListAdapter();
                if (baseAdapter != null)
                    baseAdapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED".equals(action)) {
                // The raw SEEK_POSITION value is used both as seek bar progress and for the time
                // text, so both read the same unit. The seek bar is only touched when already
                // cached, since onStop clears it.
                if (radio.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPosition);
                    radio.setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);

                    radio.setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Update the player title
                String text = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.NOW_PLAYING_TEXT");
                // An empty or missing now-playing text shows the no_track string instead.
                if (text == null || text.length() == 0) {
                    text = radio.getString(R.string.no_track);
                } else if (radio.audioService != null) {
                    if (radio.audioService.getPlaybackState() == PlaybackState.Stopped) {
                        // Stopped, so don't let a late-arriving intent set the title
                        if (radio.statusText != null && !radio.statusText.equals(radio
                                .getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                radio.setTitleText(text);
            } else if ("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update
            } else if ("com.mivorio.dev236164.app241598.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.ERROR_MESSAGE");
                // A null error message leaves the title as it was.
                if (message != null) {
                    radio.setTitleText(message);
                }
            }
        }
    }
}
