/*
 * Receives broadcasts for the activity held in owner; its handler only reads owner and the fixed
 * download switch, and changes no state.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135435$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio135435 owner;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio135435 activity;
		activity = owner;
		Radio135435.isDownloadEnabled();
	}
}
