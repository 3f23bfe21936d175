/*
 * Clears showingTrackInfo on any button press; which is ignored, so every button has the same
 * effect.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {

   final Radio135437 radio;

   DialogClickListener(Radio135437 radio) {
      super();
      this.radio = radio;
   }

   @Override
   final public void onClick(DialogInterface dialog, int which) {
      this.radio.showingTrackInfo = false;
   }
}
