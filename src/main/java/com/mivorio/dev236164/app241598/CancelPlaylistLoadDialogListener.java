/*
 * On dialog cancel, calls cancel(true) on the Radio135434's currentTask, then runs access$5200 and
 * access$4800 and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class CancelPlaylistLoadDialogListener implements DialogInterface.OnCancelListener {
    final Radio135434 radio;
    CancelPlaylistLoadDialogListener(Radio135434 r) { this.radio = r; }
    public final void onCancel(DialogInterface d) {
        if(this.radio.currentTask != null) {
            this.radio.currentTask.cancel(true);
            Radio135434.access$5200(this.radio);
            Radio135434.access$4800(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
