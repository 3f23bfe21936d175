/*
 * Load callback for one item on Radio135437. Stream info is passed to applyStreamInfo together
 * with that item. Error codes -3 and -1 record the failing URL in lastBadHtml, and other codes are
 * ignored.
 */
package com.mivorio.dev236164.app241598;

final class TrackLoadCallback2 implements LoadCallback {

   final AudioItem item;

   final Radio135437 radio;

   TrackLoadCallback2(Radio135437 radio, AudioItem item) {
      super();
      this.radio = radio;
      this.item = item;
   }

   @Override
   final public void onError(String url, int error) {
      String message = "onError: " + error + " for: " + url;
      switch(error) {
      case -3:
      case -1:
         this.radio.lastBadHtml = url;
         break;
      }
   }

   @Override
   final public void onStreamInfo(StreamInfo2 si) {
      Radio135437.applyStreamInfo(this.radio, this.item, si);
   }
}
