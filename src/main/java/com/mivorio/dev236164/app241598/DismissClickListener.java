/*
 * Clears Radio135432's infoDialogShowing flag on any dialog button click. The which argument is
 * ignored, so every button acts the same.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class DismissClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final Radio135432 activity;

    DismissClickListener(Radio135432 radio)
    {
        activity = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.infoDialogShowing = false;
    }
}
