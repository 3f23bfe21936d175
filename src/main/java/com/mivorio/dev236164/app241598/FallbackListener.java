/*
 * Lets a holder reset the fallback position or load the next network into a banner.
 */
package com.mivorio.dev236164.app241598;

import android.app.Activity;
import android.view.View;

public interface FallbackListener {
    void resetFallbackIndex();
    void getNextFallbackNetwork(Activity activity, View bannerView);
}
