/*
 * Clears showingTrackInfo when any button of the dialog is clicked; which button is ignored.
 */
package com.mivorio.dev236164.app241598;

final class ClickDismissListener implements android.content.DialogInterface.OnClickListener {
    final Radio135440 radio;

    ClickDismissListener(Radio135440 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
