/*
 * Switches the current-time view between visible and invisible on each run, so repeated runs make
 * it blink. blinkVisible sets the state applied now and is then flipped for the next run. Nothing
 * happens while the view is null.
 */
package com.mivorio.dev236164.app241598;

import android.view.View;

final class ToggleVisibilityTask implements Runnable {
    final Radio135444 radio;

    ToggleVisibilityTask(Radio135444 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.timeCurrentView != null) {
            if (this.radio.blinkVisible) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.radio.blinkVisible = !this.radio.blinkVisible;
        }
    }
}
