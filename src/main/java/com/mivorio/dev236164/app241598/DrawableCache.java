package com.mivorio.dev236164.app241598;

import android.graphics.drawable.Drawable;

/**
 * Provides method for setting and getting a drawable.
 */
public interface DrawableCache {
    /**
     * Gets a single drawable.
     * @param id The "id" given a drawable.
     * @return {@link Drawable}.
     */
    Drawable getDrawable(int id);

    /**
     * Puts a new drawable.
     * @param id The "id" given a drawable.
     * @param drawable Drawable to put.
     */
    void putDrawable(int id, Drawable drawable);

    /**
     * Checks if we have a drawable.
     * @param id What to check.
     * @return True if we do, false if we don't.
     */
    boolean hasDrawable(int id);
}
