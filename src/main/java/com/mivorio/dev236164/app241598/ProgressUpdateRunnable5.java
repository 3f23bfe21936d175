/*
 * Refreshes the playback position each time it runs and reposts itself every 1000 ms while the
 * service is playing, so the loop ends on its own once playback stops. With a seek bar, both the
 * bar and the time text are updated and the repost goes through the bar. Without one, only the
 * time text changes and the repost goes through currentTimeView. No service means no update and no
 * repost.
 */
package com.mivorio.dev236164.app241598;

final class ProgressUpdateRunnable5 implements Runnable {
    final Radio135440 radio;

    ProgressUpdateRunnable5(Radio135440 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int newProgress = radio.audioService.getPosition();
                // A position of -1 is shown as 0:00, but the bar still receives -1. Any other
                // value is formatted by access$2800 before access$6300 displays it.
                if (newProgress != -1) {
                    radio.seekBar.setProgress(newProgress);
                    Radio135440.access$6300(radio, Radio135440.access$2800(newProgress));
                } else {
                    radio.seekBar.setProgress(newProgress);
                    Radio135440.access$6300(radio, "0:00");
                }

                // Posting progressRunnable itself keeps one repeating chain; once playback is
                // paused or stopped, nothing is posted.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
                }
            } else {
                Radio135440.access$3800();
                int newProgress = radio.audioService.getPosition();
                if (newProgress != -1) {
                    Radio135440.access$6300(radio, Radio135440.access$2800(newProgress));
                } else {
                    Radio135440.access$6300(radio, "0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // currentTimeView must be non-null on this path, since the next run is posted
                    // through it.
                    radio.currentTimeView.postDelayed(radio.progressRunnable, 1000L);
                }
            }
        }
    }
}
