/*
 * Clears showingTrackInfo when the dialog is cancelled, undoing the flag that the track-info
 * callbacks set just before showDialog(2).
 */
package com.mivorio.dev236164.app241598;

final class CancelFlagListener implements android.content.DialogInterface.OnCancelListener {
    final Radio135440 radio;

    CancelFlagListener(Radio135440 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(android.content.DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
