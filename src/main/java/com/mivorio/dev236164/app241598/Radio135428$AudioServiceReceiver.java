/*
 * Turns the audio service's broadcasts into updates of the radio screen it was built with.
 * onReceive first checks that the service is playing the activity's own playlist, then dispatches
 * on the action. State changes drive the play/pause buttons, progress timer, seek bar and title;
 * position changes update the seek bar and time text; text changes and errors replace the title.
 * It reads and writes the activity's package-visible fields directly. The activity registers it in
 * onStart and unregisters it in onStop.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * BroadcastReceiver which handles the service's broadcast.
 */
public class Radio135428$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Screen to update; fixed at construction and read on every broadcast.
     */
    final Radio135428 activity;

    public Radio135428$AudioServiceReceiver(Radio135428 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Broadcasts are ignored unless the service's playlist is the activity's own, so another
        // screen's playback never changes this one.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED".equals(action)) {
                String stateCode = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.STATE");
                intent.getIntExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 0);
                // valueOf needs the extra to be an exact constant name; a missing or unknown name
                // throws instead of being skipped.
                PlaybackState state = PlaybackState.valueOf(stateCode);
                switch (state) {
                    // Preparing shows the pause button early and resets the position display to
                    // the start before playback begins.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        // In every state but Paused the progress timer is stopped and the time
                        // view forced visible; only Paused starts the timer.
                        if (activity.progressTimer != null && activity.currentTimeView != null) {
                            activity.progressTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        // onStop clears seekBar, so the Stopped case looks it up again before
                        // resetting it.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null && activity.currentTimeView != null) {
                            activity.progressTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // Clears the title only when it shows track text; a title already equal to
                        // the no_track string is left alone.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // Playing refreshes title, time and buttons from the service before the
                        // timer is stopped.
                        activity.updateNowPlayingUi();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTimer != null && activity.currentTimeView != null) {
                            activity.progressTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null) {
                            activity.progressTimer.start();
                        }
                        break;
                }

                // After any state change the list adapter is notified so the rows are redrawn with
                // the new state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches format the same millisecond position for the time text; only the
                // seek bar update depends on the bar being found.
                if (activity.seekBar != null) {
                    final int positionMillis = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);

                    activity.seekBar.setProgress(positionMillis);
                    String currentTime = TimeFormatter.format(positionMillis);
                    activity.setCurrentTime(currentTime);
                }
                else {
                    final int positionMillis = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
                    String currentTime = TimeFormatter.format(positionMillis);
                    activity.setCurrentTime(currentTime);
                }
            }
            else if ("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no_track string. Non-empty text is blanked
                // when the service is Stopped and the title shows something other than no_track;
                // for example a stopped service with title Song that receives Song again ends with
                // an empty title.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (activity.audioService != null
                            && activity.audioService.getPlaybackState() == PlaybackState.Stopped) {
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }
                else {
                    nowPlayingText = activity.getString(R.string.no_track);
                }

                activity.setTrackTitle(nowPlayingText);
            }
            else if ("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev236164.app241598.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.ERROR_MESSAGE");
                // A broadcast with no message leaves the title unchanged.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
