package com.mivorio.dev236164.app241598;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Radio135428 radio;

    CacheServiceConnection(Radio135428 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Connect sets pendingNotify and points the cache at a fixed file name. Disconnect clears
        // the flag and calls releaseCache.
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.radio.pendingNotify = true;
        this.radio.audioCacheService.queueLoad("Radio135428_cache.dat");
        Radio135428.resolvePlaylistMode();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        this.radio.pendingNotify = false;
        Radio135428.releaseCache(this.radio);
        Radio135428.resolvePlaylistMode();
    }
}
