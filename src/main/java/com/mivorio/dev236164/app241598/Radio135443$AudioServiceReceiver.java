/*
 * Turns playback broadcasts from the audio service into updates of the radio screen's controls,
 * title, time text and seek bar, writing straight into the activity's package-visible fields and
 * calling its helpers. Every action is ignored unless the service is playing the screen's own
 * playlist. STATE_CHANGED switches on the reported state and then redraws the track list,
 * POSITION_CHANGED moves the seek bar and time, and NOW_PLAYING_TEXT_CHANGED and ERROR replace the
 * title text.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio135443$AudioServiceReceiver extends BroadcastReceiver {
   final Radio135443 radio;

   public Radio135443$AudioServiceReceiver(Radio135443 radio) {
      super();
       this.radio = radio;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // isPlayingThisPlaylist is false while the service is unbound or holds a different playlist,
      // so broadcasts about other playback leave this screen untouched.
      if (radio.isPlayingThisPlaylist()) {
         if ("com.mivorio.dev236164.app241598.broadcast.STATE_CHANGED".equals(action)) {
            String stateName = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.STATE");
            intent.getIntExtra("com.mivorio.dev236164.app241598.extra.PLAYER_TYPE", 0);
            // valueOf needs the extra to be the exact name of a PlaybackState constant; a missing
            // or unknown name throws instead of reaching the switch.
            PlaybackState state = PlaybackState.valueOf(stateName);
            switch (state) {
            // Playing and Preparing both show the pause button and restart the blink timer, but
            // only when both the timer and the time view exist, so the time is never made visible
            // without its timer.
            case Playing:
               {
                  radio.refreshNowPlaying();
                  radio.updatePlayPauseButtons(true);
                  if (radio.progressTimer != null && radio.currentTimeView != null) {
                     radio.progressTimer.start();
                     radio.currentTimeView.setVisibility(View.VISIBLE);
                  }
                  break;
               }
            // Paused keeps the current time text; it only stops the timer and swaps the button
            // back to play.
            case Paused:
               radio.updatePlayPauseButtons(false);
               if (radio.progressTimer != null) {
                  radio.progressTimer.stop();
               }
               break;
            // Preparing starts a new track, so the title is taken from the service and the seek
            // bar and time are reset to zero before any POSITION_CHANGED arrives.
            case Preparing:
               if (radio.audioService != null) {
                  radio.setTrackTitle(radio.audioService.getTrackTitle());
               }
               radio.updatePlayPauseButtons(true);
               if (radio.progressTimer != null && radio.currentTimeView != null) {
                  radio.progressTimer.start();
                  radio.currentTimeView.setVisibility(View.VISIBLE);
               }
               if (radio.seekBar != null) {
                  radio.seekBar.setProgress(0);
               }
               radio.setTimeText("0:00");
               break;
            case Stopped:
               // The seek bar field is set to null in onStop, so it is looked up again here before
               // being reset.
               if (radio.seekBar == null) {
                  radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
               }
               if (radio.seekBar != null) {
                  radio.seekBar.setProgress(0);
               }
               radio.setTimeText("0:00");
               radio.updatePlayPauseButtons(false);
               if (radio.progressTimer != null && radio.currentTimeView != null) {
                  radio.progressTimer.stop();
                  radio.currentTimeView.setVisibility(View.VISIBLE);
               }
               // Stopped blanks the title unless it already shows the no-track text, so that
               // placeholder stays visible.
               if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                  radio.setTrackTitle("");
               }
               break;
            default:
               break;
            }
            // The list adapter is notified after each state change so the rows are redrawn.
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         } else if ("com.mivorio.dev236164.app241598.broadcast.POSITION_CHANGED".equals(action)) {
            // The position comes from SEEK_POSITION, default 0, and is formatted for the time
            // text; the seek bar moves only when it has been found.
            if (radio.seekBar != null) {
               int position = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
               radio.seekBar.setProgress(position);
               radio.setTimeText(TimeFormatter.format(position));
            } else {
               int position = intent.getIntExtra("com.mivorio.dev236164.app241598.extra.SEEK_POSITION", 0);
               radio.setTimeText(TimeFormatter.format(position));
            }
         } else if ("com.mivorio.dev236164.app241598.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String trackTitle = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.NOW_PLAYING_TEXT");
            // An empty or missing text shows no_track. A real text is blanked instead while the
            // service reports Stopped and the title isn't already no_track, which matches the
            // Stopped branch above.
            if (trackTitle == null || trackTitle.length() == 0) {
               trackTitle = radio.getString(R.string.no_track);
            } else if (radio.audioService != null && radio.audioService.getPlaybackState() == PlaybackState.Stopped
               && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
               // Clear the text while the player is stopped
               trackTitle = "";
            }
            radio.setTrackTitle(trackTitle);
         } else if (!"com.mivorio.dev236164.app241598.broadcast.TRACK_CHANGED".equals(action)
            && "com.mivorio.dev236164.app241598.broadcast.ERROR".equals(action)) {
            // Only ERROR reaches this branch, because TRACK_CHANGED is excluded first; a null
            // message keeps the current title.
            String message = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.ERROR_MESSAGE");
            if (message != null) {
               radio.setTrackTitle(message);
            }
         }
      }
   }
}
