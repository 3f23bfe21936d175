/*
 * Listens for the ringtone service's success and error broadcasts for the radio activity, which
 * registers it in onStart and unregisters it in onStop; neither result changes anything.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135437$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio135437 activity;

    public Radio135437$SetRingtoneReceiver(Radio135437 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // Neither result needs any handling here.
        if ("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
