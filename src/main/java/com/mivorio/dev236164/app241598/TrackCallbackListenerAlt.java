/*
 * Handles the load result for one item. Success hands the item and stream info to access$3500.
 * Error codes -1 and -3 store the url in lastHtml, and any other code changes nothing.
 */
package com.mivorio.dev236164.app241598;

final class TrackCallbackListenerAlt implements LoadCallback {
    final Radio135441 radio;
    final AudioItem item;

    TrackCallbackListenerAlt(Radio135441 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onLoaded(StreamInfo2 streamInfo) {
        Radio135441.access$3500(radio, item, streamInfo);
    }

    @Override
    public final void onError(String url, int message) {
        String debugMsg = "onError: " + message + " for: " + url;
        switch (message) {
            // -1 falls through to the same assignment as -3.
            case -1:
            case -3:
                radio.lastHtml = url;
            default:
                break;
        }
    }
}
