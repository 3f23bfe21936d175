package com.mivorio.dev236164.app241598;

/**
 * Player calls that MediaPlayer allows only in some of its states.
 */
public enum PlayerCommand {
    START,
    PAUSE,
    SEEK_TO,
    GET_POSITION
}
