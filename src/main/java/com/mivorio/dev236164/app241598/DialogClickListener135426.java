/*
 * Clears the radio screen's showingTrackInfo flag when any dialog button is clicked, whatever the
 * which value is.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class DialogClickListener135426 implements DialogInterface.OnClickListener {
	final Radio135426 radio;

	DialogClickListener135426(Radio135426 radio) {
		this.radio = radio;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}

}
