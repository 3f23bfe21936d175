/*
 * Opens dialog 2 for an audio item of Radio135429 after removing dialog 3. Only the item's title
 * and description are shown; artist, album, year and the shoutcast field are blanked.
 */
package com.mivorio.dev236164.app241598;

final class ResetAndShowRunnable implements Runnable {

	final Radio135429 radio;
	final AudioItem item;

	ResetAndShowRunnable(final Radio135429 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Radio135429.access$4800(radio);

		Radio135429.access$5200(radio);

		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();

		Radio135429.access$4400(radio);
		// showingTrackInfo is set before showDialog(2) is called.
		radio.showingTrackInfo = true;

		radio.showDialog(2);
	}
}
