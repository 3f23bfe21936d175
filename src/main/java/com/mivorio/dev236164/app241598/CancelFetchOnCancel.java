/*
 * Handles cancelling of the fetch dialog. While a task is pending, it cancels the task with
 * interruption, hides and clears the track info, and removes dialog 3. With no pending task it
 * does nothing.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class CancelFetchOnCancel implements DialogInterface.OnCancelListener {
    final Radio135443 radio;

    CancelFetchOnCancel(Radio135443 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.pendingTask != null) {
            this.radio.pendingTask.cancel(true);
            Radio135443.hideTrackInfoViews(this.radio);
            Radio135443.clearTrackInfoState(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
