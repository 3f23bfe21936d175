/*
 * Shows dialog 2 for an item when no lookup data is available. After removing dialog 3 and calling
 * access$4800 and access$5200, it takes only the title and genre from the item. The artist, album,
 * year and shoutcast fields are set to empty strings before access$4400 runs.
 */
package com.mivorio.dev236164.app241598;

final class ShowTrackInfoRunnable135426 implements Runnable {
	final Radio135426 radio;
	final AudioItem item;

	ShowTrackInfoRunnable135426(Radio135426 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Radio135426.access$4800(radio);
		Radio135426.access$5200(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoGenre = item.getGenre();
		Radio135426.access$4400(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

}
