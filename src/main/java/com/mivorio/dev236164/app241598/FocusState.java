package com.mivorio.dev236164.app241598;

/**
 * Whether the audio service holds the audio focus.
 */
public enum FocusState {
    NoFocus,
    Focused
}
