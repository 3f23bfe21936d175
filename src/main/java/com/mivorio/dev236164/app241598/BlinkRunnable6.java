/*
 * Makes the current-time view blink: each run shows the view (visibility 0) or hides it while
 * keeping its space (4), depending on debugFlag, then flips the flag so the next run does the
 * opposite.
 */
package com.mivorio.dev236164.app241598;

final class BlinkRunnable6 implements Runnable {
    final Radio135440 radio;

    BlinkRunnable6(Radio135440 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.debugFlag) {
                radio.currentTimeView.setVisibility(0);
            } else {
                radio.currentTimeView.setVisibility(4);
            }

            // The flag flips only while the view exists, so a null view leaves the blink phase
            // where it was.
            radio.debugFlag = !radio.debugFlag;
        }
    }
}
