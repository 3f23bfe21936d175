/*
 * Drives a blinking time display on the Radio135437 screen, using its keepPlayerOpen flag as the
 * blink phase.
 */
package com.mivorio.dev236164.app241598;

final class BlinkRunnable5 implements Runnable {

   final Radio135437 radio;

   BlinkRunnable5(Radio135437 radio) {
      super();
      this.radio = radio;
   }

   @Override
   final public void run() {
      // Each run flips the view between visible and invisible.
      if (this.radio.timeCurrentView != null) {
         if (this.radio.keepPlayerOpen) {
            this.radio.timeCurrentView.setVisibility(0);
         } else {
            // INVISIBLE keeps the view's layout space, so nearby views do not shift while it
            // blinks.
            this.radio.timeCurrentView.setVisibility(4);
         }

         this.radio.keepPlayerOpen = !this.radio.keepPlayerOpen;
      }
   }

}
