package com.mivorio.dev236164.app241598;

/**
 * Turns each status change of the service's map into the service's STATUS_CHANGE broadcast, then
 * hands it to the listener set on the service, if any.
 */
class CacheMapListener implements CacheListener {
    final AudioCacheService service;

    CacheMapListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String id, CacheState status) {
        this.service.broadcastStatusChange(id, status);
        if (this.service.listener != null) {
            this.service.listener.onStatusChanged(id, status);
        }
    }
}
