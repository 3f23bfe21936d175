/*
 * Broadcast receiver with an activity field; each broadcast copies that field into a local and
 * returns.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135441$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio135441 activity;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final Radio135441 activity = this.activity;
	}
}
