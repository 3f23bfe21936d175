/*
 * Any button press on the attached dialog clears showingTrackInfo on the Radio135439 screen.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class PlayerDialogClickListenerAlt implements DialogInterface.OnClickListener {
  final Radio135439 radio;

  PlayerDialogClickListenerAlt(Radio135439 r) {
    radio = r;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    radio.showingTrackInfo = false;
  }
}
