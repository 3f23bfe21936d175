/*
 * Swaps dialog 3 for dialog 2 for one item. It applies the stream info to the screen, prepares the
 * dialog, marks it shown and shows it, then requests further track info for the item's URL.
 */
package com.mivorio.dev236164.app241598;

final class PlayTrackRunnableCopy implements Runnable {

   final StreamInfo2 callback;

   final Radio135438 radio;

   final AudioItem item;

   PlayTrackRunnableCopy(Radio135438 radio, AudioItem item, StreamInfo2 si) {
      super();
      this.radio = radio;
      this.item = item;
      this.callback = si;
   }

   @Override
   final public void run() {
      this.radio.removeDialog(3);
      Radio135438.applyTrackInfo(this.radio, this.item, this.callback);
      Radio135438.prepareInfoDialog(this.radio);
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
      String url = this.item.getUrl();
      Radio135438.loadTrackInfo(this.radio, url);
   }

}
