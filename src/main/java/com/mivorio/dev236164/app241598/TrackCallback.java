/*
 * Receives load results for one audio item. A successful load passes the stream info and the item
 * to applyStreamInfo. Error codes -3 and -1 store the source string in lastBadHtml.
 */
package com.mivorio.dev236164.app241598;

final class TrackCallback implements LoadCallback {

    TrackCallback(final Radio135442 radioActivity, final AudioItem audioItem) {
        radio = radioActivity;
        item = audioItem;
    }

    @Override
    public final void onError(final String source, final int errorCode) {
        final String message = "onError: " + errorCode + " for: " +source;
        // Any other error code leaves the activity unchanged.
        switch (errorCode) {
            case -3:
            case -1:
                radio.lastBadHtml = source;
                break;
        }
    }

    @Override
    public final void onLoaded(final StreamInfo2 streamInfo) {
        Radio135442.applyStreamInfo(radio, item, streamInfo);
    }

    final Radio135442 radio;
    final AudioItem item;
}
