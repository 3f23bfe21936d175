/*
 * Stream callback for one item of Radio135430: a resolved stream goes to access$3500 together with
 * the item, and errors are filtered by their code.
 */
package com.mivorio.dev236164.app241598;

final class ResolveHandler2 implements StreamCallback {

	final Radio135430 radio;
	final AudioItem item;

	ResolveHandler2(final Radio135430 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onResolved(final StreamInfo streamInfo) {
		Radio135430.access$3500(radio, item, streamInfo);
	}

	@Override
	public final void onError(final String html, final int code) {
		final String msg = "onError: " + code + " for: " + html;

		// Only codes -1 and -3 store the returned html in lastHtml; every other code is dropped.
		switch (code) {
		case -3:
		case -1:
			radio.lastHtml = html;
			break;

		default:
			break;
		}
	}
}
