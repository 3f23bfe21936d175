/*
 * Runnable that closes dialog 3 and resets the Radio135443 track info. It fills only title and URL
 * from the item, leaves the other fields blank, refreshes the views and opens dialog 2 with
 * showingTrackInfo set.
 */
package com.mivorio.dev236164.app241598;

final class ShowTrackInfoTask implements Runnable {
    final Radio135443 radio;
    final AudioItem item;

    ShowTrackInfoTask(Radio135443 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio135443.clearTrackInfoState(this.radio);
        Radio135443.hideTrackInfoViews(this.radio);
        // The fields are written after clearTrackInfoState and before updateTrackInfoViews, so the
        // views show the item's title and URL.
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoUrl = this.item.getUrl();
        Radio135443.updateTrackInfoViews(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
