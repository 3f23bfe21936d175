/*
 * Clears Radio135433's infoDialogShowing flag on any dialog button click. The which argument is
 * ignored, so every button acts the same.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class DismissClickListenerAlt
    implements android.content.DialogInterface.OnClickListener
{

    final Radio135433 activity;

    DismissClickListenerAlt(Radio135433 radio)
    {
        activity = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.infoDialogShowing = false;
    }
}
