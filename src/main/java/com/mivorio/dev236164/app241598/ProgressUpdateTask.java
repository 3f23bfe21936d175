/*
 * Shows elapsed playback time from the audio service and, while the service is playing, posts
 * timeUpdater again after 1000 ms. With a seek bar it also moves the bar. Without one it syncs
 * state first and updates only the time text. When there is no audio service, or playback has
 * stopped, it posts nothing, so the repeats stop.
 */
package com.mivorio.dev236164.app241598;

final class ProgressUpdateTask implements Runnable {
    final Radio135444 radio;

    ProgressUpdateTask(Radio135444 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        int currentPosition;
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                currentPosition = this.radio.audioService.getCurrentPosition();
                // A position of -1 means none is available, so the time shows 0:00 in place of a
                // formatted value.
                if (currentPosition != -1) {
                    this.radio.seekBar.setProgress(currentPosition);
                    Radio135444.showTime(this.radio, Radio135444.formatTime(currentPosition));
                } else {
                    this.radio.seekBar.setProgress(currentPosition);
                    Radio135444.showTime(this.radio, "0:00");
                }
                // The next update is posted through the seek bar, and only while playing, so a
                // pause or stop ends the cycle after one final update.
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.timeUpdater, 1000);
                }
                return;
            }
            Radio135444.syncState();
            currentPosition = this.radio.audioService.getCurrentPosition();
            if (currentPosition != -1) {
                Radio135444.showTime(this.radio, Radio135444.formatTime(currentPosition));
            } else {
                Radio135444.showTime(this.radio, "0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                // Without a seek bar the time view's handler carries the repeat.
                this.radio.timeCurrentView.postDelayed(this.radio.timeUpdater, 1000);
            }
        }
    }
}
