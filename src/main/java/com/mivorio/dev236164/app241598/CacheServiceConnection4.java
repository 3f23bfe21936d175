/*
 * Tracks the cache service binding for Radio135437. On connect it stores the service, sets
 * cacheServiceBound and queues a load of this screen's cache file. On disconnect it clears the
 * flag and calls clearCacheState.
 */
package com.mivorio.dev236164.app241598;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {

   final Radio135437 radio;

   CacheServiceConnection4(Radio135437 radio) {
      super();
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName className, IBinder service) {
      ServiceBinder binder = (ServiceBinder)service;
      AudioCacheService cacheService = (AudioCacheService)binder.getService();
      this.radio.audioCacheService = cacheService;
      this.radio.cacheServiceBound = true;
      // The file name carries this screen's class name, so it loads its own cache data.
      this.radio.audioCacheService.queueLoad("Radio135437_cache.dat");
      Radio135437.getRepeatMode();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.radio.cacheServiceBound = false;
      Radio135437.clearCacheState(this.radio);
      Radio135437.getRepeatMode();
   }
}
