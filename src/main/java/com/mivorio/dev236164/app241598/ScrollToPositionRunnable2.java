/*
 * Scrolls the given ScrollView to x 0 and Radio135429's saved scrollPosition, which is read when
 * the runnable runs, not when it is built.
 */
package com.mivorio.dev236164.app241598;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {

	final Radio135429 radio;
	final ScrollView scrollView;

	ScrollToPositionRunnable2(final Radio135429 radio, final ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.scrollPosition);
	}
}
