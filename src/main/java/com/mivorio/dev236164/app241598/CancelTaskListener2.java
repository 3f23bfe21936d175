/*
 * When the dialog is cancelled and a track-info task exists, it cancels that task with
 * interruption allowed, calls access$5200 and access$4800, and removes dialog 3. With no task,
 * cancelling does nothing.
 */
package com.mivorio.dev236164.app241598;

final class CancelTaskListener2 implements android.content.DialogInterface.OnCancelListener {
    final Radio135440 radio;

    CancelTaskListener2(Radio135440 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(android.content.DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            Radio135440.access$5200(radio);
            Radio135440.access$4800(radio);
            radio.removeDialog(3);
        }
    }
}
