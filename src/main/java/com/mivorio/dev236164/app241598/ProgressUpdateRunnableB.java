/*
 * Updates a Radio135435's seek bar and current-time text from the service position. It schedules
 * positionUpdater again 1000 ms later only while playback continues.
 */
package com.mivorio.dev236164.app241598;

final class ProgressUpdateRunnableB implements Runnable {
    final Radio135435 radio;
    ProgressUpdateRunnableB(Radio135435 r) { this.radio = r; }
    public final void run() {
        // A missing service ends the update chain, because nothing is posted again.
        if(this.radio.audioService == null) return;
        if(this.radio.seekBar != null) {
            int pos = this.radio.audioService.getPosition();
            // -1 from getPosition is displayed as 0:00, while other positions go through
            // access$2800 for text.
            if(pos != -1) {
                this.radio.seekBar.setProgress(pos);
                Radio135435.access$6300(this.radio, Radio135435.access$2800(pos));
            } else {
                this.radio.seekBar.setProgress(pos);
                Radio135435.access$6300(this.radio, "0:00");
            }
            if(this.radio.audioService.isPlaying()) this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
        } else {
            Radio135435.access$3800();
            int pos = this.radio.audioService.getPosition();
            if(pos != -1) Radio135435.access$6300(this.radio, Radio135435.access$2800(pos));
            else Radio135435.access$6300(this.radio, "0:00");
            if(this.radio.audioService.isPlaying()) this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000);
        }
    }
}
