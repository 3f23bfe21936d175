/*
 * Each run flips currentTimeView between visible and invisible, using fallbackEnabled as the phase
 * flag. It does nothing while the view is null.
 */
package com.mivorio.dev236164.app241598;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Radio135428 radio;

    BlinkRunnable(Radio135428 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (this.radio.currentTimeView != null) {
            if (this.radio.fallbackEnabled) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.radio.fallbackEnabled = !this.radio.fallbackEnabled;
        }
    }
}
