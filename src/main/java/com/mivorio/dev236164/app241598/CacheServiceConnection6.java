/*
 * Tracks the binding to the audio cache service. On connect it stores the service, marks it bound
 * and queues loading of this screen's own cache file. On disconnect it clears the bound flag and
 * calls access$7500. Both paths end by calling access$4600.
 */
package com.mivorio.dev236164.app241598;

final class CacheServiceConnection6 implements android.content.ServiceConnection {
    final Radio135440 radio;

    CacheServiceConnection6(Radio135440 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(android.content.ComponentName name, android.os.IBinder service) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, or this cast throws
        // ClassCastException.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        radio.audioCacheService.queueLoad("Radio135440_cache.dat");
        Radio135440.access$4600();
    }

    @Override
    public final void onServiceDisconnected(android.content.ComponentName name) {
        radio.serviceBound = false;
        Radio135440.access$7500(radio);
        Radio135440.access$4600();
    }
}
