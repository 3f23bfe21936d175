/*
 * On cancel, calls cancel(true) on the activity's track-info task, clears pending and displayed
 * track info, and removes dialog 3. With no task set, nothing happens.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class TaskCancelListener2 implements DialogInterface.OnCancelListener {

    TaskCancelListener2(final Radio135442 radio) {
        activity = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if(activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            Radio135442.clearPendingTrackInfo(activity);
            Radio135442.clearTrackInfoFields(activity);
            activity.removeDialog(3);
        }
    }

    final Radio135442 activity;
}
