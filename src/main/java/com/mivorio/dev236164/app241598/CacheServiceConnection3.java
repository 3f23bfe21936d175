/*
 * Connects a Radio135434 to its AudioCacheService, keeping the service and a serviceReady flag on
 * the activity.
 */
package com.mivorio.dev236164.app241598;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
    final Radio135434 radio;
    CacheServiceConnection3(Radio135434 r) { this.radio = r; }
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder holding an AudioCacheService, or these casts throw
        // ClassCastException.
        this.radio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.radio.serviceReady = true;
        this.radio.cacheService.queueLoad("Radio135434_cache.dat");
        Radio135434.access$4600();
    }
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceReady = false;
        Radio135434.access$7500(this.radio);
        Radio135434.access$4600();
    }
}
