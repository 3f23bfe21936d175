/*
 * Receives the ringtone service's success and error broadcasts for the radio activity and takes no
 * action on either; the activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135430$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio135430 radio;

    public Radio135430$SetRingtoneReceiver(Radio135430 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to show once the ringtone is set.
        } else if ("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR".equals(action)) {
            // Errors are not shown here.
        }
    }
}
