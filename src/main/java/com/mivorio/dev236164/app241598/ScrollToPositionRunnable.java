/*
 * Restores the saved vertical offset trackInfoScrollY on the given ScrollView, always with the
 * horizontal offset at 0.
 */
package com.mivorio.dev236164.app241598;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final ScrollView scrollView;
    final Radio135427 radio;

    ScrollToPositionRunnable(Radio135427 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
