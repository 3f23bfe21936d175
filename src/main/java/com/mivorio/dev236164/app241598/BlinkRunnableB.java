/*
 * Drives a blink of a Radio135435's current-time view, keeping the blink phase in the activity's
 * pendingRefresh field.
 */
package com.mivorio.dev236164.app241598;

import android.view.View;

final class BlinkRunnableB implements Runnable {
    final Radio135435 radio;
    BlinkRunnableB(Radio135435 r) { this.radio = r; }
    // Toggles the time view between visible and invisible on each run
    public final void run() {
        if(this.radio.timeCurrentView != null) {
            if(this.radio.pendingRefresh) this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            else this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            // Flipping the phase makes the next run show the opposite state.
            this.radio.pendingRefresh = !this.radio.pendingRefresh ? true : false;
        }
    }
}
