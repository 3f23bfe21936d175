/*
 * Cancelling the dialog stops a running trackInfoTask with interruption allowed, calls access$5200
 * and access$4800, and removes dialog 3. With no task, nothing happens.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class DownloadCancelListener135426 implements DialogInterface.OnCancelListener {
	final Radio135426 radio;

	DownloadCancelListener135426(Radio135426 radio) {
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			Radio135426.access$5200(radio);
			Radio135426.access$4800(radio);
			radio.removeDialog(3);
		}
	}
}
