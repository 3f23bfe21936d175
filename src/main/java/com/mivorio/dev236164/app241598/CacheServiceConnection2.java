/*
 * Binds the audio cache service to Radio135429. On connect it stores the service, marks it bound
 * and queues loading of its cache file; on disconnect it clears the bound flag.
 */
package com.mivorio.dev236164.app241598;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {

	final Radio135429 radio;

	CacheServiceConnection2(final Radio135429 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder binder) {
		// A binder that is not a ServiceBinder throws ClassCastException here.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		radio.audioBound = true;
		// The service must be assigned before queueLoad is called on it.
		radio.audioCacheService.queueLoad("Radio135429_cache.dat");
		Radio135429.access$4600();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		radio.audioBound = false;
		Radio135429.access$7500(radio);
		Radio135429.access$4600();
	}
}
