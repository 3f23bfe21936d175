/*
 * Receives the result of loading an item. On success it passes the item and its stream info to
 * access$3500. On error codes -1 and -3 it stores the url in lastHtmlContent; other codes change
 * nothing.
 */
package com.mivorio.dev236164.app241598;

final class TrackCallbackListener implements LoadCallback {
    final Radio135440 radio;
    final AudioItem item;

    TrackCallbackListener(Radio135440 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onLoaded(StreamInfo2 streamInfo) {
        Radio135440.access$3500(radio, item, streamInfo);
    }

    @Override
    public final void onError(String url, int message) {
        String debugMsg = "onError: " + message + " for: " + url;
        switch (message) {
            // Both -1 and -3 reach the assignment; default only breaks.
            case -1:
            case -3:
                radio.lastHtmlContent = url;
            default:
                break;
        }
    }
}
