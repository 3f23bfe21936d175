/*
 * Receives the cache-service binding for a Radio135442 activity. On connect it stores the service,
 * sets serviceReady and queues a load of the activity's own cache file. On disconnect it clears
 * serviceReady and passes the activity to clearCacheReference, so code that checks the flag stops
 * using the service.
 */
package com.mivorio.dev236164.app241598;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {

    CacheServiceConnection7(final Radio135442 radio) {
        activity = radio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder binder) {
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        activity.serviceReady = true;
        activity.audioCacheService.queueLoad("Radio135442_cache.dat");
        Radio135442.getPlaylistKey();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        activity.serviceReady = false;
        Radio135442.clearCacheReference(activity);
        Radio135442.getPlaylistKey();
    }

    final Radio135442 activity;
}
