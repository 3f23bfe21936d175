/*
 * Removes Radio135433's dialog 3 and shows the unable_to_get_track_info text as a toast, where
 * duration 1 is Toast.LENGTH_LONG.
 */
package com.mivorio.dev236164.app241598;

import android.widget.Toast;

final class TrackInfoErrorRunnableAlt
    implements Runnable
{

    final Radio135433 activity;

    TrackInfoErrorRunnableAlt(Radio135433 radio)
    {
        activity = radio;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
