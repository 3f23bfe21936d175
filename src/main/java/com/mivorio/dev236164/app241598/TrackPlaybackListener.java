/*
 * Routes stream events for one item to a Radio135434. A resolved StreamInfo goes to access$3500,
 * and playback errors with code -1 or -3 store the failing URL in lastHtml.
 */
package com.mivorio.dev236164.app241598;

final class TrackPlaybackListener implements StreamCallback {
    final Radio135434 radio; final AudioItem item;
    TrackPlaybackListener(Radio135434 r, AudioItem audioItem) { this.radio = r; this.item = audioItem; }
    public final void onTrackResolved(StreamInfo info) {
        Radio135434.access$3500(this.radio, this.item, info);
    }
    public final void onPlaybackError(String streamUrl, int statusCode) {
        String msg = "onError: " + statusCode + " for: " + streamUrl;
        // Any other status code is ignored.
        switch(statusCode) {
            default: break;
            case -3:
            case -1: this.radio.lastHtml = streamUrl;
                break;
        }
    }
}
