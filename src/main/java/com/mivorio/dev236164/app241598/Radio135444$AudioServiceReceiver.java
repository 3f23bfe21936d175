/*
 * Turns playback broadcasts from the audio service into updates of the owning Radio135444 screen:
 * play and pause buttons, the blinking time text, the seek bar, the track title and the list rows.
 * Every broadcast is ignored unless the activity's playlist is the one the service is playing, so
 * playback of another playlist never changes this screen. The receiver keeps the activity it was
 * built with and works through its package-level fields and static helpers, so it is registered in
 * the activity's onStart and unregistered in its onStop.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio135444$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Set once by the constructor; every UI change made by this receiver goes through this
     * activity.
     */
    final Radio135444 activity;

    public Radio135444$AudioServiceReceiver(Radio135444 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Gate for all actions: a broadcast about a different playlist leaves the screen
        // untouched.
        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra(
                        "com.mivorio.dev236164.app241598.extra.STATE");
                intent.getIntExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE",
                        0);
                // valueOf needs an exact constant name; a missing extra (null) throws
                // NullPointerException and an unknown name throws IllegalArgumentException.
                PlayerState state =
                        PlayerState.valueOf(stateString);
                switch (state) {
                    // Preparing: show the service's now-playing text as the title, show pause
                    // instead of play, end any pause blinking, and reset the seek bar and time to
                    // zero for the new track.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        Radio135444.accessUpdatePlayButtons(activity, true);
                        Radio135444.stopBlinking(activity);
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        Radio135444.accessSetTimeText(activity, "0:00");
                        break;
                    // Stopped: zero the progress, show play, end blinking, and blank the title
                    // unless it already shows the no-track text, so that placeholder survives a
                    // stop.
                    case Stopped:
                        Radio135444.resetProgress(activity);
                        Radio135444.accessUpdatePlayButtons(activity, false);
                        Radio135444.stopBlinking(activity);
                        if ((activity.statusText != null) &&
                                (!activity.statusText.equals(
                                        activity.getString(R.string.no_track)))) {
                            // Clear title
                            activity.setTrackTitle("");
                        }
                        break;
                    // Playing: refreshPlaybackUi restores the time text and schedules the
                    // one-second time updater, then the buttons are forced into the playing
                    // layout.
                    case Playing:
                        Radio135444.isSeekBarEnabled();
                        Radio135444.isTimeDisplayEnabled();
                        activity.refreshPlaybackUi();
                        // Make sure the play and pause buttons are in the correct state
                        Radio135444.accessUpdatePlayButtons(activity, true);
                        Radio135444.stopBlinking(activity);
                        break;
                    // Paused: show play and start the time blinking that a later Preparing,
                    // Stopped or Playing state ends through stopBlinking.
                    case Paused:
                        Radio135444.accessUpdatePlayButtons(activity, false);
                        Radio135444.startBlinking(activity);
                        break;
                    default:
                        break;
                }
                // Rows are redrawn so the highlighted current track follows the new state; the
                // adapter is null before the list has been filled.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED".equals(action)) {
                // With a seek bar the position drives both the bar and the time label, without one
                // only the label changes; a missing extra gives position 0, the same text as a
                // reset.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra(
                            "com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    Radio135444.accessSetTimeText(activity, Radio135444.formatTime(position));
                } else {
                    Radio135444.isTimeDisplayEnabled();
                    int position = intent.getIntExtra(
                            "com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
                    Radio135444.accessSetTimeText(activity, Radio135444.formatTime(position));
                }
            } else if ("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio135444.isNowPlayingEnabled();
                String nowPlayingText =
                        intent.getStringExtra("com.mivorio.dev236164.app241598.extra.NOW_PLAYING_TEXT");
                String title;
                // Empty or missing text falls back to the no-track string. Otherwise, if the
                // service reports Stopped and the current title is not the no-track text, the
                // title is blanked, matching the Stopped case above, so metadata text does not
                // reappear after a stop.
                if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
                    title = activity.getString(R.string.no_track);
                } else {
                    title = nowPlayingText;
                    if ((activity.audioService != null) &&
                            (activity.audioService.getState() == PlayerState.Stopped)) {
                        if ((activity.statusText != null) &&
                                (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
                            title = "";
                        }
                    }
                }
                activity.setTrackTitle(title);
            } else if (!"com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev236164.app241598.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches here, since TRACK_CHANGED is excluded first; the message
                // replaces the title, and a missing message leaves the title as it was.
                String message = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
