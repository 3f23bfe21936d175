/*
 * Banner handler for AdHandlerBase that never shows anything: each method reports no ad or
 * failure, and its height of 0 leaves no room for one.
 */
package com.mivorio.dev236164.app241598;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoAdBanner extends AdHandlerBase {

    @Override
    public final boolean showAd(Activity activity, ViewGroup holder, Direction direction) {
        return false;
    }

    @Override
    protected final int getAdHeight() {
        return 0;
    }

    @Override
    protected final boolean isAdAvailable() {
        return false;
    }

    @Override
    protected final boolean addAdView(Activity activity, View adView) {
        return false;
    }
}
