/*
 * Refreshes the elapsed-time display from the playback service and re-posts timeUpdater one second
 * later while the service reports playing. With a seek bar present, both the bar and the text
 * move. Without one, playback state is synced first and only the text changes.
 */
package com.mivorio.dev236164.app241598;

final class ProgressUpdateRunnable6 implements Runnable {

    ProgressUpdateRunnable6(final Radio135442 radio) {
        activity = radio;
    }

    @Override
    public final void run() {
        if(activity.audioService == null) {
            return;
        }
        if(activity.seekBar != null) {
            final int position = activity.audioService.getCurrentPosition();
            // A position of -1 shows as 0:00. Any other value is formatted by formatTime, and the
            // bar receives the raw value in both branches.
            if(position != -1) {
                activity.seekBar.setProgress(position);
                Radio135442.setTimeText(activity, Radio135442.formatTime(position));
            } else {
                activity.seekBar.setProgress(position);
                Radio135442.setTimeText(activity, "0:00");
            }
            // Once playback stops, nothing is posted, so updates end until timeUpdater is posted
            // again.
            if(activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.timeUpdater, 1000L);
            }
        } else {
            Radio135442.syncPlaybackState();
            final int position = activity.audioService.getCurrentPosition();
            if(position != -1) {
                Radio135442.setTimeText(activity, Radio135442.formatTime(position));
            } else {
                Radio135442.setTimeText(activity, "0:00");
            }
            if(activity.audioService.isPlaying()) {
                activity.currentTimeView.postDelayed(activity.timeUpdater, 1000L);
            }
        }
    }

    final Radio135442 activity;
}
