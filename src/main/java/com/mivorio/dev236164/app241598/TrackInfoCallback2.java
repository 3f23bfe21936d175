/*
 * Receives looked-up track info for one item and shows it. It removes dialog 3 and resets the
 * fields, then takes title and genre from the item and artist, album and year from the info. It
 * clears shoutcast, prepares the dialog, clears the task and shows dialog 2.
 */
package com.mivorio.dev236164.app241598;

final class TrackInfoCallback2 implements TrackInfoListener {

   final AudioItem item;

   final Radio135437 radio;

   TrackInfoCallback2(Radio135437 radio, AudioItem item) {
      super();
      this.radio = radio;
      this.item = item;
   }

   @Override
   final public void onTrackInfo(TrackInfo info) {
      this.radio.removeDialog(3);
      this.radio.resetTrackInfo();
      this.radio.trackInfoTitle = this.item.getTitle();
      // A null result still shows the dialog, with these three fields blank rather than carried
      // over from an earlier track.
      if (info != null) {
         this.radio.trackInfoArtist = info.getArtist();
         this.radio.trackInfoAlbum = info.getAlbum();
         this.radio.trackInfoYear = info.getYear();
      } else {
         this.radio.trackInfoArtist = "";
         this.radio.trackInfoAlbum = "";
         this.radio.trackInfoYear = "";
      }

      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoGenre = this.item.getGenre();
      Radio135437.prepareInfoDialog(this.radio);
      this.radio.showingTrackInfo = true;
      // The task is cleared before showDialog, so a new lookup can start once this dialog is up.
      Radio135437.clearTrackTask(this.radio);
      this.radio.showDialog(2);
   }
}
