/*
 * Listens for the ringtone service's success and error broadcasts, but both branches are empty, so
 * neither result changes the activity.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135431$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio135431 activity;

    public Radio135431$SetRingtoneReceiver(final Radio135431 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // These two actions match the filter that Radio135431.onStart registers for this receiver.
        if ("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
