/*
 * When a dialog is cancelled, this cancels activity.trackInfoTask with interruption allowed,
 * resets and clears the activity's track info and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class CancelLoadListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio135432 activity;

    CancelLoadListener(Radio135432 radio)
    {
        activity = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if(activity.trackInfoTask != null)
        {
            activity.trackInfoTask.cancel(true);
            Radio135432.resetTrackInfoFields(activity);
            Radio135432.clearTrackInfo(activity);
            activity.removeDialog(3);
        }
    }
}
