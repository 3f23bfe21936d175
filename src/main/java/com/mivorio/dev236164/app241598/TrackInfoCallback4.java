/*
 * When a track-info lookup finishes, fills the activity's fields for one item and opens dialog 2.
 * Title and description come from the item, and artist, album and year come from the result.
 */
package com.mivorio.dev236164.app241598;

final class TrackInfoCallback4 implements TrackInfoListener {

    TrackInfoCallback4(final Radio135442 radioActivity, final AudioItem audioItem) {
        radio = radioActivity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        radio.removeDialog(3);
        Radio135442.clearTrackInfoFields(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year instead of failing, so the dialog still
        // opens with the title.
        if(trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoExtra = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // Pending info is cleared before showDialog, so the finished lookup is not treated as
        // still outstanding.
        Radio135442.clearPendingTrackInfo(radio);
        radio.showDialog(2);
    }

    final Radio135442 radio;
    final AudioItem item;
}
