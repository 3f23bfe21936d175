/*
 * Broadcast receiver that holds a reference to the radio activity but takes no action for any
 * intent it receives.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135437$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio135437 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
