/*
 * Turns the audio service's broadcasts into updates of the radio activity's controls, but only
 * while the service is playing the activity's own playlist. State changes switch the play and
 * pause buttons, the paused-time blinking, the seek bar and the title, then redraw the list.
 * Position broadcasts update the seek bar and elapsed time, and text and error broadcasts update
 * the title. The activity registers it in onStart and unregisters it in onStop, and it reads and
 * writes the activity's package-private fields directly.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio135437$AudioServiceReceiver extends BroadcastReceiver {
    final Radio135437 activity;

    public Radio135437$AudioServiceReceiver(Radio135437 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // Every broadcast is ignored when the service holds another playlist or no service object
        // is set, so playback of a different playlist leaves these controls untouched.
        if (activity.isPlayingFromPlaylist()) {
            if ("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED".equals(action)) {
                final String stateText = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.STATE");
                intent.getIntExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws NullPointerException when the STATE extra is missing and
                // IllegalArgumentException when it names no PlaybackState constant, so the extra
                // must carry an exact constant name.
                final PlaybackState state = PlaybackState.valueOf(stateText);
                switch (state) {
                    // Preparing shows the service's now-playing text, shows the pause button,
                    // stops blinking and rewinds the seek bar and time to zero before playback
                    // begins.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlinking();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;

                    case Stopped:
                        activity.resetProgress();
                        activity.updatePlayPauseButtons(false);
                        activity.stopTimeBlinking();
                        // The title is cleared only when it holds something other than the
                        // no_track text, so that placeholder stays visible once it is shown.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    case Playing:
                        activity.refreshNowPlayingUi();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlinking();
                        break;

                    // Paused starts the time blinking and shows the play button; Playing and
                    // Stopped turn the blinking off again.
                    case Paused: {
                        activity.updatePlayPauseButtons(false);
                        activity.startTimeBlinking();
                        break;
                    }

                    default:
                        break;
                }

                // Every state change redraws the list; the adapter must be a BaseAdapter for this
                // cast.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar is nulled in onStop and may be absent from the layout, so the time
                // text is updated even without it.
                if (activity.seekBar != null) {
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setTimeText(TimeFormatter.format(seekPosition));
                }
                else {
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(seekPosition));
                }

            }
            else if ("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String statusText = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.NOW_PLAYING_TEXT");
                // A non-empty text is replaced by an empty title when the service is stopped and
                // the title is not the no_track placeholder, matching the Stopped case above; a
                // null or empty text shows no_track.
                if (statusText != null && statusText.length() != 0) {
                    if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        statusText = "";
                    }
                }
                else {
                    statusText = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(statusText);
            }
            else if ("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here.
            }
            else if ("com.mivorio.dev236164.app241598.broadcast.ERROR".equals(action)) {
                // An error replaces the title with its message; a missing message leaves the title
                // as it is.
                final String message = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.ERROR_MESSAGE");
                if (message != null) activity.setTrackTitle(message);
            }
        }
    }
}
