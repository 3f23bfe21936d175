package com.mivorio.dev236164.app241598;

import android.graphics.drawable.Drawable;

/**
 * Delivers a cached icon to the request's target.
 */
final class CachedDeliveryTask implements Runnable {
    /**
     * Icon loader.
     */
    final IconLoaderTask loader;

    /**
     * Represents a request to load an icon.
     */
    final IconRequest request;

    /**
     * Constructor for CachedDeliveryTask.
     * @param newLoader New IconLoaderTask to use.
     * @param newRequest New IconRequest object to wrap.
     */
    CachedDeliveryTask(final IconLoaderTask newLoader,
                       final IconRequest newRequest) {
        this.loader = newLoader;
        this.request = newRequest;
    }

    /**
     * The cache is re-read at run time. If the entry was evicted or the context is gone since
     * posting, nothing is delivered.
     */
    public void run() {
        if (request.callback != null) {
            Drawable cachedDrawable = loader.owner.cache.getDrawable(
                    request.position);
            if (cachedDrawable != null) {
                request.callback.setDrawable(cachedDrawable);
            }
        }
    }
}
