/*
 * Fills a Radio135434's track-info fields from a TrackInfo result for one item, then shows dialog
 * 2 after removing dialog 3.
 */
package com.mivorio.dev236164.app241598;

final class TrackInfoCallback implements TrackInfoListener {
    final Radio135434 radio;
    final AudioItem item;
    TrackInfoCallback(Radio135434 r, AudioItem audioItem) { this.radio = r; this.item = audioItem; }
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.radio.removeDialog(3); Radio135434.access$4800(this.radio); this.radio.trackInfoTitle = this.item.getTitle();
        // A null result still shows the dialog, with artist, album and year set to empty strings
        // rather than left over from an earlier track.
        if(trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // The shoutcast field is cleared on this path whatever the result.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDetails = this.item.getDetails();
        Radio135434.access$4400(this.radio);
        this.radio.showingTrackInfo = true;
        Radio135434.access$5200(this.radio);
        this.radio.showDialog(2);
    }
}
