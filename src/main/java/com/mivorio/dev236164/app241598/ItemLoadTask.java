package com.mivorio.dev236164.app241598;

/**
 * The audio cache map: one entry per link URI (the id) with its file path, cached flag, cache
 * state and playback position. AudioCacheMap holds the entries; AudioCacheService forwards to it.
 */
public interface ItemLoadTask {
    String getCacheDirPath();

    boolean containsItem(String id);

    /**
     * True when the entry is marked cached. The disk is not checked.
     */
    boolean hasFile(String id);

    CacheState getStatus(String id);

    /**
     * The temporary file FileDownloader writes before it renames it to the file path.
     */
    String getPartialPath(String id);

    String getFilePath(String id);

    String generatePath(String id);

    void setCached(String id, boolean cached);

    void setStatus(String id, CacheState status);

    void setPath(String id, String path);

    void setPosition(String id, int position);

    void setPositionWithStatus(String id, int position, CacheState status);

    CacheItem getItem(String id);

    void setListener(CacheListener listener);
}
