/*
 * Reports a failed track-info lookup by removing dialog 3 and showing the unable_to_get_track_info
 * string as a long toast.
 */
package com.mivorio.dev236164.app241598;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable {

    ToastErrorRunnable(final Radio135442 radio) {
        activity = radio;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio135442 activity;
}
