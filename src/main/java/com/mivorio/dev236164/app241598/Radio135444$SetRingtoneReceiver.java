/*
 * Listens for the ringtone service's success and error broadcasts on behalf of Radio135444; both
 * are received and neither changes any state, so the screen shows no result of setting a sound.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135444$SetRingtoneReceiver
        extends BroadcastReceiver {
    final Radio135444 activity;

    public Radio135444$SetRingtoneReceiver(Radio135444 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if ("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET"
                .equals(intentAction)) {
            // Nothing to do
        } else if ("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR"
                .equals(intentAction)) {
            // Nothing to do
        }
    }
}
