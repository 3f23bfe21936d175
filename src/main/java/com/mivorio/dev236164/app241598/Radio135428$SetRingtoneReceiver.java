/*
 * Listens for the ringtone service's success and error broadcasts, which setRingtoneFromItem
 * triggers; the activity registers it in onStart and unregisters it in onStop, and neither action
 * changes anything.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver which handles the ringtone service's broadcast.
 */
public class Radio135428$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio135428 activity;

    public Radio135428$SetRingtoneReceiver(Radio135428 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
