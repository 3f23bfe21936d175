/*
 * Receives loaded track details for one item of Radio135432. It fills the activity's info fields
 * from those details and from the item, then removes dialog 3 and opens dialog 2.
 */
package com.mivorio.dev236164.app241598;

final class ItemInfoCallback
    implements TrackInfoListener
{

    final Radio135432 activity;
    final AudioItem item;

    ItemInfoCallback(Radio135432 radio, AudioItem audioItem)
    {
        activity = radio;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        activity.removeDialog(3);
        Radio135432.clearTrackInfo(activity);
        activity.infoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and genre left empty.
        if(trackInfo != null)
        {
            activity.infoArtist = trackInfo.getArtist();
            activity.infoAlbum = trackInfo.getAlbum();
            activity.infoGenre = trackInfo.getGenre();
        } else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        // Title and description always come from the item, not from the loaded details, and the
        // comment is always blank.
        activity.infoComment = "";
        activity.infoDescription = item.getDescription();
        Radio135432.prepareTrackInfo(activity);
        activity.infoDialogShowing = true;
        Radio135432.resetTrackInfoFields(activity);
        activity.showDialog(2);
    }
}
