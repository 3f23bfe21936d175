package com.mivorio.dev236164.app241598;

/**
 * Why the playlist moves to another track.
 */
public enum AdvanceReason {
    /** The user asked for it; repeating one track does not hold the selection. */
    MANUAL,
    /** The current track finished playing. */
    COMPLETED
}
