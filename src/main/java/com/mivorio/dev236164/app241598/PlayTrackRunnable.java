/*
 * Replaces dialog 3 with dialog 2 on a Radio135434. It calls access$3000 with the item and
 * StreamInfo, then access$4400, sets showingTrackInfo before showing dialog 2, and passes the item
 * id to access$3900.
 */
package com.mivorio.dev236164.app241598;

final class PlayTrackRunnable implements Runnable {
    final Radio135434 radio; final AudioItem item; final StreamInfo listener;
    PlayTrackRunnable(Radio135434 r, AudioItem audioItem, StreamInfo info) { this.radio = r; this.item = audioItem; this.listener = info; }
    public final void run() {
        this.radio.removeDialog(3);
        Radio135434.access$3000(this.radio, this.item, this.listener);
        Radio135434.access$4400(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Radio135434.access$3900(this.radio, this.item.getId());
    }
}
