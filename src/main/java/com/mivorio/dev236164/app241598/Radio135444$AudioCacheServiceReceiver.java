/*
 * Receives audio cache service broadcasts and answers each one only by reading Radio135444's
 * static cache flag, which changes no state.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles Audio Cache service broadcasts.
 */
public class Radio135444$AudioCacheServiceReceiver extends
        BroadcastReceiver {
    Radio135444 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio135444.isCacheEnabled();
    }
}
