package com.mivorio.dev236164.app241598;

import android.app.Activity;

/**
 * Stand-in for the analytics / third-party SDK start-up each screen runs in onCreate (an outside
 * service). It does nothing.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void init(Activity activity) {
    }
}
