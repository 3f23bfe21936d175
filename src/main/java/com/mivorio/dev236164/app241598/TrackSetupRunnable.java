/*
 * Opens the track-info dialog for an item without fetched details. It removes dialog 3 and calls
 * access$4800 and access$5200. It then takes the title and description from the item and blanks
 * artist, album, year and shoutcast. Finally it calls access$4400, sets showingTrackInfo and shows
 * dialog 2.
 */
package com.mivorio.dev236164.app241598;

final class TrackSetupRunnable implements Runnable {
    final Radio135440 radio;
    final AudioItem item;

    TrackSetupRunnable(Radio135440 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio135440.access$4800(radio);
        Radio135440.access$5200(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio135440.access$4400(radio);
        // Set just before showDialog(2) so the dialog's cancel and click listeners can clear it.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
