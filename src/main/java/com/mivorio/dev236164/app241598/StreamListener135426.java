/*
 * Forwards a loaded stream result for its item to access$3500. On error, codes -3 and -1 both
 * store the url in radio.lastError, because -3 falls through, and any other code is ignored.
 */
package com.mivorio.dev236164.app241598;

final class StreamListener135426 implements LoadCallback {
	final Radio135426 radio;
	final AudioItem item;

	StreamListener135426(Radio135426 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public final void onResult(StreamInfo2 streamInfoResult) {
		Radio135426.access$3500(radio, this.item, streamInfoResult);
	}

	public final void onError(String url, int responseCode) {
		String _msg = "onError: " + responseCode + " for: " + url;
		switch (responseCode) {
		case -3:

		case -1:
			radio.lastError = url;
			break;
		default:
			break;
		}

	}
}
