/*
 * Replaces dialog 3 with dialog 2 for one item. It fills the info fields from the stream info,
 * prepares the dialog, sets showingTrackInfo and shows it, then starts loading more track info for
 * the item's URL.
 */
package com.mivorio.dev236164.app241598;

final class PlayTrackRunnable2 implements Runnable {

   final AudioItem item;

   final Radio135437 radio;

   final StreamInfo2 callback;

   PlayTrackRunnable2(Radio135437 radio, AudioItem item, StreamInfo2 si) {
      super();
      this.radio = radio;
      this.item = item;
      this.callback = si;
   }

   @Override
   final public void run() {
      this.radio.removeDialog(3);
      Radio135437.showTrackInfoFor(this.radio, this.item, this.callback);
      Radio135437.prepareInfoDialog(this.radio);
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
      String url = this.item.getUrl();
      Radio135437.loadTrackInfo(this.radio, url);
   }

}
