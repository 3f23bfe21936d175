/*
 * Removes dialog 3 and shows a long toast (duration 1, LENGTH_LONG) saying the track info could
 * not be obtained.
 */
package com.mivorio.dev236164.app241598;

import android.widget.Toast;

final class TrackInfoErrorRunnableAlt3 implements Runnable {
    final Radio135441 radio;

    TrackInfoErrorRunnableAlt3(Radio135441 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
    }
}
