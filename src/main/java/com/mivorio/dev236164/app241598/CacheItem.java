package com.mivorio.dev236164.app241598;

/**
 * One entry of the audio cache map. AudioCacheMap sets the fields.
 */
public final class CacheItem {
    String path = "";
    boolean cached;
    CacheState state = CacheState.NONE;
    int position;

    /**
     * A new entry with no path, not cached, NONE and position 0.
     */
    public static CacheItem empty() {
        return new CacheItem();
    }

    public boolean isCached() {
        return this.cached;
    }

    public CacheState getState() {
        return this.state;
    }
}
