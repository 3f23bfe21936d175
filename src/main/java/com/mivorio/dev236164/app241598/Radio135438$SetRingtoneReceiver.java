/*
 * Receives the ringtone service's success and error broadcasts for the activity and takes no
 * action on either; it only keeps the activity passed to its constructor.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135438$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio135438 radio;
	
	public Radio135438$SetRingtoneReceiver(Radio135438 radio) {
		this.radio = radio;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do
        } else if ("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR".equals(action)) {
            // Nothing to do
        }
    }
}
