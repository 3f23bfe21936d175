/*
 * Receives audio cache broadcasts and does nothing with them, so no activity state changes when
 * one arrives.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135439$AudioCacheServiceReceiver extends BroadcastReceiver 
{
	Radio135439 radio;
	
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        // Cache broadcasts need no handling here
    }
}
