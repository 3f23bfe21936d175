/*
 * Resets showingTrackInfo on the Radio135439 screen when its dialog is cancelled, for example by
 * the back key.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class PlayerDialogCancelListenerAlt implements DialogInterface.OnCancelListener {
  final Radio135439 radio;

  PlayerDialogCancelListenerAlt(Radio135439 r) {
    radio = r;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    radio.showingTrackInfo = false;
  }
}
