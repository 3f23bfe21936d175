/*
 * Clears Radio135433's infoDialogShowing flag when the dialog is cancelled, for example by the
 * back key, so the flag matches the screen.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class DismissCancelListenerAlt
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio135433 activity;

    DismissCancelListenerAlt(Radio135433 radio)
    {
        activity = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.infoDialogShowing = false;
    }
}
