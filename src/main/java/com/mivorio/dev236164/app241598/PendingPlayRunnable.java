/*
 * Replaces dialog 3 with dialog 2. It records the item's details from the resolved stream, resets
 * the saved scroll to the top and marks the info as showing before the dialog appears.
 */
package com.mivorio.dev236164.app241598;

final class PendingPlayRunnable implements Runnable {
    final Radio135428 radio;
    final StreamInfo2 stream;
    final AudioItem item;

    PendingPlayRunnable(Radio135428 radio, AudioItem item, StreamInfo2 stream) {
        this.radio = radio;
        this.item = item;
        this.stream = stream;
    }

    @Override
    public void run() {
        this.radio.removeDialog(3);
        Radio135428.setTrackInfo(this.radio, this.item, this.stream);
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
