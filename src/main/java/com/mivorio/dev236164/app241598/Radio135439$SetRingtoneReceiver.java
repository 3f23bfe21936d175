/*
 * Receives the outcome of a set-as-sound request from the ringtone service. Both the success and
 * the error actions are matched, but neither changes activity state or shows anything to the user.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for ringtone responses from SetRingtoneService
 */
public class Radio135439$SetRingtoneReceiver extends BroadcastReceiver 
{
	final Radio135439 radio;
	
	public Radio135439$SetRingtoneReceiver(Radio135439 radio)
	{
		this.radio = radio;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        String action=intent.getAction();
        if (!"com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        	"com.mivorio.dev236164.app241598.SetRingtoneService.ERROR".equals(action);
        }
    }        
}
