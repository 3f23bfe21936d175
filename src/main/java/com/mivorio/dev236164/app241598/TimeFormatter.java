package com.mivorio.dev236164.app241598;

/**
 * Formats a playback position for the time label.
 */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    /** 0:00 style for under an hour, 1:02:03 style above; negative counts as zero. */
    public static String format(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds / 60) % 60;
        seconds %= 60;
        return hours > 0
                ? String.format("%d:%02d:%02d", hours, minutes, seconds)
                : String.format("%d:%02d", minutes, seconds);
    }
}
