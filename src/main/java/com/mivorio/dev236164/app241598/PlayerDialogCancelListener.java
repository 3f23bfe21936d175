/*
 * Clears showingTrackInfo on the Radio135438 screen when the attached dialog is cancelled, for
 * example with the back key.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class PlayerDialogCancelListener implements DialogInterface.OnCancelListener {
  final Radio135438 radio;

  PlayerDialogCancelListener(Radio135438 r) {
    radio = r;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    radio.showingTrackInfo = false;
  }
}
