/*
 * Scrolls the given ScrollView to the radio's trackInfoScrollY as read when it runs, with x fixed
 * at 0.
 */
package com.mivorio.dev236164.app241598;

import android.widget.ScrollView;

final class ScrollRunnable135426 implements Runnable {
	final Radio135426 radio;

	ScrollRunnable135426(Radio135426 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	final ScrollView scrollView;

	public final void run() {
		scrollView.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
