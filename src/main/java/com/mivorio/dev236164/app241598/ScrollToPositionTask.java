/*
 * Runnable that scrolls the given ScrollView to the radio's saved trackInfoScrollY offset, with
 * the horizontal offset kept at 0.
 */
package com.mivorio.dev236164.app241598;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
    final Radio135443 radio;
    final ScrollView view;

    ScrollToPositionTask(Radio135443 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
