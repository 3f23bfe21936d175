/*
 * Takes the looked-up track info for one item and closes dialog 3. Title and description are
 * filled from the item, and artist, album and year from the result. The scroll is reset to the
 * top, infoTask is cleared, and dialog 2 is shown.
 */
package com.mivorio.dev236164.app241598;

final class TrackInfoListenerAlt implements TrackInfoListener {
    final Radio135428 radio;
    final AudioItem item;

    TrackInfoListenerAlt(Radio135428 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        this.radio.pendingItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result still shows the dialog, with artist, album and year left empty.
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.infoTask = null;
        this.radio.showDialog(2);
    }
}
