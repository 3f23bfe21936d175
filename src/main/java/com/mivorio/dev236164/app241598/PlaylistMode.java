package com.mivorio.dev236164.app241598;

/**
 * Order in which the playlist advances.
 */
public enum PlaylistMode {
    SEQUENTIAL,
    SHUFFLE
}
