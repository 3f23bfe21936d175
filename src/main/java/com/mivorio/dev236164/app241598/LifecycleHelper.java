package com.mivorio.dev236164.app241598;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Lifecycle hooks every screen calls from its matching callback. They hand the screen's content
 * layout and lifecycle to the ad manager (FallbackAdManager) and run in-app launches.
 */
public final class LifecycleHelper {

    private static final FallbackAdManager adManager = new FallbackAdManager();

    private LifecycleHelper() {
    }

    /**
     * Puts an empty banner slot at the end of contentLayout and lets the ad manager's pick load
     * into it. A network that fails to fill gets the slot replaced with the next network's layout,
     * so the slot, not contentLayout itself, is what the manager receives.
     */
    public static void onCreate(Activity activity, LinearLayout contentLayout) {
        AdHandlerBase handler = adManager.pickNextAd();
        // Built helpers get onCreate before they load anything.
        FallbackAdManager.onCreate(activity);
        if (handler != null && contentLayout != null) {
            View bannerSlot = new FrameLayout(activity);
            contentLayout.addView(bannerSlot, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            handler.loadAd(activity, bannerSlot);
        }
    }

    public static void onStart(Activity activity) {
        // the ad manager has no start hook
    }

    public static void onResume(Activity activity) {
        FallbackAdManager.onResume(activity);
    }

    public static void onPause(Activity activity) {
        FallbackAdManager.onPause(activity);
    }

    public static void onStop(Activity activity) {
        // the ad manager has no stop hook
    }

    public static void onDestroy(Activity activity) {
        // the manager keeps its helpers for the next screen
        FallbackAdManager.releaseHelpers();
    }

    public static void onBackPressed(Activity activity) {
        // nothing to do before the screen closes
    }

    public static void onRestart() {
        // nothing to do
    }

    /**
     * Called before an in-app launch; the ad helpers keep no per-launch state.
     */
    public static void prepare() {
    }

    /**
     * Runs task on the screen's UI thread (at once when already on it).
     */
    public static void runTask(Activity activity, Runnable task) {
        activity.runOnUiThread(task);
    }
}
