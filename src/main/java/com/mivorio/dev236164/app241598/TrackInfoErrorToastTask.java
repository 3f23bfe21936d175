/*
 * Closes dialog 3 on Radio135443 and shows a long toast saying track info could not be fetched.
 */
package com.mivorio.dev236164.app241598;

import android.widget.Toast;

final class TrackInfoErrorToastTask implements Runnable {
    final Radio135443 radio;

    TrackInfoErrorToastTask(Radio135443 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
    }
}
