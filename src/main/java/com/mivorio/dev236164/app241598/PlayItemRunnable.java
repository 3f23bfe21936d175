/*
 * Removes dialog 3, applies a loaded stream result for one item to Radio135433, then opens dialog
 * 2 and sets the track title from the item's URL.
 */
package com.mivorio.dev236164.app241598;

final class PlayItemRunnable
    implements Runnable
{

    final Radio135433 activity;
    final AudioItem item;
    final StreamInfo2 result;

    PlayItemRunnable(Radio135433 radio, AudioItem audioItem, StreamInfo2 info)
    {
        activity = radio;
        item = audioItem;
        result = info;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Radio135433.applyStreamInfo(activity, item, result);
        Radio135433.prepareTrackInfo(activity);
        activity.infoDialogShowing = true;
        activity.showDialog(2);
        Radio135433.setTrackTitle(activity, item.getUrl());
    }
}
