/*
 * Fills the radio's trackInfo fields from one item and its lookup result, then replaces dialog 3
 * with dialog 2 and sets showingTrackInfo.
 */
package com.mivorio.dev236164.app241598;

final class InfoListener135426 implements TrackInfoListener {
	final Radio135426 radio;
	final AudioItem item;

	InfoListener135426(Radio135426 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public final void onTrackInfo(TrackInfo trackInfoResult) {
		radio.removeDialog(3);
		Radio135426.access$4800(radio);
		radio.trackInfoTitle = item.getTitle();
		// A null result still opens dialog 2, with artist, album and year set to empty strings.
		if (trackInfoResult != null) {
			radio.trackInfoArtist = trackInfoResult.getArtist();
			radio.trackInfoAlbum = trackInfoResult.getAlbum();
			radio.trackInfoYear = trackInfoResult.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoGenre = item.getGenre();
		Radio135426.access$4400(radio);
		radio.showingTrackInfo = true;
		Radio135426.access$5200(radio);
		radio.showDialog(2);
	}
}
