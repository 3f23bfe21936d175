/*
 * Runs once stream data for an item is ready. It closes dialog 3, passes the item and data to
 * access$3000, calls access$4400, shows dialog 2 with showingTrackInfo set, and then calls
 * access$3900 with the item's id.
 */
package com.mivorio.dev236164.app241598;

final class PlayTrackRunnable135426 implements Runnable {
	final Radio135426 radio;
	final AudioItem item;
	final StreamInfo2 trackData;

	PlayTrackRunnable135426(Radio135426 radio, AudioItem item,
			StreamInfo2 track) {
		this.radio = radio;
		this.item = item;
		this.trackData = track;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Radio135426.access$3000(radio, this.item, this.trackData);
		Radio135426.access$4400(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		Radio135426.access$3900(radio, item.getId());
	}

}
