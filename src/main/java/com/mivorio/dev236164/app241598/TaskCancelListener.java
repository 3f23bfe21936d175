/*
 * On cancel, a running trackInfoTask is stopped with cancel(true). Then the info view is
 * refreshed, the track info state is reset and dialog 3 is removed. With no task, nothing happens.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio135427 radio;

    TaskCancelListener(Radio135427 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            Radio135427.refreshTrackInfoView(this.radio);
            Radio135427.resetTrackInfoState(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
