/*
 * When the cache service binds, keeps it on the Radio135439 screen, marks it started and queues a
 * load of the screen's cache file. On disconnect it clears the started flag and calls
 * releaseCacheService.
 */
package com.mivorio.dev236164.app241598;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
  final Radio135439 radio;

  CacheServiceConnection5(Radio135439 r) {
    radio = r;
  }

  @Override
  public final void onServiceConnected(ComponentName comp, IBinder binder) {
    radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
    radio.serviceStarted = true;
    String cacheFile = "Radio135439_cache.dat";
    radio.audioCacheService.queueLoad(cacheFile);

    Radio135439.getPlaylistPosition();
  }

  @Override
  public final void onServiceDisconnected(ComponentName comp) {
    radio.serviceStarted = false;
    radio.releaseCacheService();
    Radio135439.getPlaylistPosition();
  }
}
