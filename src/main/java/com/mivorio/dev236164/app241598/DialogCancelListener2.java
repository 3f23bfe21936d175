/*
 * When the dialog is cancelled, clears showingTrackInfo, which the track-info runnables set to
 * true just before showDialog(2).
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {

    DialogCancelListener2(final Radio135442 radio) {
        activity = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }

    final Radio135442 activity;
}
