/*
 * Shows the track info dialog for an item with no fetched tags. It closes the wait dialog,
 * refreshes now-playing state and hides refresh progress. Only title and extra info are filled;
 * artist, album, year and shoutcast are blanked before the view updates and the dialog opens.
 */
package com.mivorio.dev236164.app241598;

final class ShowTrackInfoRunnable implements Runnable {
  final Radio135438 radio;
  final AudioItem item;

  ShowTrackInfoRunnable(Radio135438 r, AudioItem inItem) {
    radio = r;
    item = inItem;
  }

  public final void run() {
    // wait dialog
    radio.removeDialog(3);
    radio.updateNowPlaying();
    radio.hideRefreshProgress();
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoExtra = item.getExtraInfo();
    radio.updateTrackInfoView();
    radio.showingTrackInfo = true;
    // track info dialog
    radio.showDialog(2);
  }
}
