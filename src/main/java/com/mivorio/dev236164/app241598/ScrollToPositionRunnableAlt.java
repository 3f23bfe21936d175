/*
 * Scrolls the given ScrollView to Radio135428's saved trackInfoScrollY, with the horizontal offset
 * fixed at 0.
 */
package com.mivorio.dev236164.app241598;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt implements Runnable {
    final ScrollView scrollView;
    final Radio135428 radio;

    ScrollToPositionRunnableAlt(Radio135428 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
