/*
 * Clears Radio135432's infoDialogShowing flag when the dialog is cancelled, for example by the
 * back key, so the flag matches the screen.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class DismissCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio135432 activity;

    DismissCancelListener(Radio135432 radio)
    {
        activity = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.infoDialogShowing = false;
    }
}
