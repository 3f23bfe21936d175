/*
 * Shows dialog 2 using only the item's own title and description. Artist, album, year and
 * shoutcast are blanked, after dialog 3 is closed and the track info state is reset.
 */
package com.mivorio.dev236164.app241598;

final class TrackInfoUpdater implements Runnable {
    final Radio135427 radio;
    final AudioItem item;

    TrackInfoUpdater(Radio135427 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        this.radio.removeDialog(3);
        Radio135427.resetTrackInfoState(this.radio);
        Radio135427.refreshTrackInfoView(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio135427.updateNowPlaying(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
