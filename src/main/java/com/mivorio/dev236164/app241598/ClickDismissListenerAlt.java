/*
 * Clears showingTrackInfo on a click of any dialog button; the which index is not read.
 */
package com.mivorio.dev236164.app241598;

final class ClickDismissListenerAlt implements android.content.DialogInterface.OnClickListener {
    final Radio135441 radio;

    ClickDismissListenerAlt(Radio135441 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
