package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ignores every broadcast it receives.
 */
public class Radio135438$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio135438 radio;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache updates are not shown by this activity
	}
}
