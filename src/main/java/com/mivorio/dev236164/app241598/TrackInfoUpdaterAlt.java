/*
 * Closes dialog 3, clears pendingItem and infoTask, and fills only the item's title and
 * description. The other info fields are blanked, the scroll is reset to the top and dialog 2 is
 * shown.
 */
package com.mivorio.dev236164.app241598;

final class TrackInfoUpdaterAlt implements Runnable {
    final Radio135428 radio;
    final AudioItem item;

    TrackInfoUpdaterAlt(Radio135428 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        this.radio.removeDialog(3);
        this.radio.pendingItem = null;
        this.radio.infoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
