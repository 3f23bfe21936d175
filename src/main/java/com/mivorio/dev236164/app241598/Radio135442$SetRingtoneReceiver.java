/*
 * Receives the ringtone service's completion and error broadcasts; the activity registers it in
 * onStart next to its other receivers and unregisters it in onStop.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for the completion and error events of the ringtone service
 */
public class Radio135442$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Radio135442 activity;
	
	public Radio135442$SetRingtoneReceiver(Radio135442 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action;

		action = intent.getAction();
        if (!"com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET".equals(action)) {
        	"com.mivorio.dev236164.app241598.SetRingtoneService.ERROR".equals(action);
        }
    }
}
