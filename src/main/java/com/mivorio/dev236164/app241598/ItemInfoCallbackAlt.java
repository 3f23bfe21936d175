/*
 * Receives loaded track details for one item of Radio135433. It fills the activity's info fields
 * from those details and from the item, then removes dialog 3 and opens dialog 2.
 */
package com.mivorio.dev236164.app241598;

final class ItemInfoCallbackAlt
    implements TrackInfoListener
{

    final Radio135433 activity;
    final AudioItem item;

    ItemInfoCallbackAlt(Radio135433 radio, AudioItem audioItem)
    {
        activity = radio;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        activity.removeDialog(3);
        Radio135433.clearTrackInfo(activity);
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
        Radio135433.prepareTrackInfo(activity);
        activity.infoDialogShowing = true;
        Radio135433.resetTrackInfoFields(activity);
        activity.showDialog(2);
    }
}
