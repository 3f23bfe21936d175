/*
 * Broadcast receiver that holds a Radio135429 reference; its onReceive takes no action on any
 * intent it gets.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135429$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio135429 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
