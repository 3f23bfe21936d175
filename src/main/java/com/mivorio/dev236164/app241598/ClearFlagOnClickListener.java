/*
 * Dialog button listener that clears Radio135429's showingTrackInfo flag for any button, because
 * which is ignored.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class ClearFlagOnClickListener implements DialogInterface.OnClickListener {

	final Radio135429 radio;

	ClearFlagOnClickListener(final Radio135429 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		radio.showingTrackInfo = false;
	}
}
