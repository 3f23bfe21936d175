/*
 * Holds static int tables that translate ErrorCode, PlaybackState and RepeatMode constants into
 * small case numbers, filled once when the class initializes.
 */
package com.mivorio.dev236164.app241598;

// Ordinal lookup tables for switches over these enums
final class SwitchMapHolder {
    /**
     * Each table is sized by values().length and indexed by ordinal(), so its layout follows the
     * enum's declaration order at run time.
     */
    static final int[] $SwitchMap$com$mivorio$dev236164$app241598$ErrorCode = new int[ErrorCode.values().length];
    static final int[] $SwitchMap$com$mivorio$dev236164$app241598$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev236164$app241598$RepeatMode;
    static {
        // A constant that cannot be resolved throws NoSuchFieldError, which is caught so the rest
        // of the table still fills; its slot keeps the default 0, matching no case number.
        try { $SwitchMap$com$mivorio$dev236164$app241598$ErrorCode[ErrorCode.ERROR_SAVING.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$mivorio$dev236164$app241598$ErrorCode[ErrorCode.ERROR_LOADING.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$mivorio$dev236164$app241598$ErrorCode[ErrorCode.ERROR_EXPANDING.ordinal()] = 3; } catch (NoSuchFieldError e) {}
        // Case numbers start at 1 in each table, e.g. Paused maps to 4 whatever its ordinal is.
        $SwitchMap$com$mivorio$dev236164$app241598$PlaybackState = new int[PlaybackState.values().length];
        try { $SwitchMap$com$mivorio$dev236164$app241598$PlaybackState[PlaybackState.Preparing.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$mivorio$dev236164$app241598$PlaybackState[PlaybackState.Stopped.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$mivorio$dev236164$app241598$PlaybackState[PlaybackState.Playing.ordinal()] = 3; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$mivorio$dev236164$app241598$PlaybackState[PlaybackState.Paused.ordinal()] = 4; } catch (NoSuchFieldError e) {}
        $SwitchMap$com$mivorio$dev236164$app241598$RepeatMode = new int[RepeatMode.values().length];
        try { $SwitchMap$com$mivorio$dev236164$app241598$RepeatMode[RepeatMode.OFF.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$mivorio$dev236164$app241598$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$mivorio$dev236164$app241598$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3; } catch (NoSuchFieldError e) {}
    }
}
