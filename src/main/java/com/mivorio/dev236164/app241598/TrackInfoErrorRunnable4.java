/*
 * Closes the wait dialog and shows a long toast on the Radio135438 screen saying track info could
 * not be fetched.
 */
package com.mivorio.dev236164.app241598;

import android.widget.Toast;

final class TrackInfoErrorRunnable4 implements Runnable {
  final Radio135438 radio;

  TrackInfoErrorRunnable4(Radio135438 r) {
    radio = r;
  }

  public final void run() {
    // wait dialog
    radio.removeDialog(3);
    Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
