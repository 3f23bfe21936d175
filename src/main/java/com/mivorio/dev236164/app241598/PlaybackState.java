package com.mivorio.dev236164.app241598;

/**
 * State of the audio player, broadcast by its name.
 */
public enum PlaybackState {
    Preparing,
    Playing,
    Paused,
    Stopped
}
