package com.mivorio.dev236164.app241598;

/**
 * Stand-in for the base of the interstitial ad helpers an outside ad SDK would supply
 * (FallbackSource.createHelper). No interstitial is ever shown.
 */
abstract class InterstitialHelperBase {
}
