package com.mivorio.dev236164.app241598;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Sets a drawable on a softly referenced {@link ImageView} whose tag still matches.
 */
public final class SoftImageTarget implements DrawableTarget {
    /**
     * Target {@link ImageView}.
     */
    private final SoftReference imageRef;

    /**
     * ID used to tag view.
     */
    private final int tagId;

    /**
     * Constructor for SoftImageTarget.
     * @param imageView Image to soft ref.
     * @param newTagId New tag id.
     */
    public SoftImageTarget(final ImageView imageView, final int newTagId) {
        this.imageRef = new SoftReference(imageView);
        this.tagId = newTagId;
    }

    @Override
    public void setDrawable(final Drawable drawable) {
        ImageView imageView = (ImageView) this.imageRef.get();
        if (imageView != null) {
            Object checkTagId = imageView.getTag();
            if (checkTagId != null && checkTagId instanceof Integer) {
                // The tag must still equal tagId. A view reused for another item since the request
                // carries a different tag, and it keeps its image.
                if (((Integer) checkTagId).intValue() == this.tagId) {
                    // Clearing the tag makes any later delivery for the same id a no-op on this
                    // view.
                    imageView.setTag(null);
                    imageView.setImageDrawable(drawable);
                }
            }
        }
    }
}
