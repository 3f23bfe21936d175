/*
 * Holds lookup tables that turn an enum constant's ordinal into a fixed case number, for switch
 * statements over ErrorType, PlaybackState and RepeatMode. Indexing by ordinal() and storing
 * stable numbers ties those switches to constant names rather than declaration order.
 */
package com.mivorio.dev236164.app241598;

final class EnumSwitchMaps4 {

    EnumSwitchMaps4() {
    }

    /**
     * Each table is sized to its enum's values().length. Slots not assigned below stay 0, which
     * matches no case number.
     */
    static final int $SwitchMap$com$mivorio$dev236164$app241598$ErrorType[] = new int[ErrorType.values().length];
    static final int $SwitchMap$com$mivorio$dev236164$app241598$PlaybackState[];
    static final int $SwitchMap$com$mivorio$dev236164$app241598$RepeatMode[];

    // Constants missing at runtime are skipped
    static  {
        try {
            // Case numbers start at 1, so they never collide with the 0 left in an unmapped slot.
            $SwitchMap$com$mivorio$dev236164$app241598$ErrorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev236164$app241598$ErrorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev236164$app241598$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // For example, if Paused were declared first, slot 0 would hold 4, and a switch reading
        // the table at Paused.ordinal() would still select case 4.
        $SwitchMap$com$mivorio$dev236164$app241598$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev236164$app241598$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev236164$app241598$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev236164$app241598$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev236164$app241598$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$mivorio$dev236164$app241598$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev236164$app241598$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev236164$app241598$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev236164$app241598$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
