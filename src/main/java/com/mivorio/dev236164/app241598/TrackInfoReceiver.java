/*
 * Receives fetched tags for one AudioItem of a Radio135438 screen and shows them in the track info
 * dialog. Title and extra info come from the item. Artist, album and year come from the TrackInfo,
 * or are blank when it is null, and shoutcast is always blank. Every field is set before
 * updateTrackInfoView, so the view never mixes in values from an earlier track.
 */
package com.mivorio.dev236164.app241598;

final class TrackInfoReceiver implements TrackInfoListener {
  final Radio135438 radio;
  final AudioItem item;

  TrackInfoReceiver(Radio135438 r, AudioItem inItem) {
    radio = r;
    item = inItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo inTrackInfo) {
    // wait dialog
    radio.removeDialog(3);
    radio.updateNowPlaying();
    radio.trackInfoTitle = item.getTitle();
    if (inTrackInfo != null) {
      radio.trackInfoArtist = inTrackInfo.getArtist();
      radio.trackInfoAlbum = inTrackInfo.getAlbum();
      radio.trackInfoYear = inTrackInfo.getYear();
    } else {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    radio.trackInfoShoutcast = "";
    radio.trackInfoExtra = item.getExtraInfo();

    radio.updateTrackInfoView();
    radio.showingTrackInfo = true;

    radio.hideRefreshProgress();

    // track info dialog
    radio.showDialog(2);
  }
}
