/*
 * Broadcast receiver for audio cache events that takes no action on any intent it receives, so the
 * radio activity's state is left as it is.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135430$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio135430 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
