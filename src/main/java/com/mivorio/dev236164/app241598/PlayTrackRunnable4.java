/*
 * Runs with an item and its loaded stream info. It removes dialog 3, passes the item and info to
 * access$3000, calls access$4400, sets showingTrackInfo and opens dialog 2, then gives the item's
 * unique id to access$3900.
 */
package com.mivorio.dev236164.app241598;

final class PlayTrackRunnable4 implements Runnable {
    final Radio135441 radio;
    final AudioItem item;
    final StreamInfo2 result;

    PlayTrackRunnable4(Radio135441 radio, AudioItem item, StreamInfo2 result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio135441.access$3000(radio, item, result);
        Radio135441.access$4400(radio);
        // The flag is set before showDialog(2), so the dialog's cancel and click listeners can
        // clear it.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Radio135441.access$3900(radio, item.getUniqueId());
    }
}
