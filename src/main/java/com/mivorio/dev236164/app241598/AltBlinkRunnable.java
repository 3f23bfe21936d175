/*
 * Each run flips the activity's current-time view between visible and invisible, so posting it
 * repeatedly makes the view blink. pendingFlag carries the phase from one run to the next, and
 * nothing changes while the view is null.
 */
package com.mivorio.dev236164.app241598;

import android.view.View;

final class AltBlinkRunnable implements Runnable {

    AltBlinkRunnable(final Radio135443 radio) {
        activity = radio;
    }

    @Override
    public final void run() {
        if(activity.currentTimeView != null) {
            if(activity.pendingFlag) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.pendingFlag = !activity.pendingFlag;
        }
    }

    final Radio135443 activity;
}
