/*
 * Once stream info for an item arrives, closes the wait dialog, shows the metadata and refreshes
 * the track info view. It then opens the track info dialog and sets the title from the item's URL.
 */
package com.mivorio.dev236164.app241598;

final class PlayTrackRunnable3 implements Runnable {
  final Radio135439 radio;
  final AudioItem item;
  final StreamInfo result;

  PlayTrackRunnable3(Radio135439 r, AudioItem inItem, StreamInfo inResult) {
    radio = r;
    item = inItem;
    result = inResult;
  }

  @Override
  public final void run() {
    // wait dialog
    radio.removeDialog(3);

    radio.showMetadata(item, result);

    radio.updateTrackInfoView();
    radio.showingTrackInfo = true;
    // track info dialog
    radio.showDialog(2);

    radio.setTrackTitle(item.getUrl());
  }
}
