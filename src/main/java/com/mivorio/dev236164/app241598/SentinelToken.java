package com.mivorio.dev236164.app241598;

/**
 * Token instance held by {@link SentinelHolder}.
 */
public final class SentinelToken {
    /**
     * Constructor, used by {@link SentinelHolder}.
     */
    SentinelToken() {
    }
}
