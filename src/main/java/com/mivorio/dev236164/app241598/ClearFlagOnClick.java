/*
 * Clears showingTrackInfo on Radio135443 when a dialog button is clicked, so the track info dialog
 * no longer counts as showing.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class ClearFlagOnClick implements DialogInterface.OnClickListener {
    final Radio135443 radio;

    ClearFlagOnClick(Radio135443 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
