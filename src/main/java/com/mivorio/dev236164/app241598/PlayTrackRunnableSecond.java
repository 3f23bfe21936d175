/*
 * Runs after stream info for an item is ready. It removes the wait dialog, posts the track info,
 * updates the info view, opens the track info dialog and sets the title from the item's URL.
 */
package com.mivorio.dev236164.app241598;

final class PlayTrackRunnableSecond implements Runnable {
  final Radio135440 radio;
  final AudioItem item;
  final StreamInfo result;

  PlayTrackRunnableSecond(Radio135440 r, AudioItem inItem, StreamInfo inResult) {
    radio = r;
    item = inItem;
    result = inResult;
  }

  @Override
  public final void run() {
    // wait dialog
    radio.removeDialog(3);

    radio.postTrackInfo(item, result);

    radio.updateTrackInfoView();
    radio.showingTrackInfo = true;
    // track info dialog
    radio.showDialog(2);

    radio.setTrackTitle(item.getUrl());
  }
}
