/*
 * Holds three lookup tables, indexed by enum ordinal, that turn an ErrorType, PlaybackState or
 * RepeatMode constant into a small case number. Each table is sized to its enum's values() and
 * filled once in the static initializer. Listed constants get 1, 2, 3 in the order written, and
 * Paused gets 4, for example Preparing 1 and Stopped 2. Any ordinal not listed keeps 0.
 */
package com.mivorio.dev236164.app241598;

final class EnumSwitchMaps {
	static final int[] $SwitchMap$com$mivorio$dev236164$app241598$ErrorType = new int[ErrorType.values().length];
	static final int[] $SwitchMap$com$mivorio$dev236164$app241598$PlaybackState;
	static final int[] $SwitchMap$com$mivorio$dev236164$app241598$RepeatMode;

	static {
		// Each entry is set in its own try. If a constant is missing from its enum, the
		// NoSuchFieldError is swallowed, that slot stays 0, and the remaining entries are still
		// filled.
		try {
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
