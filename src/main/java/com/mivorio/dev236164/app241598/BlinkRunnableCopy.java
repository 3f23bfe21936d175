/*
 * Drives a blinking time display on the Radio135438 screen, using its liveEnabled flag as the
 * blink phase.
 */
package com.mivorio.dev236164.app241598;

final class BlinkRunnableCopy implements Runnable {

   final Radio135438 radio;

   BlinkRunnableCopy(Radio135438 radio) {
      super();
      this.radio = radio;
   }

   @Override
   final public void run() {
      // Each run flips the view between visible and invisible.
      if (this.radio.timeCurrentView != null) {
         if (this.radio.liveEnabled) {
            this.radio.timeCurrentView.setVisibility(0);
         } else {
            // INVISIBLE keeps the view's layout space, so the layout does not jump on each blink.
            this.radio.timeCurrentView.setVisibility(4);
         }

         this.radio.liveEnabled = !this.radio.liveEnabled;
      }
   }

}
