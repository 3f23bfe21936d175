/*
 * Passes a resolved stream for one item on to Radio135443.handleStreamResolved. For error codes -3
 * and -1 it records the failing URL in lastBad7Html, and every other code changes nothing.
 */
package com.mivorio.dev236164.app241598;

final class TrackItemCallback implements StreamCallback {
    final Radio135443 radio;
    final AudioItem item;

    TrackItemCallback(Radio135443 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamResolved(StreamInfo streamInfo) {
        Radio135443.handleStreamResolved(this.radio, this.item, streamInfo);
    }

    @Override
    public final void onError(String url, int errorCode) {
        String message = "onError: " + errorCode + " for: " + url;
        switch (errorCode) {
            // Both codes store the URL in the same field, so the most recent such error wins.
            case -3:
            case -1:
                this.radio.lastBad7Html = url;
                break;
            default:
                break;
        }
    }
}
