/*
 * Moves the ScrollView to x 0 and trackInfoScrollY, taking the offset's value at run time rather
 * than construction.
 */
package com.mivorio.dev236164.app241598;

import android.widget.ScrollView;

final class ScrollToOffsetRunnableAlt implements Runnable {
  final Radio135439 radio;
  final ScrollView scrollView;

  ScrollToOffsetRunnableAlt(Radio135439 r, ScrollView inScrollView) {
    radio = r;
    scrollView = inScrollView;
  }

  public final void run() {
    scrollView.scrollTo(0, radio.trackInfoScrollY);
  }
}
