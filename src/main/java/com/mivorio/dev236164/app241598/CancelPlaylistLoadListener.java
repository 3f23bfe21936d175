/*
 * Cancels a Radio135433's currentTask when the dialog is cancelled, then tidies up through two
 * helpers.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class CancelPlaylistLoadListener implements DialogInterface.OnCancelListener {
    final Radio135433 radio;
    CancelPlaylistLoadListener(Radio135433 r) { this.radio = r; }
    public final void onCancel(DialogInterface dialog) {
        // A null currentTask means nothing is running, so the cancel is ignored and removeDialog
        // is not called.
        if (this.radio.currentTask != null) {
            this.radio.currentTask.cancel(true);
            Radio135433.access$5200(this.radio);
            Radio135433.access$4800(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
