/*
 * When the dialog is cancelled and infoTask exists, it cancels that task with interruption
 * allowed, runs access$5200 then access$4800, and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev236164.app241598;

final class CancelTaskListenerAlt implements android.content.DialogInterface.OnCancelListener {
    final Radio135441 radio;

    CancelTaskListenerAlt(Radio135441 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(android.content.DialogInterface dialog) {
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            Radio135441.access$5200(radio);
            Radio135441.access$4800(radio);
            radio.removeDialog(3);
        }
    }
}
