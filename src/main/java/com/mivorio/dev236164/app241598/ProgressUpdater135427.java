/*
 * Shows the playback position and reposts radio.positionUpdater after 1000 ms while the service is
 * playing. When playback stops, the chain ends until something posts it again. With a seek bar,
 * both the bar and the time text are updated; without one, only the text changes and the repost
 * goes through timeCurrentView. A position of -1 shows "0:00", and with no service nothing
 * happens.
 */
package com.mivorio.dev236164.app241598;

final class ProgressUpdater135427 implements Runnable {
	final Radio135427 radio;

	ProgressUpdater135427(Radio135427 radio) {
		this.radio = radio;
	}

	public final void run() {
		if (this.radio.audioService != null) {
			if (this.radio.seekBar != null) {
				int _pos = radio.audioService.getPosition();
				if (_pos != -1) {
					this.radio.seekBar.setProgress(_pos);
					Radio135427.access$6300(radio, Radio135427.access$2800(_pos));
				} else {
					this.radio.seekBar.setProgress(_pos);
					Radio135427.access$6300(radio, "0:00");
				}

				if (this.radio.audioService.isPlaying()) {
					this.radio.seekBar.postDelayed(this.radio.positionUpdater,
							1000L);
				}
			} else {
				Radio135427.access$3800();
				int _pos = this.radio.audioService.getPosition();
				if (_pos != -1) {
					Radio135427.access$6300(radio, Radio135427.access$2800(_pos));
				} else {
					Radio135427.access$6300(radio, "0:00");
				}
				if (this.radio.audioService.isPlaying()) {
					this.radio.timeCurrentView.postDelayed(
							this.radio.positionUpdater, 1000L);
				}
			}
		}
	}
}
