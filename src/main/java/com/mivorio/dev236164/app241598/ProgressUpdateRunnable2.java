/*
 * Periodic job that shows the player's position on Radio135429's seek bar and time label, and
 * reposts itself every second while playback goes on. Without a seek bar, only the label is
 * updated.
 */
package com.mivorio.dev236164.app241598;

final class ProgressUpdateRunnable2 implements Runnable {

	final Radio135429 radio;

	ProgressUpdateRunnable2(final Radio135429 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				final int position = radio.audioService.getCurrentPosition();

				// A position of -1 means none is known; the seek bar still receives -1 and the
				// label reads 0:00.
				if (position != -1) {
					radio.seekBar.setProgress(position);
					Radio135429.access$6300(radio, Radio135429.access$2800(position));
				} else {
					radio.seekBar.setProgress(position);
					Radio135429.access$6300(radio, "0:00");
				}

				// Once playback stops, the loop ends, and it must be posted again to resume.
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.positionRunnable, 1000L);
				}
			} else {
				Radio135429.access$3800();

				final int position = radio.audioService.getCurrentPosition();

				if (position != -1) {
					Radio135429.access$6300(radio, Radio135429.access$2800(position));
				} else {
					Radio135429.access$6300(radio, "0:00");
				}

				if (radio.audioService.isPlaying()) {
					radio.timeView.postDelayed(radio.positionRunnable, 1000L);
				}
			}
		}
	}
}
