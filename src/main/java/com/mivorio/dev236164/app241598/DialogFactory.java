package com.mivorio.dev236164.app241598;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Builds dialog 0, the about dialog, which the options menu's about item shows.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    public static Dialog create(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.about_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
