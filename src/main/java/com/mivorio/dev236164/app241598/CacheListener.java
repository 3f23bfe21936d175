/*
 * A callback that receives a cache entry's id and its new state.
 */
package com.mivorio.dev236164.app241598;

public interface CacheListener {
    void onStatusChanged(String id, CacheState status);
}
