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
        Radio135428.resetTrackInfoState(this.radio);
        // The view is refreshed before the fields are filled here, while TrackInfoListenerAlt
        // refreshes after.
        Radio135428.refreshTrackInfoView(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio135428.updateNowPlayingUi(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
