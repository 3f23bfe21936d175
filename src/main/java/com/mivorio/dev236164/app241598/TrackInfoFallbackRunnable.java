/*
 * Shows dialog 2 for an item using only its own title and details, with artist, album, year and
 * shoutcast emptied.
 */
package com.mivorio.dev236164.app241598;

final class TrackInfoFallbackRunnable implements Runnable {
    final Radio135434 radio; final AudioItem item;
    TrackInfoFallbackRunnable(Radio135434 r, AudioItem audioItem) { this.radio = r; this.item = audioItem; }
    public final void run() {
        // Here access$5200 runs before the fields are set, whereas TrackInfoCallback calls it just
        // before showing the dialog.
        this.radio.removeDialog(3); Radio135434.access$4800(this.radio); Radio135434.access$5200(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDetails = this.item.getDetails();
        Radio135434.access$4400(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
