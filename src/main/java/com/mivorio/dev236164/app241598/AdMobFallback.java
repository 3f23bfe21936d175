/*
 * Fallback entry whose helper is a new AdMob interstitial helper built with a fixed ad unit
 * string.
 */
package com.mivorio.dev236164.app241598;

final class AdMobFallback extends FallbackSource {

    AdMobFallback(final int priority, final String placementId) {
        super(priority, placementId);
    }

    @Override
    final InterstitialHelperBase createHelper() {
        return new AdMobInterstitialHelper("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    }
}
