/*
 * Broadcast receiver with a field for the radio activity; onReceive returns without reading the
 * intent.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135426$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio135426 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
