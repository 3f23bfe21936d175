package com.mivorio.dev236164.app241598;

/**
 * State of a PlaylistStore. CANCELLED is set from other threads to stop a load or save.
 */
public enum PlaylistStoreState {
    PENDING,
    LOADING,
    SAVING,
    FINISHED,
    CANCELLED,
    FAILED
}
