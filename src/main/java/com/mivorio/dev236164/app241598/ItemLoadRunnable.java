/*
 * Opens dialog 2 for one item using only what the item carries: the title and description come
 * from the item, and artist, album, genre and comment are blank.
 */
package com.mivorio.dev236164.app241598;

final class ItemLoadRunnable
    implements Runnable
{

    final Radio135432 activity;
    final AudioItem item;

    ItemLoadRunnable(Radio135432 radio, AudioItem audioItem)
    {
        activity = radio;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Radio135432.clearTrackInfo(activity);
        // Here resetTrackInfoFields runs before the fields are filled, while ItemInfoCallback runs
        // it after prepareTrackInfo.
        Radio135432.resetTrackInfoFields(activity);
        activity.infoTitle = item.getTitle();
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoDescription = item.getDescription();
        Radio135432.prepareTrackInfo(activity);
        activity.infoDialogShowing = true;
        activity.showDialog(2);
    }
}
