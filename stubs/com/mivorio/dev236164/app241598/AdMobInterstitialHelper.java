package com.mivorio.dev236164.app241598;

/**
 * Stand-in for the AdMob interstitial helper (outside ad SDK). It keeps the ad unit id and shows
 * nothing.
 */
final class AdMobInterstitialHelper extends InterstitialHelperBase {

    final String adUnitId;

    AdMobInterstitialHelper(final String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
