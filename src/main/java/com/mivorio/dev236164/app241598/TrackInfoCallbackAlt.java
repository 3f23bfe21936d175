/*
 * Fills the activity's track-info fields when details arrive and opens dialog 2. The title and
 * description come from the item; the artist, album and year come from the result, or are empty
 * strings when it is null. Dialog 3 is removed and access$4800 runs first.
 */
package com.mivorio.dev236164.app241598;

final class TrackInfoCallbackAlt implements TrackInfoListener {
    final Radio135441 radio;
    final AudioItem item;

    TrackInfoCallbackAlt(Radio135441 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        radio.removeDialog(3);
        Radio135441.access$4800(radio);
        radio.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        // Shoutcast is cleared every time, even when trackInfo carries data.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio135441.access$4400(radio);
        // The flag must be true before showDialog(2), because the cancel and click listeners clear
        // it when the dialog ends.
        radio.showingTrackInfo = true;
        Radio135441.access$5200(radio);
        radio.showDialog(2);
    }
}
