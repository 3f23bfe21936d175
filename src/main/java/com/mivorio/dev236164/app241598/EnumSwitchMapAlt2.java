/*
 * Holds the same three ordinal-indexed tables as EnumSwitchMap2, with the same numbering:
 * ErrorType 1 to 3, PlaybackState 1 to 4 and RepeatMode 1 to 3. They are filled once when the
 * class loads. A NoSuchFieldError for a constant absent at runtime is caught and leaves that slot
 * at 0, so initialisation never fails on a missing constant.
 */
package com.mivorio.dev236164.app241598;

final class EnumSwitchMapAlt2 {
    static final int[] $SwitchMap$com$mivorio$dev236164$app241598$ErrorType;
    static final int[] $SwitchMap$com$mivorio$dev236164$app241598$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev236164$app241598$RepeatMode;

    static {
        // The length follows the current number of constants, so any ordinal has a slot, and slots
        // left unassigned read as 0.
        $SwitchMap$com$mivorio$dev236164$app241598$ErrorType = new int[ErrorType.values().length];

        try {
            $SwitchMap$com$mivorio$dev236164$app241598$ErrorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // Ignore
        }

        try {
            $SwitchMap$com$mivorio$dev236164$app241598$ErrorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            // Ignore
        }

        try {
            $SwitchMap$com$mivorio$dev236164$app241598$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            // Ignore
        }

        $SwitchMap$com$mivorio$dev236164$app241598$PlaybackState = new int[PlaybackState.values().length];

        try {
            // Example: with Preparing at ordinal 2, index 2 holds 1. Callers read by ordinal and
            // get the case number, not the ordinal itself.
            $SwitchMap$com$mivorio$dev236164$app241598$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // Ignore
        }

        try {
            $SwitchMap$com$mivorio$dev236164$app241598$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            // Ignore
        }

        try {
            $SwitchMap$com$mivorio$dev236164$app241598$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            // Ignore
        }

        try {
            $SwitchMap$com$mivorio$dev236164$app241598$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            // Ignore
        }

        // Filled the same way as the two tables above. A missing constant only leaves its own slot
        // at 0.
        $SwitchMap$com$mivorio$dev236164$app241598$RepeatMode = new int[RepeatMode.values().length];

        try {
            $SwitchMap$com$mivorio$dev236164$app241598$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // Ignore
        }

        try {
            $SwitchMap$com$mivorio$dev236164$app241598$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            // Ignore
        }

        try {
            $SwitchMap$com$mivorio$dev236164$app241598$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            // Ignore
        }
    }
}
