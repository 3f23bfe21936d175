/*
 * Dialog cancel listener that clears Radio135429's showingTrackInfo flag, so the track info dialog
 * is no longer marked as shown.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class ClearFlagOnCancelListener implements DialogInterface.OnCancelListener {

	final Radio135429 radio;

	ClearFlagOnCancelListener(final Radio135429 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
