/*
 * Runnable that closes dialog 3, applies the resolved stream info for the item to Radio135444,
 * refreshes and opens dialog 2, then starts loading track info by the item's cache key.
 */
package com.mivorio.dev236164.app241598;

final class PlayTrackTask implements Runnable {
    final Radio135444 radio;
    final AudioItem item;
    final StreamInfo stream;

    PlayTrackTask(Radio135444 radio, AudioItem item, StreamInfo stream) {
        this.radio = radio;
        this.item = item;
        this.stream = stream;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);

        Radio135444.applyStreamInfo(this.radio, this.item, this.stream);
        Radio135444.updateTrackInfoViews(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        // Starts only after dialog 2 is shown, so the dialog opens with the stream info while the
        // rest is loaded.
        Radio135444.loadTrackInfo(this.radio, this.item.getCacheKey());
    }
}
