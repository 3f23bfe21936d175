package com.mivorio.dev236164.app241598;

import android.graphics.Color;

public final class ColorParser {

    private ColorParser() {
    }

    /**
     * Same as Color.parseColor: "#rrggbb" or "#aarrggbb" or a colour name; anything else throws
     * IllegalArgumentException.
     */
    public static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
