/*
 * Once stream info for an item has resolved, swaps dialog 3 for dialog 2 after handing the item
 * and its info to onTrackInfoLoaded, then starts loadTrackInfo for that item's id.
 */
package com.mivorio.dev236164.app241598;

final class AltPlayTrackRunnable implements Runnable {

    AltPlayTrackRunnable(final Radio135443 radioActivity, final AudioItem audioItem, final StreamInfo2 streamInfo) {
        radio = radioActivity;
        item = audioItem;
        resolved = streamInfo;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio135443.onTrackInfoLoaded(radio, item, resolved);
        // The saved scroll offset is reset before showDialog, so the new dialog opens at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Radio135443.loadTrackInfo(radio, item.getId());
    }

    final Radio135443 radio;
    final AudioItem item;
    final StreamInfo2 resolved;
}
