/*
 * Keeps drawables as Bitmaps in a Picasso LruCache keyed by the id's decimal string, and wraps a
 * hit in a new BitmapDrawable on each read using the weakly held context's Resources.
 */
package com.mivorio.dev236164.app241598;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/**
 * Caches drawables as bitmaps in an LRU cache.
 */
public final class LruDrawableCache implements DrawableCache {
    /**
     * LRU cache object.
     */
    private final LruCache lruCache;

    /**
     * Weak reference to main context.
     */
    private WeakReference contextRef = null;

    /**
     * Constructor for LruDrawableCache.
     * @param newContext New context at runtime.
     */
    public LruDrawableCache(final Context newContext) {
        this.lruCache = new LruCache(newContext);
        this.contextRef = new WeakReference(newContext);
    }

    @Override
    public Drawable getDrawable(final int id) {
        Drawable drawable = null;
        // Id 42 is looked up under the key "42"; putDrawable and hasDrawable use the same key.
        Bitmap bitmap = this.lruCache.get(Integer.toString(id));
        Resources r = null;
        Context context = null;
        if (this.contextRef != null
                && (context = (Context) this.contextRef.get()) != null) {
            r = context.getResources();
        }
        // A cached bitmap still yields null once the context is collected, so hasDrawable can be
        // true while this returns null.
        if (bitmap != null && r != null) {
            drawable = new BitmapDrawable(r, bitmap);
        }
        return drawable;
    }

    @Override
    public void putDrawable(final int id, final Drawable drawable) {
        Bitmap tempBitmap = null;
        if (drawable instanceof BitmapDrawable) {
            tempBitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Non-bitmap drawables are drawn into a new ARGB_8888 bitmap at their intrinsic size.
            int width = drawable.getIntrinsicWidth();
            // Drawables with no intrinsic size report -1; the size is clamped to 1 so createBitmap
            // gets a positive value, giving a 1x1 bitmap.
            if (width <= 0) {
                width = 1;
            }
            int height = drawable.getIntrinsicHeight();
            if (height <= 0) {
                height = 1;
            }
            tempBitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tempBitmap);
            // Bounds cover the whole canvas so the drawable fills the bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(),
                    canvas.getHeight());
            drawable.draw(canvas);
        }
        if (tempBitmap != null) {
            this.lruCache.set(Integer.toString(id), tempBitmap);
        }
    }

    @Override
    public boolean hasDrawable(final int id) {
        return this.lruCache.get(Integer.toString(id)) != null;
    }
}
