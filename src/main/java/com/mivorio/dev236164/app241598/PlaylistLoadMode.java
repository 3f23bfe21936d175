package com.mivorio.dev236164.app241598;

/**
 * How a playlist's rows are loaded.
 */
public enum PlaylistLoadMode {
    AUTOMATIC
}
