/*
 * When the dialog is cancelled, Radio135428's showingTrackInfo is cleared, matching what its
 * button listener does.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class DismissResetListenerAlt implements DialogInterface.OnCancelListener {
    final Radio135428 radio;

    DismissResetListenerAlt(Radio135428 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
