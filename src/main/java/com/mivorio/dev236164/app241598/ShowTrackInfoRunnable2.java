/*
 * Shows the track-info dialog using only what the item itself holds. The runnable removes dialog
 * 3, clears pending and displayed info, takes title and description from the item, blanks the
 * other fields, resets scroll and shows dialog 2.
 */
package com.mivorio.dev236164.app241598;

final class ShowTrackInfoRunnable2 implements Runnable {

    ShowTrackInfoRunnable2(final Radio135442 radioActivity, final AudioItem audioItem) {
        radio = radioActivity;
        item = audioItem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio135442.clearTrackInfoFields(radio);
        Radio135442.clearPendingTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoExtra = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio135442 radio;
    final AudioItem item;
}
