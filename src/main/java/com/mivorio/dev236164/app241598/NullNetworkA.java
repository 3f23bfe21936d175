/*
 * Stub ad handler that reports itself unavailable and shows nothing: each override returns false
 * or 0 and ignores its arguments.
 */
package com.mivorio.dev236164.app241598;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ad network handler that never shows anything.
 */
public final class NullNetworkA extends AdHandlerBase {
    @Override
    protected boolean isAvailable() {
        return false;
    }

    @Override
    protected int getBannerLayoutId() {
        // Returns 0 as the banner layout id, so no layout resource is named.
        return 0;
    }

    @Override
    protected boolean showInView(final Activity activity, final View view) {
        return false;
    }

    @Override
    public boolean showInGroup(final Activity activity, final ViewGroup container,
                               final Direction direction) {
        return false;
    }
}
