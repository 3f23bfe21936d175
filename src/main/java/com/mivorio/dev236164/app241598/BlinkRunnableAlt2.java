/*
 * Makes the time view blink: each run shows it (visibility 0) or hides it while keeping its space
 * (4), depending on finishing, then flips that flag so the next run does the opposite.
 */
package com.mivorio.dev236164.app241598;

final class BlinkRunnableAlt2 implements Runnable {
    final Radio135441 radio;

    BlinkRunnableAlt2(Radio135441 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeView != null) {
            if (radio.finishing) {
                radio.timeView.setVisibility(0);
            } else {
                radio.timeView.setVisibility(4);
            }

            // The flag flips only while timeView is non-null, so a missing view leaves the phase
            // unchanged.
            radio.finishing = !radio.finishing;
        }
    }
}
