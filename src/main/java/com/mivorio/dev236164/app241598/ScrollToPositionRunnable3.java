/*
 * Scrolls the given view to x 0 and y trackInfoScrollY. The field is read when the runnable runs,
 * not when it is built, so the latest saved value is used.
 */
package com.mivorio.dev236164.app241598;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable {
    final Radio135440 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable3(Radio135440 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
