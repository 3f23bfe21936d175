/*
 * Removes dialog 3 of Radio135429 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.mivorio.dev236164.app241598;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable {

	final Radio135429 radio;

	ShowTrackInfoErrorRunnable(final Radio135429 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
