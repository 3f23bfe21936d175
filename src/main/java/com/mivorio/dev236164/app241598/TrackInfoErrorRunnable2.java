/*
 * Removes dialog 3 from a Radio135434 and shows the unable_to_get_track_info string as a long
 * toast.
 */
package com.mivorio.dev236164.app241598;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {
    final Radio135434 radio;
    TrackInfoErrorRunnable2(Radio135434 r) { this.radio = r; }
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
