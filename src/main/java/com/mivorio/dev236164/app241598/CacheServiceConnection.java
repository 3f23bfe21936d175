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
        // the flag and drops the pending task.
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.radio.pendingNotify = true;
        this.radio.audioCacheService.queueLoad("Radio135428_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        this.radio.pendingNotify = false;
        this.radio.pendingTask = null;
    }
}
