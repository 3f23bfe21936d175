/*
 * Receives looked-up track info for one item and closes dialog 3. Title and description come from
 * the item, while artist, album and year come from the result. The now-playing view and info view
 * are then refreshed, and dialog 2 is shown.
 */
package com.mivorio.dev236164.app241598;

final class TrackInfoListener2 implements TrackInfoListener {
    final Radio135427 radio;
    final AudioItem item;

    TrackInfoListener2(Radio135427 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        Radio135427.resetTrackInfoState(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with empty artist, album and year instead of an
        // error.
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // The shoutcast field is always blank on this path.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio135427.updateNowPlaying(this.radio);
        this.radio.showingTrackInfo = true;
        Radio135427.refreshTrackInfoView(this.radio);
        this.radio.showDialog(2);
    }
}
