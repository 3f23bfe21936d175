/*
 * Refreshes the playback position each time it runs and reposts progressUpdater every 1000 ms
 * while the service is playing. With a seek bar, the bar and the time text both change. Without
 * one, only the text is updated and the repost goes through timeView. A null service stops the
 * loop.
 */
package com.mivorio.dev236164.app241598;

final class ProgressUpdateRunnableAlt implements Runnable {
    final Radio135441 radio;

    ProgressUpdateRunnableAlt(Radio135441 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int newProgress = radio.audioService.getPosition();
                // -1 is written to the bar unchanged but shown as 0:00 in the text; other
                // positions go through access$2800 before being displayed.
                if (newProgress != -1) {
                    radio.seekBar.setProgress(newProgress);
                    Radio135441.access$6300(radio, Radio135441.access$2800(newProgress));
                } else {
                    radio.seekBar.setProgress(newProgress);
                    Radio135441.access$6300(radio, "0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
                }
            } else {
                Radio135441.access$3800();
                int newProgress = radio.audioService.getPosition();
                if (newProgress != -1) {
                    Radio135441.access$6300(radio, Radio135441.access$2800(newProgress));
                } else {
                    Radio135441.access$6300(radio, "0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // This branch needs timeView to be non-null, because the next run is posted
                    // through it.
                    radio.timeView.postDelayed(radio.progressUpdater, 1000L);
                }
            }
        }
    }
}
