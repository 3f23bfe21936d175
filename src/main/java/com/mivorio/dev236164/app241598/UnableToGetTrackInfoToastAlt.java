/*
 * Closes dialog 3 and shows the unable-to-get-track-info message as a long toast, using the radio
 * screen as the context.
 */
package com.mivorio.dev236164.app241598;

import android.widget.Toast;

final class UnableToGetTrackInfoToastAlt implements Runnable {
    final Radio135428 radio;

    UnableToGetTrackInfoToastAlt(Radio135428 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        this.radio.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
