/*
 * Tracks the cache service binding for Radio135438. On connect it stores the service, sets
 * wasBound and queues a load of its cache file. On disconnect it clears wasBound and calls
 * clearCacheState.
 */
package com.mivorio.dev236164.app241598;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionCopy implements ServiceConnection {

   final Radio135438 radio;

   CacheServiceConnectionCopy(Radio135438 radio) {
      super();
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName className, IBinder service) {
      ServiceBinder binder = (ServiceBinder)service;
      AudioCacheService cacheService = (AudioCacheService)binder.getService();
      this.radio.audioCacheService = cacheService;
      this.radio.wasBound = true;
      // The file name includes this screen's class name, so its cache data is kept under its own
      // file.
      this.radio.audioCacheService.queueLoad("Radio135438_cache.dat");
      Radio135438.getRepeatMode();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.radio.wasBound = false;
      Radio135438.clearCacheState(this.radio);
      Radio135438.getRepeatMode();
   }
}
