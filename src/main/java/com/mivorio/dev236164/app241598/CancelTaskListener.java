/*
 * When the dialog is cancelled, interrupts any running track-info task, clears it on the screen,
 * resets the info fields and removes dialog 3. With no task, it does nothing.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {

   final Radio135437 radio;

   CancelTaskListener(Radio135437 radio) {
      super();
      this.radio = radio;
   }

   @Override
   final public void onCancel(DialogInterface dialog) {
      if (this.radio.infoTask != null) {
         this.radio.infoTask.cancel(true);
         Radio135437.clearTrackTask(this.radio);
         this.radio.resetTrackInfo();
         this.radio.removeDialog(3);
      }
   }
}
