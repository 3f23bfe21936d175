/*
 * Refreshes the playback position once, then reposts itself every 1000 ms while the service
 * reports playing. The loop therefore stops on its own after a pause or stop. With a seek bar,
 * both the bar and the time label are set. Without one, only the label is set, and the repost goes
 * through currentTimeView.
 */
package com.mivorio.dev236164.app241598;

final class ProgressUpdateRunnable implements Runnable {
    final Radio135428 radio;

    ProgressUpdateRunnable(Radio135428 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int pos = this.radio.audioService.getCurrentPosition();
                // A position of -1 is shown as 0:00 instead of being formatted.
                if (pos != -1) {
                    this.radio.seekBar.setProgress(pos);
                    this.radio.setCurrentTime(TimeFormatter.format(pos));
                } else {
                    this.radio.seekBar.setProgress(pos);
                    this.radio.setCurrentTime("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000);
                    return;
                }
                return;
            }
            int pos = this.radio.audioService.getCurrentPosition();
            if (pos != -1) {
                this.radio.setCurrentTime(TimeFormatter.format(pos));
            } else {
                this.radio.setCurrentTime("0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                this.radio.currentTimeView.postDelayed(this.radio.progressUpdater, 1000);
            }
        }
    }
}
