package com.mivorio.dev236164.app241598;

/**
 * Holds the single {@link SentinelToken} instance.
 */
final class SentinelHolder {
    /**
     * Used as sentinel.
     */
    public static final SentinelToken instance = new SentinelToken();
}
