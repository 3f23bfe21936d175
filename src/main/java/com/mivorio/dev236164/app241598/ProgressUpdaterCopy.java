/*
 * Updates the playback position for Radio135438 once a second while the audio service plays. It
 * sets the seek bar if present and the time text, then reposts on the view it used. When playback
 * stops, no repost happens and the loop ends.
 */
package com.mivorio.dev236164.app241598;

final class ProgressUpdaterCopy implements Runnable {

   final Radio135438 radio;

   ProgressUpdaterCopy(Radio135438 radio) {
      super();
      this.radio = radio;
   }

   @Override
   final public void run() {
      if (this.radio.audioService != null) {
         if (this.radio.seekBar != null) {
            int position = this.radio.audioService.getCurrentPosition();
            // A position of -1 shows 0:00 as text, but -1 is still passed to the seek bar.
            if (position != -1) {
               this.radio.seekBar.setProgress(position);
               Radio135438.setTimeText(this.radio, Radio135438.formatTime(position));
            } else {
               this.radio.seekBar.setProgress(position);
               Radio135438.setTimeText(this.radio, "0:00");
            }

            if (this.radio.audioService.isPlaying()) {
               // Posting positionUpdater keeps one shared runnable as the loop, so the screen can
               // cancel it by reference.
               this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
            }
         } else {
            // This path requires timeCurrentView to be non-null, because it is used below for
            // reposting.
            Radio135438.syncState();
            int position = this.radio.audioService.getCurrentPosition();
            if (position != -1) {
               Radio135438.setTimeText(this.radio, Radio135438.formatTime(position));
            } else {
               Radio135438.setTimeText(this.radio, "0:00");
            }

            if (this.radio.audioService.isPlaying()) {
               this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000L);
            }
         }
      }
   }
}
