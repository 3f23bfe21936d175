package com.mivorio.dev236164.app241598;

/**
 * Token instance held by {@link SecondSentinelHolder}.
 */
public final class SecondSentinelToken {
    /**
     * Constructor, used by {@link SecondSentinelHolder}.
     */
    SecondSentinelToken() {
    }
}
