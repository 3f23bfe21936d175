/*
 * Removes dialog 3 and shows a long toast saying that the track info could not be fetched.
 */
package com.mivorio.dev236164.app241598;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable {

   final Radio135437 radio;

   TrackInfoErrorRunnable3(Radio135437 radio) {
      super();
      this.radio = radio;
   }

   @Override
   final public void run() {
      this.radio.removeDialog(3);
      Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
   }
}
