package com.mivorio.dev236164.app241598;

import android.view.View;

final class BlinkRunnable4 implements Runnable {
    final Radio135434 radio;
    BlinkRunnable4(Radio135434 r) { this.radio = r; }
    // Toggles the time view between visible and invisible on each run
    public final void run() {
        if(this.radio.timeView != null) {
            if(this.radio.debugFlag) this.radio.timeView.setVisibility(View.VISIBLE);
            else this.radio.timeView.setVisibility(View.INVISIBLE);
            // The flag flips after it is applied, so consecutive runs alternate. Nothing changes
            // while timeView is null.
            this.radio.debugFlag = !this.radio.debugFlag ? true : false;
        }
    }
}
