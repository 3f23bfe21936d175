/*
 * Receiver the activity registers in onStart for ringtone-set and ringtone-error broadcasts and
 * unregisters in onStop; its onReceive takes no action.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135429$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio135429 activity;
	
	public Radio135429$SetRingtoneReceiver(Radio135429 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
