/*
 * On a Radio135435, removes dialog 3 and hands the item and StreamInfo to access$3000, then calls
 * access$4400. It sets showingTrackInfo, shows dialog 2, and finally passes the item id to
 * access$3900.
 */
package com.mivorio.dev236164.app241598;

final class PlayTrackRunnableB implements Runnable {
    final Radio135435 radio; final AudioItem item; final StreamInfo listener;
    PlayTrackRunnableB(Radio135435 r, AudioItem audioItem, StreamInfo info) { this.radio = r; this.item = audioItem; this.listener = info; }
    public final void run() {
        this.radio.removeDialog(3);
        Radio135435.access$3000(this.radio, this.item, this.listener);
        Radio135435.access$4400(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Radio135435.access$3900(this.radio, this.item.getId());
    }
}
