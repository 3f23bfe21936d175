/*
 * Each run flips the current-time view between visible and invisible, with infoEnabled holding the
 * next state. A null view leaves the state unchanged.
 */
package com.mivorio.dev236164.app241598;

import android.view.View;

final class ToggleIndicatorRunnable implements Runnable {
  final Radio135439 radio;

  ToggleIndicatorRunnable(Radio135439 r) {
    radio = r;
  }

  public final void run() {
    if (radio.timeCurrentView != null) {
      if (radio.infoEnabled) {
        radio.timeCurrentView.setVisibility(View.VISIBLE);
      } else {
        radio.timeCurrentView.setVisibility(View.INVISIBLE);
      }

      radio.infoEnabled = !radio.infoEnabled;
    }
  }
}
