/*
 * Clears the Radio135434's showingTrackInfo flag when its dialog is cancelled, pairing with the
 * code that sets it.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class ResetFlagCancelListener implements DialogInterface.OnCancelListener {
    final Radio135434 radio;
    ResetFlagCancelListener(Radio135434 r) { this.radio = r; }
    public final void onCancel(DialogInterface d) { this.radio.showingTrackInfo = false; }
}
