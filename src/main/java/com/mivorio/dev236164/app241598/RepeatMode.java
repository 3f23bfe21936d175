package com.mivorio.dev236164.app241598;

/**
 * What happens when a track, or the last track, ends.
 */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
