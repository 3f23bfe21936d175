package com.mivorio.dev236164.app241598;

import android.graphics.drawable.Drawable;

/**
 * Delivers a loaded {@link Drawable} to the request's target.
 */
final class DrawableDeliveryTask implements Runnable {
    /**
     * Task that handles loading.
     */
    final IconLoaderTask loader;

    /**
     * Request to deliver to.
     */
    final IconRequest request;

    /**
     * The actual {@link Drawable} to use.
     */
    final Drawable drawable;

    /**
     * Constructor for DrawableDeliveryTask.
     * @param newLoader New task to load icons.
     * @param newRequest Request object.
     * @param newDrawable Drawable to load.
     */
    DrawableDeliveryTask(final IconLoaderTask newLoader,
                         final IconRequest newRequest,
                         final Drawable newDrawable) {
        this.loader = newLoader;
        this.request = newRequest;
        this.drawable = newDrawable;
    }

    /**
     * This runs on the loader's handler thread. The callback is read at run time, so one cleared
     * after posting receives nothing. The loaded drawable is delivered directly, not re-read from
     * the cache.
     */
    public void run() {
        if (request.callback != null) {
            request.callback.setDrawable(this.drawable);
        }
    }
}
