package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity field that this class never assigns or reads.
 */
public class Radio135434$AudioCacheServiceReceiver extends BroadcastReceiver {
    com.mivorio.dev236164.app241598.Radio135434 activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Cache broadcasts need no handling in this activity.
    }
}
