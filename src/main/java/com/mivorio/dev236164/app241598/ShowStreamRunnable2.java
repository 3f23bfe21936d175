/*
 * Shows dialog 2 for an item whose stream has been resolved. It removes dialog 3, passes the item
 * and stream info to access$3000, then access$4400. Finally it sets showingTrackInfo, opens the
 * dialog and calls access$3900 with the item's URL.
 */
package com.mivorio.dev236164.app241598;

final class ShowStreamRunnable2 implements Runnable {

	final Radio135430 radio;
	final AudioItem item;
	final StreamInfo streamInfo;

	ShowStreamRunnable2(final Radio135430 radio, final AudioItem item, final StreamInfo streamInfo) {
		this.radio = radio;
		this.item = item;
		this.streamInfo = streamInfo;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Radio135430.access$3000(radio, item, streamInfo);
		Radio135430.access$4400(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		Radio135430.access$3900(radio, item.getUrl());
	}
}
