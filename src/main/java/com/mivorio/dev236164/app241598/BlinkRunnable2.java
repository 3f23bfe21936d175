package com.mivorio.dev236164.app241598;

import android.view.View;

/**
 * Does nothing while timeView is null, and the phase flag then stays unchanged.
 */
final class BlinkRunnable2 implements Runnable {

	final Radio135429 radio;

	BlinkRunnable2(final Radio135429 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// Toggles the time view on each run so that it blinks
		if (radio.timeView != null) {
			// hasPendingLoad holds the blink phase: true shows the view, then the flag flips.
			if (radio.hasPendingLoad) {
				radio.timeView.setVisibility(View.VISIBLE);
			} else {
				radio.timeView.setVisibility(View.INVISIBLE);
			}

			radio.hasPendingLoad = !radio.hasPendingLoad;
		}
	}
}
