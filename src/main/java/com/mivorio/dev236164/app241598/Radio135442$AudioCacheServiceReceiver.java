package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for events passed from the audio cache service.
 */
public class Radio135442$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Package-visible with no constructor here, so it stays null until assigned directly.
	 */
	Radio135442 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio135442 activity = this.activity;
	}

}
