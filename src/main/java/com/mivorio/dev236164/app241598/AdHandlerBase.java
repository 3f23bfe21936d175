package com.mivorio.dev236164.app241598;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of every ad network handler. Handlers override either the banner members FallbackAdManager
 * calls (getLayoutResId, loadAd, showAd, isAdAvailable, addAdView, getAdHeight) or the network
 * members (getBannerLayoutId, showInView, showInGroup, isAvailable); the former fall through to
 * the latter, never the other way round. Defaults show nothing.
 * A network that fails to fill calls fallbackListener.getNextFallbackNetwork itself, which swaps the
 * banner view for the next network's layout.
 */
public abstract class AdHandlerBase {

    /** Set by the manager before loading. */
    FallbackListener fallbackListener;

    /** Cleared by the manager before loading; true once loadAd has placed an ad. */
    boolean loaded;

    boolean isBannerEnabled;

    void onCreate(Activity activity) {
    }

    void onResume(Activity activity) {
    }

    void onPause(Activity activity) {
    }

    void onActivityCreate(Activity activity) {
    }

    void onActivityStart(Activity activity) {
    }

    void onActivityDestroy(Activity activity) {
    }

    /** The layout that replaces the banner view when this network is chosen. */
    int getLayoutResId() {
        return getBannerLayoutId();
    }

    /** Places an ad into bannerView when one is available; returns whether it did. */
    boolean loadAd(Activity activity, View bannerView) {
        this.loaded = isAdAvailable() && addAdView(activity, bannerView);
        return this.loaded;
    }

    public boolean showAd(Activity activity, ViewGroup holder, Direction direction) {
        return showInGroup(activity, holder, direction);
    }

    protected int getAdHeight() {
        return 0;
    }

    protected boolean isAdAvailable() {
        return isAvailable();
    }

    protected boolean addAdView(Activity activity, View adView) {
        return showInView(activity, adView);
    }

    protected int getBannerLayoutId() {
        return 0;
    }

    protected boolean showInView(Activity activity, View view) {
        return false;
    }

    protected boolean isAvailable() {
        return false;
    }

    public boolean showInGroup(Activity activity, ViewGroup container, Direction direction) {
        return false;
    }
}
