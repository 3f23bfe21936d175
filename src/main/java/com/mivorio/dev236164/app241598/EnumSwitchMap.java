/*
 * Holds lookup tables that turn the ordinals of PlaylistStatus, PlaybackState and RepeatMode into
 * fixed case numbers starting at 1, so a switch can branch on the table entry rather than on the
 * ordinal. Each table is sized to its enum's constant count and filled once in the static
 * initializer. Any constant without an entry reads as 0.
 */
package com.mivorio.dev236164.app241598;

final class EnumSwitchMap
{

    /**
     * Indexed by ordinal; for example, if ERROR_LOADING had ordinal 4, entry 4 would hold 2.
     */
    static final int $SwitchMap$com$mivorio$dev236164$app241598$PlaylistStatus[];
    static final int $SwitchMap$com$mivorio$dev236164$app241598$PlaybackState[];
    static final int $SwitchMap$com$mivorio$dev236164$app241598$RepeatMode[];

    static 
    {
        $SwitchMap$com$mivorio$dev236164$app241598$PlaylistStatus = new int[PlaylistStatus.values().length];
        // Each store sits in its own try, so a constant missing at run time raises
        // NoSuchFieldError for that entry alone; that entry stays 0 and the other entries are
        // still filled.
        try
        {
            $SwitchMap$com$mivorio$dev236164$app241598$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev236164$app241598$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev236164$app241598$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
        // The playback states map to Preparing 1, Stopped 2, Playing 3 and Paused 4; any other
        // state stays 0.
        $SwitchMap$com$mivorio$dev236164$app241598$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev236164$app241598$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev236164$app241598$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev236164$app241598$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev236164$app241598$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError ignored) { }
        // The repeat modes map to OFF 1, ONE_TRACK 2 and ALL_TRACKS 3; any other mode stays 0.
        $SwitchMap$com$mivorio$dev236164$app241598$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev236164$app241598$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev236164$app241598$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev236164$app241598$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
    }
}
