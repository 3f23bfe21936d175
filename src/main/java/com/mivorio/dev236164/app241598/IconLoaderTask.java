/*
 * Drains the owning IconLoader's queue front first: each request is served from the cache or read
 * from the loader's TypedArray and cached, then a delivery task is posted through the loader's
 * Handler so the target is set on that Handler's thread.
 */
package com.mivorio.dev236164.app241598;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Task that loads icons.
 */
final class IconLoaderTask implements Runnable {
    /**
     * Loader whose queue is processed.
     */
    final IconLoader owner;

    /**
     * Constructor.
     * @param newOwner New icon loader to link to.
     */
    IconLoaderTask(final IconLoader newOwner) {
        this.owner = newOwner;
    }

    /**
     * Loads queued icons and posts them to their targets.
     */
    @Override
    public void run() {
        // Holding this task's lock means two runs of the same task never work the loop at the same
        // time.
        synchronized (this) {
            while (this.owner.queue.size() > 0) {
                // get and remove icon request
                IconRequest request = (IconRequest) this.owner.queue.remove(0);
                if (request != null) {
                    // Treated as a miss either when nothing is stored or when the cache cannot
                    // rebuild a Drawable, as LruDrawableCache does once its context is gone.
                    if (!this.owner.cache.hasDrawable(request.position)
                            || this.owner.cache.getDrawable(request.position) == null) {
                        Context context = null;
                        if (this.owner.contextRef != null) {
                            context = (Context) this.owner.contextRef.get();
                        }
                        TypedArray array = null;
                        if (this.owner.iconsRef != null) {
                            array = (TypedArray) this.owner.iconsRef.get();
                        }
                        // The weakly held TypedArray may have been cleared; it is reloaded from
                        // the context's resources, which also recycles the old one.
                        if (array == null && context != null) {
                            this.owner.reloadIcons(context.getResources());
                            if (this.owner.iconsRef != null) {
                                array = (TypedArray) this.owner.iconsRef.get();
                            }
                        }
                        // Out-of-range positions are dropped with no delivery: with a 3-item
                        // array, position 3 or -1 is skipped and the target is never called.
                        if (context != null && array != null
                                && request != null
                                && request.position >= 0
                                && request.position < 0xFFFFFF
                                && request.position < array.length()) {
                            try {
                                Drawable drawable = array.getDrawable(
                                        request.position);
                                if (drawable != null) {
                                    // Stored before posting, so a later request for the same
                                    // position takes the cached path.
                                    this.owner.cache.putDrawable(
                                            request.position, drawable);
                                    this.owner.handler.post(
                                            new DrawableDeliveryTask(this,
                                                    request, drawable));
                                }
                            } catch (Resources.NotFoundException e) {
                                // ignore
                            }
                        }
                    } else {
                        // already loaded in cache
                        this.owner.handler.post(new CachedDeliveryTask(this,
                                request));
                    }
                }
            }
        }
    }
}
