package com.mivorio.dev236164.app241598;

import android.view.View;

// Toggles the visibility of the current-time view so that it blinks.
final class BlinkRunnable135426 implements Runnable {
	final Radio135426 radio;

	BlinkRunnable135426(Radio135426 radio) {
		this.radio = radio;
	}

	public final void run() {
		if (radio.timeCurrentView != null) {
			// dataLoaded acts as the blink phase here. True shows the view, then the flag flips so
			// the next run hides it.
			if (radio.dataLoaded) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			// Without a view the flag is left untouched, so the phase pauses.
			radio.dataLoaded = (radio.dataLoaded ? false : true);
		}
	}
}
