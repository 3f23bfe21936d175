/*
 * Connects a Radio135435 to its AudioCacheService, storing the service and the rebindPending flag
 * on the activity.
 */
package com.mivorio.dev236164.app241598;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB implements ServiceConnection {
    final Radio135435 radio;
    CacheServiceConnectionB(Radio135435 r) { this.radio = r; }
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The casts assume a ServiceBinder whose service is an AudioCacheService; any other binder
        // throws ClassCastException here.
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.radio.rebindPending = true;
        this.radio.audioCacheService.queueLoad("Radio135435_cache.dat");
        Radio135435.access$4600();
    }
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.rebindPending = false;
        Radio135435.access$7500(this.radio);
        Radio135435.access$4600();
    }
}
