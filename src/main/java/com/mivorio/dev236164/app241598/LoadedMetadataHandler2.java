/*
 * Receives track info loaded for one audio item and shows it in dialog 2 of Radio135430, after
 * removing dialog 3. Title and description come from the item; artist, album and year come from
 * the track info.
 */
package com.mivorio.dev236164.app241598;

final class LoadedMetadataHandler2 implements TrackInfoListener {

	final Radio135430 radio;
	final AudioItem item;

	LoadedMetadataHandler2(final Radio135430 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		radio.removeDialog(3);
		Radio135430.access$4800(radio);

		final AudioItem current = item;

		radio.trackInfoTitle = current.getTitle();

		if (trackInfo != null) {
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();

		} else {
			// A null result still opens the dialog, with artist, album and year left blank.
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = current.getDescription();

		Radio135430.access$4400(radio);

		// Every trackInfo field is set before showDialog(2), which runs last.
		radio.showingTrackInfo = true;
		Radio135430.access$5200(radio);
		radio.showDialog(2);
	}
}
