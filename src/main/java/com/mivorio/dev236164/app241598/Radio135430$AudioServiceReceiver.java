/*
 * Turns playback broadcasts from the audio service into updates of the radio activity's controls.
 * It acts only while the activity's playlist is the one the service is playing; in every other
 * case the broadcast is dropped. State changes reset or restore the seek bar, elapsed time, play
 * and pause buttons and position timer, then redraw the list. Position broadcasts move the seek
 * bar and time, and now-playing text and error messages go to the track title. It reads and writes
 * the activity's package-visible fields directly, so those fields must not become private.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio135430$AudioServiceReceiver extends BroadcastReceiver {
    final Radio135430 radio;
    /**
     * Holds the activity whose fields are updated; the activity creates and registers this
     * receiver in onStart and unregisters it in onStop.
     */
    public Radio135430$AudioServiceReceiver(Radio135430 audioActivity) {
        radio = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // isPlayingFromPlaylist needs a bound service whose playlist is the same as the
        // activity's, so playback of another playlist never moves these controls.
        if (radio.isPlayingFromPlaylist()) {
            if ("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED".equals(action)) {
                String newState = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.STATE");
                intent.getIntExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for an unknown state name and
                // NullPointerException when the STATE extra is missing.
                switch (PlaybackState.valueOf(newState)) {
                    case Stopped: {
                        // The seek bar is looked up again when needed because onStop clears the
                        // cached reference.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }

                        radio.setTimeText("0:00");

                        radio.updatePlayPauseButtons(false);

                        // Only the Paused case starts the position timer; each other handled state
                        // stops it and forces the time label visible, so the timer's effect on the
                        // label runs only while paused.
                        if (radio.timeView != null && radio.positionTimer != null) {
                            radio.positionTimer.stop();
                            radio.timeView.setVisibility(View.VISIBLE);
                        }

                        // The title is blanked after a stop unless it already shows the no_track
                        // text, so that placeholder survives.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    }
                    case Preparing: {
                        // The title is taken from the service here because a new track is being
                        // prepared and no NOW_PLAYING_TEXT broadcast may have arrived yet.
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        if (radio.timeView != null && radio.positionTimer != null) {
                            radio.positionTimer.stop();
                            radio.timeView.setVisibility(View.VISIBLE);
                        }
                        // Clear to account for interrupted playback.
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    }
                    case Paused: {
                        radio.updatePlayPauseButtons(false);
                        if (radio.positionTimer != null) {
                            radio.positionTimer.start();
                        }
                        break;
                    }
                    case Playing: {
                        // refreshPlaybackUi reloads the title and time from the service and
                        // schedules the periodic position update before the buttons are set.
                        radio.refreshPlaybackUi();
                        radio.updatePlayPauseButtons(true);
                        if (radio.timeView != null && radio.positionTimer != null) {
                            radio.positionTimer.stop();
                            radio.timeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    default:
                        break;
                }

                // The list is redrawn after every state broadcast, including an unhandled state,
                // so rows follow the new state; the adapter is assumed to be a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar only the time text is updated; a missing SEEK_POSITION extra
                // counts as position 0.
                if (radio.seekBar != null) {
                    int position = intent.getIntExtra(
                            "com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra(
                            "com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String newText = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.NOW_PLAYING_TEXT");

                // A missing or empty text becomes the no_track placeholder.
                if (newText == null || newText.length() == 0) {
                    newText = radio.getString(R.string.no_track);
                } else {
                    // While the service is stopped and the title is not already the placeholder, a
                    // non-empty text is replaced with an empty one, so late text does not bring
                    // back a title cleared by the Stopped case.
                    if (radio.audioService != null
                            && radio.audioService.getPlaybackState()
                            == PlaybackState.Stopped
                            && radio.statusText != null
                            && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        newText = "";
                    }
                }

                radio.setTrackTitle(newText);
            } else if ("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update on a track change.
            } else if ("com.mivorio.dev236164.app241598.broadcast.ERROR".equals(action)) {
                String errorText = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.ERROR_MESSAGE");
                // An ERROR broadcast without a message leaves the title unchanged.
                if (errorText != null) {
                    radio.setTrackTitle(errorText);
                }
            }
        }
    }
}
