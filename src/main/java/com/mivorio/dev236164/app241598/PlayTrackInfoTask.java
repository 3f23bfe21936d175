/*
 * Runnable that closes dialog 3 and resets the Radio135444 track info. It fills only title and URL
 * from the item, leaves artist, album, year and shoutcast blank, refreshes the views and opens
 * dialog 2 with showingTrackInfo set.
 */
package com.mivorio.dev236164.app241598;

final class PlayTrackInfoTask implements Runnable {
    final Radio135444 radio;
    final AudioItem item;

    PlayTrackInfoTask(Radio135444 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);

        Radio135444.clearTrackInfoState(this.radio);
        Radio135444.hideTrackInfoViews(this.radio);
        // The fields are written after clearTrackInfoState and before updateTrackInfoViews, so the
        // views show these values.
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoUrl = this.item.getUrl();
        Radio135444.updateTrackInfoViews(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
