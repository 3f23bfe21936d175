/*
 * Mirrors the audio service's broadcasts onto the Radio135431 screen. onReceive reads the intent
 * action and drops everything unless the service is playing the activity's own playlist. It then
 * routes state changes to button, seek bar and progress updater calls, position changes to the
 * seek bar and time text, and text changes and errors to the track title. The receiver keeps no
 * state beyond the activity it was built with, and it works directly on that activity's
 * package-private fields.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio135431$AudioServiceReceiver extends BroadcastReceiver {
    final Radio135431 activity;

    public Radio135431$AudioServiceReceiver(final Radio135431 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Radio135431 a = activity;
        String action = intent.getAction();
        // isPlayingPlaylist compares the service's playlist with the activity's localPlaylist, so
        // broadcasts about another list, or broadcasts that arrive before the service is bound,
        // leave this screen alone.
        if (!a.isPlayingPlaylist())
            return;

        if ("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED".equals(action)) {
            String changedState = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.STATE");
            intent.getIntExtra(
                    "com.mivorio.dev236164.app241598.extra.PLAYER_TYPE",
                    0);
            // An absent state extra, or a name that is not a PlaybackState constant (valueOf
            // throws IllegalArgumentException), ends handling without touching the UI.
            if (changedState == null) {
                return;
            }
            PlaybackState state;
            try {
                state = PlaybackState.valueOf(changedState);
            } catch (IllegalArgumentException e) {
                return;
            }
            switch (state) {
            // Preparing shows the pause control as if playing, stops the progress updater and
            // rewinds the display to 0:00 before the new track starts.
            case Preparing:
                if (a.audioService != null) {
                    a.setTrackTitle(a.audioService.getNowPlayingText());
                }
                a.updatePlayPauseButtons(true);
                a.stopProgressUpdater();
                if (a.seekBar != null) {
                    a.seekBar.setProgress(0);
                }
                a.setTimeText("0:00");
                break;

            case Stopped:
                a.resetSeekBar();

                a.updatePlayPauseButtons(false);

                a.stopProgressUpdater();

                // The title is cleared only if it is not already the no_track text, so that
                // placeholder survives a stop.
                if (a.statusText != null
                        && !a.statusText.equals(a.getString(R.string.no_track))) {
                    a.setTrackTitle("");
                }
                break;

            case Playing:
                a.refreshPlaybackUi();

                a.updatePlayPauseButtons(true);

                a.stopProgressUpdater();
                break;

            case Paused:
                a.updatePlayPauseButtons(false);

                // Only Paused starts the progress updater; every other recognised state either
                // stops it or leaves it alone.
                a.startProgressUpdater();
                break;

            default:
                break;
            }

            // update the list that shows whether item is playing or stopped
            final BaseAdapter adapter = (BaseAdapter) a.getListAdapter();
            // Rows redraw after any recognised state so their playing or stopped indicators follow
            // the service.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED".equals(action)) {

            // update the time code display
            if (a.seekBar != null) {
                // SEEK_POSITION serves both as the seek bar progress and, through TimeFormat, as
                // the time text; an absent extra gives 0.
                int position = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
                a.seekBar.setProgress(position);
                a.setTimeText(TimeFormat.format(position));
            } else {
                // When there is no seek bar reference (onStop nulls it), only the time text
                // follows the position.
                int position = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
                a.setTimeText(TimeFormat.format(position));
            }
        } else if ("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String statusText = intent
                    .getStringExtra("com.mivorio.dev236164.app241598.extra.NOW_PLAYING_TEXT");
            // An empty or absent text becomes the no_track string. A real text is replaced by an
            // empty title when the service reports Stopped and the title is not already no_track,
            // matching the Stopped state's handling.
            if (statusText != null && statusText.length() != 0) {
                if (a.audioService != null
                        && a.audioService.getPlaybackState() == PlaybackState.Stopped &&
                        a.statusText != null
                        && !a.statusText.equals(a.getString(R.string.no_track))) {
                    statusText = "";
                }
            } else {
                statusText = a.getString(R.string.no_track);
            }

            a.setTrackTitle(statusText);
        } else if ("com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED".equals(action)) {
        } else if ("com.mivorio.dev236164.app241598.broadcast.ERROR".equals(action)) {
            // An error replaces the title with the message; an absent message leaves the title
            // unchanged.
            String msg = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.ERROR_MESSAGE");
            if (msg != null) {
                a.setTrackTitle(msg);
            }
        }
    }
}
