/*
 * Ties one fixed AudioItem to a stream lookup, so the result reaches Radio135428 together with the
 * entry it belongs to.
 */
package com.mivorio.dev236164.app241598;

/**
 * Passes a resolved stream to showItemInfo. On error, only codes -1 and -3 keep the message,
 * in lastBadHtml.
 */
final class TrackLoadCallbackAlt implements LoadCallback {
    final Radio135428 radio;
    final AudioItem item;

    TrackLoadCallbackAlt(Radio135428 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onStreamReady(StreamInfo2 info) {
        this.radio.showItemInfo(this.item, info);
    }

    @Override
    public void onError(String errMsg, int errorCode) {
        // Timeouts and unknown codes leave lastBadHtml untouched, so it may still hold the message
        // from an earlier failure.
        switch (errorCode) {
            case StreamInfoTask.ERROR_BAD_PAGE: 
            case StreamInfoTask.ERROR_CONNECTION: 
                this.radio.lastBadHtml = errMsg;
                return;
            case StreamInfoTask.ERROR_TIMEOUT: 
            default: 
                return;
        }
    }
}
