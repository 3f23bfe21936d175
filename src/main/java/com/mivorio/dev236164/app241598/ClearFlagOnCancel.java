/*
 * Clears showingTrackInfo on Radio135443 when a dialog is cancelled, so the track info dialog no
 * longer counts as showing.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class ClearFlagOnCancel implements DialogInterface.OnCancelListener {
    final Radio135443 radio;

    ClearFlagOnCancel(Radio135443 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
