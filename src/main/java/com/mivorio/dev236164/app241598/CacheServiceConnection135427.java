/*
 * Tracks the binding to the audio cache service. On connect it stores the service, sets wasBound
 * and queues a load of this screen's own cache file. On disconnect it clears wasBound and calls
 * access$7500 before access$4600.
 */
package com.mivorio.dev236164.app241598;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection135427 implements ServiceConnection {
	final Radio135427 radio;

	CacheServiceConnection135427(Radio135427 radio) {
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.radio.audioCacheService = ((AudioCacheService) ((ServiceBinder) service)
				.getService());
		this.radio.wasBound = true;
		this.radio.audioCacheService.queueLoad("Radio135427_cache.dat");
		Radio135427.access$4600();
	}

	public final void onServiceDisconnected(ComponentName name) {
		this.radio.wasBound = false;
		Radio135427.access$7500(this.radio);
		Radio135427.access$4600();
	}
}
