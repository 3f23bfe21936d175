/*
 * Holds three lookup tables that turn the ordinal of a PlaylistError, PlaybackState or RepeatMode
 * constant into a small case number for switch statements. The constants named here get 1, 2, 3
 * (and 4 for PlaybackState) in the order written, and every other ordinal keeps 0. The static
 * block builds the PlaybackState and RepeatMode tables after the PlaylistError one.
 */
package com.mivorio.dev236164.app241598;

final class EnumSwitchMaps3 {
    /**
     * Sized by values().length so every ordinal is a valid index; ERROR_LOADING reads back as 2
     * whatever its ordinal is.
     */
    static final int[] $SwitchMap$com$mivorio$dev236164$app241598$PlaylistError = new int[PlaylistError.values().length];
    static final int[] $SwitchMap$com$mivorio$dev236164$app241598$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev236164$app241598$RepeatMode;

    static {
        // Each store has its own try, so a constant missing at run time throws NoSuchFieldError
        // only for that slot. That slot stays 0 and class initialisation still completes.
        try {
            $SwitchMap$com$mivorio$dev236164$app241598$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError nsfe) {
        }
        try {
            $SwitchMap$com$mivorio$dev236164$app241598$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError nsfe) {
        }
        try {
            $SwitchMap$com$mivorio$dev236164$app241598$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError nsfe) {
        }
        // Example: a switch on PlaybackState.Paused reads this table at Paused.ordinal() and gets
        // case 4.
        $SwitchMap$com$mivorio$dev236164$app241598$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev236164$app241598$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError nsfe) {
        }
        try {
            $SwitchMap$com$mivorio$dev236164$app241598$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError nsfe) {
        }
        try {
            $SwitchMap$com$mivorio$dev236164$app241598$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError nsfe) {
        }
        try {
            $SwitchMap$com$mivorio$dev236164$app241598$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError nsfe) {
        }
        // RepeatMode maps OFF to 1, ONE_TRACK to 2 and ALL_TRACKS to 3; any other constant falls
        // to 0.
        $SwitchMap$com$mivorio$dev236164$app241598$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev236164$app241598$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError nsfe) {
        }
        try {
            $SwitchMap$com$mivorio$dev236164$app241598$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError nsfe) {
        }
        try {
            $SwitchMap$com$mivorio$dev236164$app241598$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError nsfe) {
        }
    }
}
