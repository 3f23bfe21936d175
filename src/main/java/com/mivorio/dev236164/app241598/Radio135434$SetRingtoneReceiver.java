/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts, which the activity registers
 * it for in onStart. The handler only compares the action with the two names and changes no state.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135434$SetRingtoneReceiver extends BroadcastReceiver {
    final com.mivorio.dev236164.app241598.Radio135434 activity;

    public Radio135434$SetRingtoneReceiver(final com.mivorio.dev236164.app241598.Radio135434 a) {
        super();
        this.activity = a;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (!"com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev236164.app241598.SetRingtoneService.ERROR".equals(action);
        }
    }
}
