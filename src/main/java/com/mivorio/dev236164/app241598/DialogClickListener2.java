/*
 * Any button click on the dialog clears showingTrackInfo, which the track-info runnables set to
 * true just before showDialog(2).
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {

    DialogClickListener2(final Radio135442 radio) {
        activity = radio;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.showingTrackInfo = false;
    }

    final Radio135442 activity;
}
