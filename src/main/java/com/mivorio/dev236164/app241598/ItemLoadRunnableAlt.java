/*
 * Opens Radio135433's dialog 2 for one item using only what the item carries: the title and
 * description come from the item, and artist, album, genre and comment are blank.
 */
package com.mivorio.dev236164.app241598;

final class ItemLoadRunnableAlt
    implements Runnable
{

    final Radio135433 activity;
    final AudioItem item;

    ItemLoadRunnableAlt(Radio135433 radio, AudioItem audioItem)
    {
        activity = radio;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Radio135433.clearTrackInfo(activity);
        // Here resetTrackInfoFields runs before the fields are filled, while ItemInfoCallbackAlt
        // runs it after prepareTrackInfo.
        Radio135433.resetTrackInfoFields(activity);
        activity.infoTitle = item.getTitle();
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoDescription = item.getDescription();
        Radio135433.prepareTrackInfo(activity);
        activity.infoDialogShowing = true;
        activity.showDialog(2);
    }
}
