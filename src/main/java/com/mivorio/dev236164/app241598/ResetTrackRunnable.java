/*
 * Shows the track-info dialog using only what the item carries. It removes dialog 3, resets the
 * info fields and stops the info task. It then sets title and genre from the item, blanks artist,
 * album, year and shoutcast, and shows dialog 2.
 */
package com.mivorio.dev236164.app241598;

final class ResetTrackRunnable implements Runnable {

   final AudioItem item;

   final Radio135437 radio;

   ResetTrackRunnable(Radio135437 radio, AudioItem item) {
      super();
      this.radio = radio;
      this.item = item;
   }

   @Override
   final public void run() {
      this.radio.removeDialog(3);
      this.radio.resetTrackInfo();
      Radio135437.clearTrackTask(this.radio);
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoGenre = this.item.getGenre();
      Radio135437.prepareInfoDialog(this.radio);
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
   }
}
