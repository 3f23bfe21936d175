/*
 * Dialog cancel listener that stops Radio135429's running track info task, interrupting it if
 * needed, and removes dialog 3.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {

	final Radio135429 radio;

	CancelTaskOnCancelListener(final Radio135429 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		// Without a task nothing happens, and dialog 3 stays.
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			Radio135429.access$5200(radio);
			Radio135429.access$4800(radio);
			radio.removeDialog(3);
		}
	}
}
