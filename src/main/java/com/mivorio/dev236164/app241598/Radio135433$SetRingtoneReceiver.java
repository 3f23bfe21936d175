/*
 * Receives the ringtone service's set and error broadcasts for the activity that creates it;
 * onReceive only compares the action against those two names and changes nothing in the activity.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135433$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio135433 radio;

	public Radio135433$SetRingtoneReceiver(Radio135433 radio) {
		super();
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
