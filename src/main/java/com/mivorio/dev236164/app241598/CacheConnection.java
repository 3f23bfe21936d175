/*
 * On connect, stores the bound cache service on Radio135432, marks it bound and queues loading of
 * the activity's cache file. On disconnect, it clears the bound flag and resets the activity's
 * cache state.
 */
package com.mivorio.dev236164.app241598;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection
    implements ServiceConnection
{

    final Radio135432 activity;

    CacheConnection(Radio135432 radio)
    {
        activity = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The binder must be a ServiceBinder; any other binder type fails with ClassCastException
        // here.
        activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        activity.cacheServiceBound = true;
        activity.cacheService.queueLoad("Radio135432_cache.dat");
        Radio135432.getRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.cacheServiceBound = false;
        Radio135432.resetCacheState(activity);
        Radio135432.getRepeatMode();
    }
}
