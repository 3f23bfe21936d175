/*
 * Receives the audio cache service's broadcasts for the radio list screen and does no work for any
 * of them.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for the audio cache service's broadcasts.
 */
public class Radio135428$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio135428 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
