/*
 * Clears showingTrackInfo on a Radio135434 whenever a dialog button is clicked; the button index
 * is ignored.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class ResetFlagClickListener implements DialogInterface.OnClickListener {
    final Radio135434 radio;
    ResetFlagClickListener(Radio135434 r) { this.radio = r; }
    public final void onClick(DialogInterface d, int w) { this.radio.showingTrackInfo = false; }
}
