/*
 * Receiver for the set-ringtone service's RINGTONE_SET and ERROR broadcasts, which the radio
 * activity registers in onStart and unregisters in onStop; onReceive reads the action but changes
 * no state.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the set-ringtone service events
 */
public class Radio135426$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio135426 radio;

    public Radio135426$SetRingtoneReceiver(Radio135426 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev236164.app241598.SetRingtoneService.ERROR".equals(action);
        }
    }
}
