/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast, using the radio
 * screen as context.
 */
package com.mivorio.dev236164.app241598;

import android.widget.Toast;

final class ToastErrorRunnable135426 implements Runnable {
	final Radio135426 radio;

	ToastErrorRunnable135426(Radio135426 radio) {
		this.radio = radio;
	}

	public final void run() {
		radio.removeDialog(3);
		Toast _t = Toast.makeText(radio,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG);
		_t.show();
	}
}
