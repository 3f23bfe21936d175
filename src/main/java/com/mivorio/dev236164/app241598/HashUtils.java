package com.mivorio.dev236164.app241598;

import java.lang.reflect.Array;

public final class HashUtils {

    /**
     * Array elements are folded in order, recursively, so equal contents give equal hashes. Null
     * counts as 0, and each step is value + seed * 37.
     */
    public static int combineHash(int seed, Object value) {
        int x;
        if (value == null) {
            x = 0 * 37;
        } else if (value.getClass().isArray()) {
            int len = Array.getLength(value);
            int x2 = seed;
            for (int i = 0; i < len; i++) {
                x2 = combineHash(x2, Array.get(value, i));
            }
            return x2;
        } else {
            x = value.hashCode();
        }
        return x + (seed * 37);
    }
}
