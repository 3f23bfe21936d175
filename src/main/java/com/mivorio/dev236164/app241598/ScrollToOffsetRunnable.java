/*
 * Scrolls the given ScrollView to x 0 and the screen's trackInfoScrollY, read when run, not when
 * the runnable was built.
 */
package com.mivorio.dev236164.app241598;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable implements Runnable {
  final Radio135438 radio;
  final ScrollView scrollView;

  ScrollToOffsetRunnable(Radio135438 r, ScrollView inScrollView) {
    radio = r;
    scrollView = inScrollView;
  }

  public final void run() {
    scrollView.scrollTo(0, radio.trackInfoScrollY);
  }
}
