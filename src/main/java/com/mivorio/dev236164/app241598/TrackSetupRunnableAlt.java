/*
 * Shows dialog 2 for an item using only its own title and description. The artist, album, year and
 * shoutcast fields are blanked. Dialog 3 is removed and the helpers access$4800 and access$5200
 * run first.
 */
package com.mivorio.dev236164.app241598;

final class TrackSetupRunnableAlt implements Runnable {
    final Radio135441 radio;
    final AudioItem item;

    TrackSetupRunnableAlt(Radio135441 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio135441.access$4800(radio);
        Radio135441.access$5200(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio135441.access$4400(radio);
        // The flag is raised right before showDialog(2); the cancel and click listeners reset it.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
