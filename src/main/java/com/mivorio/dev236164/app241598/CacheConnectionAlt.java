/*
 * On connect, stores the bound cache service on Radio135433, marks it bound and queues loading of
 * the activity's cache file. On disconnect, it clears the bound flag and resets the activity's
 * cache state.
 */
package com.mivorio.dev236164.app241598;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnectionAlt
    implements ServiceConnection
{

    final Radio135433 activity;

    CacheConnectionAlt(Radio135433 radio)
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
        activity.cacheService.queueLoad("Radio135433_cache.dat");
        Radio135433.getRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.cacheServiceBound = false;
        Radio135433.resetCacheState(activity);
        Radio135433.getRepeatMode();
    }
}
