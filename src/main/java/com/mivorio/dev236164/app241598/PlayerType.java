package com.mivorio.dev236164.app241598;

/**
 * Default play mode, stored by name under the preference DEFAULT_PLAY_MODE.
 */
public enum PlayerType {
    STREAM
}
