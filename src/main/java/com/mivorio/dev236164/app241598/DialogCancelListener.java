/*
 * Clears showingTrackInfo when the dialog is cancelled, matching DialogClickListener, which clears
 * it on a button press.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

   final Radio135437 radio;

   DialogCancelListener(Radio135437 radio) {
      super();
      this.radio = radio;
   }

   @Override
   final public void onCancel(DialogInterface dialog) {
      this.radio.showingTrackInfo = false;
   }
}
