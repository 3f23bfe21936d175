/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity; both
 * actions are matched, but neither branch changes any state or shows anything.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135435$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Radio135435 activity;

	public Radio135435$SetRingtoneReceiver(Radio135435 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action;

		action = intent.getAction();
		if ("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
