/*
 * Keeps the activity's playback controls in step with the audio service by reacting to its
 * broadcasts. The activity registers it in onStart and unregisters it in onStop. Every action is
 * ignored unless the activity's playlist is the one the service is playing. STATE_CHANGED resets
 * or updates the seek bar, the time text, the play/pause buttons and the blinking of the time
 * view. POSITION_CHANGED moves the position display, NOW_PLAYING_TEXT_CHANGED sets the title, and
 * ERROR shows the service's message in the title line.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio135434$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields this receiver updates directly; it is fixed when the
     * receiver is constructed.
     */
    final com.mivorio.dev236164.app241598.Radio135434 activity;

    public Radio135434$AudioServiceReceiver( final com.mivorio.dev236164.app241598.Radio135434 h) {
        super();
        this.activity = h;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final com.mivorio.dev236164.app241598.Radio135434 h = this.activity;
        final String action = intent.getAction();
        // Broadcasts about a playlist other than the one shown here leave the UI untouched.
        if (h.isPlayingHere()) {
            if ("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED".equals(action)) {
                final String stringExtra = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.STATE");
                intent.getIntExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlaybackState constant, because
                // Enum.valueOf rejects any other string.
                switch (PlaybackState.valueOf(stringExtra)) {
                    case Stopped: {
                        // The seek bar is cleared in onStop, so it is looked up again here on
                        // demand.
                        if (h.seekBar == null) {
                            h.seekBar = (SeekBar) h.findViewById(R.id.seekbar);
                        }
                        if (h.seekBar != null) {
                            h.seekBar.setProgress(0);
                        }
                        h.setTimeText("0:00");
                        h.updatePlayPauseButtons(false);
                        if (h.progressUpdater != null && h.timeView != null) {
                            h.progressUpdater.stopBlinking();
                            h.timeView.setVisibility(0);
                        }
                        // The title is blanked only if it is not already the no_track placeholder,
                        // so that placeholder survives a stop.
                        if (h.statusText != null && !h.statusText.equals(h.getString(R.string.no_track))) {
                            h.setTrackTitle("");
                        }
                        break;
                    }
                    case Preparing: {
                        if (h.audioService != null) {
                            h.setTrackTitle(h.audioService.getNowPlayingText());
                        }
                        h.updatePlayPauseButtons(true);
                        if (h.progressUpdater != null && h.timeView != null) {
                            h.progressUpdater.stopBlinking();
                            h.timeView.setVisibility(0);
                        }
                        if (h.seekBar != null) {
                            h.seekBar.setProgress(0);
                        }
                        h.setTimeText("0:00");
                        break;
                    }
                    case Playing: {
                        // refreshPlaybackUi rereads the position from the service and schedules
                        // the once-a-second position updater.
                        h.refreshPlaybackUi();
                        h.updatePlayPauseButtons(true);
                        if (h.progressUpdater != null && h.timeView != null) {
                            h.progressUpdater.stopBlinking();
                            h.timeView.setVisibility(0);
                        }
                        break;
                    }
                    case Paused: {
                        h.updatePlayPauseButtons(false);
                        // While paused, the time view blinks; every other state stops the blinking
                        // and leaves the time visible (0 is View.VISIBLE).
                        if (h.progressUpdater != null) {
                            h.progressUpdater.startBlinking();
                        }
                        break;
                    }
                    default:
                        break;
                }
                // The rows are redrawn after every state change so the list can show the new state
                // of the current track.
                final BaseAdapter baseAdapter = (BaseAdapter)h.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED".equals(action)) {
                // The raw position sets the seek bar, and TimeFormatter turns the same value into
                // the text; without a seek bar, only the text changes.
                if (h.seekBar != null) {
                    final int intExtra2 = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
                    h.seekBar.setProgress(intExtra2);
                    h.setTimeText(TimeFormatter.format(intExtra2));
                }
                else {
                    final int intExtra3 = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
                    h.setTimeText(TimeFormatter.format(intExtra3));
                }
            }
            else if ("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String stringExtra2 = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no_track placeholder. Non-empty text is
                // replaced by "" when the service is stopped and the title is not already the
                // placeholder.
                if (stringExtra2 != null && stringExtra2.length() != 0) {
                    if (h.audioService != null && h.audioService.getState() == PlaybackState.Stopped && h.statusText != null
                            && !h.statusText.equals(h.getString(R.string.no_track))) {
                        stringExtra2 = "";
                    }
                }
                else {
                    stringExtra2 = h.getString(R.string.no_track);
                }
                h.setTrackTitle(stringExtra2);
            }
            else if (!"com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev236164.app241598.broadcast.ERROR".equals(action)) {
                final String stringExtra3 = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.ERROR_MESSAGE");
                if (stringExtra3 != null) {
                    h.setTrackTitle(stringExtra3);
                }
            }
        }
    }
}
