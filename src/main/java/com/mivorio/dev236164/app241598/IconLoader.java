package com.mivorio.dev236164.app241598;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Loads icons on a background thread in a queue fashion.
 */
public final class IconLoader {
    /**
     * Posts results to the thread that created this loader.
     */
    final Handler handler = new Handler();

    /**
     * Loads icons in a separate task.
     */
    final IconLoaderTask loaderTask = new IconLoaderTask(this);

    /**
     * Weak reference to main Android context.
     */
    WeakReference contextRef = null;

    /**
     * Weak reference to icons.
     */
    WeakReference iconsRef = null;

    /**
     * Resource ID of the icon array.
     */
    private int iconsResId = 0;

    /**
     * Cache system for drawables.
     */
    final DrawableCache cache;

    /**
     * Array list of pending icons.
     */
    final ArrayList queue;

    /**
     * New icon thread.
     */
    Thread loaderThread = new Thread(loaderTask);

    /**
     * Constructor for IconLoader.
     * @param newCache Drawable cache to hold icons.
     * @param newContext New context at runtime.
     */
    IconLoader(final DrawableCache newCache, final Context newContext) {
        // The handler field binds to the constructing thread's Looper, so this must be built on a
        // thread that has one. Results are posted back to that thread.
        super();

        this.cache = newCache;
        this.queue = new ArrayList();
        // reloadIcons reads this id, so it has to match the array obtained below.
        this.iconsResId = R.array.activity_000_icons;
        this.contextRef = new WeakReference(newContext);

        Resources r = newContext.getResources();
        if (r != null) {
            // The TypedArray is held weakly and may be collected. IconLoaderTask reloads it
            // through reloadIcons when get() returns null.
            this.iconsRef = new WeakReference(
                    r.obtainTypedArray(R.array.activity_000_icons));
        }
    }

    /**
     * Recycles icons.
     */
    public void recycleIcons() {
        if (this.iconsRef != null) {
            TypedArray oldArray = (TypedArray) iconsRef.get();
            if (oldArray != null) {
                // A recycled TypedArray must not be read again, and iconsRef still points to it
                // until reloadIcons replaces the reference.
                oldArray.recycle();
            }
        }
    }

    /**
     * Reloads icons.
     * @param r Resource provider.
     */
    public void reloadIcons(final Resources r) {
        // The old array is recycled before a new one is obtained, so the two are never both live
        // here.
        recycleIcons();
        if (r != null) {
            this.iconsRef = new WeakReference(
                    r.obtainTypedArray(iconsResId));
        }
    }
}
