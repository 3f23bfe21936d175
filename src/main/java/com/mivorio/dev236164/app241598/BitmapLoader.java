/*
 * Decodes a drawable resource into an ImageView at reduced size. setScaledBitmap first reads only
 * the image bounds, then asks computeSampleSize for a power-of-two shrink factor, then decodes the
 * pixels with that factor. The static texture limits replace the 1024-pixel default when they are
 * positive.
 */
package com.mivorio.dev236164.app241598;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public final class BitmapLoader {
    /**
     * A value of zero or below means the 1024-pixel default is used instead.
     */
    static int maxTextureWidth;
    static int maxTextureHeight;

    private static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int maxWidth;
        int maxHeight;
        int sampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (maxTextureWidth > 0) {
            maxWidth = maxTextureWidth;
        } else {
            maxWidth = 1024;
        }
        if (maxTextureHeight > 0) {
            maxHeight = maxTextureHeight;
        } else {
            maxHeight = 1024;
        }
        if (1024 > maxWidth) {
            reqWidth = maxWidth;
        }
        if (1024 <= maxHeight) {
            maxHeight = reqHeight;
        }
        // The factor doubles until both dimensions fit, so a 4000x3000 image against 1024 limits
        // goes 1, 2, 4 and ends at 1000x750.
        while (height / sampleSize > maxHeight || width / sampleSize > reqWidth) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    public static void setScaledBitmap(ImageView dest, Resources r, int resId) {
        if (dest != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(r, resId, options);
            options.inSampleSize = computeSampleSize(options, 1024, 1024);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeResource(r, resId, options);
            if (bitmap != null) {
                dest.setImageBitmap(bitmap);
            }
        }
    }
}
