/*
 * Receiver registered by the radio activity for ringtone service results; on each broadcast it
 * compares the action with the ringtone-set and error action names and changes no state.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135441$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio135441 activity;

	public Radio135441$SetRingtoneReceiver(Radio135441 radio) {
		super();
		activity = radio;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if (!"com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev236164.app241598.SetRingtoneService.ERROR".equals(action);
		}
	}
}
