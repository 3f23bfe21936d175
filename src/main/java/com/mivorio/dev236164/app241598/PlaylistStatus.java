package com.mivorio.dev236164.app241598;

/**
 * Status of the playlist manager's last load, expansion or save, kept by name in preferences.
 */
public enum PlaylistStatus {
    UNKNOWN,
    FRESH,
    STALE,
    NOT_FOUND,
    LOADING,
    CANCELLED_LOADING,
    ERROR_LOADING,
    EXPANDING,
    CANCELLED_EXPANDING,
    ERROR_EXPANDING,
    EXPANDED,
    SAVING,
    ERROR_SAVING,
    SAVED
}
