/*
 * Clears showingTrackInfo on Radio135444 when a dialog is cancelled, so the track info dialog no
 * longer counts as showing.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class ClearFlagOnCancelAlt implements DialogInterface.OnCancelListener {
    final Radio135444 radio;

    ClearFlagOnCancelAlt(Radio135444 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
