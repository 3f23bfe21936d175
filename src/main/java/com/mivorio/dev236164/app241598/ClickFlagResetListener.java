/*
 * Any button press, whichever button was pressed, clears showingTrackInfo, so the track info
 * dialog no longer counts as showing.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class ClickFlagResetListener implements DialogInterface.OnClickListener {
    final Radio135427 radio;

    ClickFlagResetListener(Radio135427 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
