package com.mivorio.dev236164.app241598;

/**
 * The state of one cache entry. NONE means there is no entry. READY means nothing is running for
 * it; QUEUED to ERROR follow FileDownloader, STOPPED to PAUSED mark the item the player has.
 */
public enum CacheState {
    NONE,
    READY,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    STOPPED,
    PLAYING,
    STREAMING,
    PAUSED
}
