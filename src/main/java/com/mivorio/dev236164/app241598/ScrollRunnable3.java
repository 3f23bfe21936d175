/*
 * Each run moves the given ScrollView to x 0 and the activity's trackInfoScrollY, read when it
 * runs rather than when it is built.
 */
package com.mivorio.dev236164.app241598;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable {

    ScrollRunnable3(final Radio135442 radioActivity, final ScrollView view) {
        radio = radioActivity;
        scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio135442 radio;
    final ScrollView scrollView;
}
