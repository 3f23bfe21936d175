/*
 * Receives broadcasts without acting on any of them: onReceive has an empty body and the activity
 * field is never assigned here.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135431$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio135431 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
