/*
 * Clears showingTrackInfo when the dialog is cancelled, undoing the flag set just before
 * showDialog(2) in the track-info callbacks.
 */
package com.mivorio.dev236164.app241598;

final class CancelFlagListenerAlt implements android.content.DialogInterface.OnCancelListener {
    final Radio135441 radio;

    CancelFlagListenerAlt(Radio135441 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(android.content.DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
