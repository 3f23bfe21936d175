package com.mivorio.dev236164.app241598;

/**
 * Holds the single {@link SecondSentinelToken} instance.
 */
final class SecondSentinelHolder {
    /**
     * Used as sentinel.
     */
    public static final SecondSentinelToken instance = new SecondSentinelToken();
}
