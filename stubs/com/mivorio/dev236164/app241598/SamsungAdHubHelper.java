package com.mivorio.dev236164.app241598;

/**
 * Stand-in for the Samsung AdHub handler,
 * an outside ad service that can't be had here. It shows no ad and never reports a failed load
 * back to its FallbackListener (that would make the manager inflate layout 0).
 */
public final class SamsungAdHubHelper extends AdHandlerBase {

    public SamsungAdHubHelper() {
    }
}
