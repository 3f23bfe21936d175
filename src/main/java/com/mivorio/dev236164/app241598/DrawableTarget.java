package com.mivorio.dev236164.app241598;

import android.graphics.drawable.Drawable;

/**
 * Sets a drawable.
 */
public interface DrawableTarget {
    /**
     * Sets a drawable.
     * @param drawable Drawable to apply.
     */
    void setDrawable(Drawable drawable);
}
