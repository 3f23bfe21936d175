/*
 * Receives a broadcast and only calls the activity's static usesAudioCache check, which always
 * returns false, so no state changes.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135433$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio135433 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio135433.usesAudioCache();
	}
}
