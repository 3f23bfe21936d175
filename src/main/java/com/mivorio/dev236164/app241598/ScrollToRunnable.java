/*
 * Scrolls the view to the screen's trackInfoScrollY, which is read when run rather than when
 * built; x is always 0.
 */
package com.mivorio.dev236164.app241598;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {

   final ScrollView scrollView;

   final Radio135437 radio;

   ScrollToRunnable(Radio135437 radio, ScrollView scrollView) {
      super();
      this.radio = radio;
      this.scrollView = scrollView;
   }

   @Override
   final public void run() {
      this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
   }
}
