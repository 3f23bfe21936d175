/*
 * Clears showingTrackInfo on the Radio135438 screen when any button of the attached dialog is
 * pressed, whatever which is.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class PlayerDialogClickListener implements DialogInterface.OnClickListener {
  final Radio135438 radio;

  PlayerDialogClickListener(Radio135438 r) {
    radio = r;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    radio.showingTrackInfo = false;
  }
}
