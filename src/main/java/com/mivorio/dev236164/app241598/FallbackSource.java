/*
 * Base for a fallback entry that keeps a priority and a placement id; each subclass builds its own
 * interstitial helper.
 */
package com.mivorio.dev236164.app241598;

abstract class FallbackSource {

    final int priority;

    final String placementId;

    public FallbackSource(final int priority, final String placementId) {
        this.priority = priority;
        this.placementId = placementId;
    }

    abstract InterstitialHelperBase createHelper();

}
