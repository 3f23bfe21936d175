package com.mivorio.dev236164.app241598;

/**
 * The CacheMapListener for a map that AudioCacheLoader loaded, made by the loader's receiver.
 */
final class LoadedCacheListener extends CacheMapListener {

    LoadedCacheListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        super(receiver.service);
    }
}
