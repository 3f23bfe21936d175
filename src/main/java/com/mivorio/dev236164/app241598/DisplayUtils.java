/*
 * Treats a screen as small when its height is at most 500 pixels, reading metrics from the
 * Activity's default display or else from the context's resources.
 */
package com.mivorio.dev236164.app241598;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class DisplayUtils {

    public static boolean isSmallScreen(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (context != null) {
            if (context instanceof Activity) {
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            }
            else {
                Resources resources = context.getResources();
                if (resources != null) {
                    displayMetrics = resources.getDisplayMetrics();
                }
            }
        }
        // A null context gives false; a non-Activity context without resources keeps the new,
        // empty metrics, whose zero height counts as small.
        return (context != null && displayMetrics != null)
                ? displayMetrics.heightPixels <= 500
                : false;
    }
}
