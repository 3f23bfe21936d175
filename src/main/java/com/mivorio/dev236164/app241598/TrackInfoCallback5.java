/*
 * Takes fetched track metadata for an item and shows it in dialog 2 of Radio135443 after closing
 * dialog 3. A null result leaves artist, album and year blank. Title and URL always come from the
 * item, and the shoutcast field is always blank.
 */
package com.mivorio.dev236164.app241598;

final class TrackInfoCallback5 implements TrackInfoListener {
    final Radio135443 radio;
    final AudioItem item;

    TrackInfoCallback5(Radio135443 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        // Cleared before the fields are written, so values from an earlier track cannot remain.
        Radio135443.clearTrackInfoState(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();

        if (trackInfo == null) {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        } else {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        }

        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoUrl = this.item.getUrl();
        // The views are updated before hideTrackInfoViews and showDialog run, so the dialog shows
        // the new values.
        Radio135443.updateTrackInfoViews(this.radio);
        this.radio.showingTrackInfo = true;
        Radio135443.hideTrackInfoViews(this.radio);
        this.radio.showDialog(2);
    }
}
