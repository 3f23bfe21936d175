/*
 * Handles binding of the audio cache service for Radio135444. On connect it stores the service,
 * sets cacheServiceBound and loads saved cache state from a named file. On disconnect it clears
 * the flag and then the reference through clearCacheReference.
 */
package com.mivorio.dev236164.app241598;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {
    final Radio135444 radio;

    CacheServiceConnection8(Radio135444 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.radio.cacheServiceBound = true;
        // Runs only after the reference is stored, since loadState is called on that same field.
        this.radio.audioCacheService.loadState("Radio135444_cache.dat");
        Radio135444.getCurrentPlaylistMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.cacheServiceBound = false;
        Radio135444.clearCacheReference(this.radio);
        Radio135444.getCurrentPlaylistMode();
    }
}
