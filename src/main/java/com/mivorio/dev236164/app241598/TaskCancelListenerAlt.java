/*
 * On cancel, infoTask is interrupted with cancel(true). Then infoTask and pendingItem are set to
 * null and dialog 3 is removed. Without a task, nothing happens.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class TaskCancelListenerAlt implements DialogInterface.OnCancelListener {
    final Radio135428 radio;

    TaskCancelListenerAlt(Radio135428 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.radio.infoTask != null) {
            this.radio.infoTask.cancel(true);
            this.radio.infoTask = null;
            this.radio.pendingItem = null;
            this.radio.removeDialog(3);
        }
    }
}
