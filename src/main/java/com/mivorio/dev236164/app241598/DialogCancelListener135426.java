/*
 * Clears the radio screen's showingTrackInfo flag whenever the dialog it listens to is cancelled.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class DialogCancelListener135426 implements DialogInterface.OnCancelListener {
	final Radio135426 radio;

	DialogCancelListener135426(Radio135426 radio) {
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
