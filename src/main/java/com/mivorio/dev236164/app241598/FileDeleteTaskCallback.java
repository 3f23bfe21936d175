package com.mivorio.dev236164.app241598;

/**
 * Finishes AudioCacheService.deleteCache: a deleted file leaves the entry not cached and READY and
 * is broadcast as DELETED. A file that could not be deleted is broadcast as ERROR and the entry is
 * left as it was.
 */
final class FileDeleteTaskCallback {
    private final AudioCacheService service;
    private final String linkUri;
    private final String filePath;

    FileDeleteTaskCallback(AudioCacheService service, String linkUri, String filePath) {
        this.service = service;
        this.linkUri = linkUri;
        this.filePath = filePath;
    }

    void onDeleteFinished(boolean deleted) {
        if (deleted) {
            this.service.setCached(this.linkUri, false);
            this.service.setStatus(this.linkUri, CacheState.READY);
            this.service.broadcastDeleted(this.linkUri, this.filePath);
        } else {
            this.service.broadcastError(this.filePath, "Could not delete " + this.filePath);
        }
    }
}
