/*
 * Tick that shows the AudioService's position on a Radio135439 screen. It updates the seek bar
 * when one exists and the time text either way; a position of -1 shows 0:00. It posts
 * radio.progressUpdater again after 1000 ms only while the service is playing, so the loop stops
 * once playback stops. Nothing happens without a service.
 */
package com.mivorio.dev236164.app241598;

final class ProgressUpdateRunnable4 implements Runnable {
  final Radio135439 radio;

  ProgressUpdateRunnable4(Radio135439 r) {
    radio = r;
  }

  public final void run() {
    if (radio.audioService != null) {
      if (radio.seekBar != null) {
        int position = radio.audioService.getCurrentPosition();
        if (position != -1) {
          radio.seekBar.setProgress(position);
          radio.setTimeText(Radio135439.formatTime(position));
        } else {
          radio.seekBar.setProgress(position);
          radio.setTimeText("0:00");
        }

        if (radio.audioService.isPlaying()) {
          radio.seekBar.postDelayed(radio.progressUpdater, 1000);
        }
      } else {
        Radio135439.clearTrackState();
        int position = radio.audioService.getCurrentPosition();
        if (position != -1) {
          radio.setTimeText(Radio135439.formatTime(position));
        } else {
          radio.setTimeText("0:00");
        }

        if (radio.audioService.isPlaying()) {
          radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
        }
      }
    }
  }
}
