/*
 * Clears showingTrackInfo on Radio135444 when a dialog button is clicked, so the track info dialog
 * no longer counts as showing.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class ClearFlagOnClickAlt implements DialogInterface.OnClickListener {
    final Radio135444 radio;

    ClearFlagOnClickAlt(Radio135444 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
