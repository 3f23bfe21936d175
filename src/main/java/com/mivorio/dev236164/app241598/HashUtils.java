/*
 * Folds a value's hash into a seed as the value's hash plus seed times 37, so seed 1 and "a" (hash
 * 97) give 134. Arrays fold element by element and recursively, an empty array returns the seed,
 * and null counts as 0.
 */
package com.mivorio.dev236164.app241598;

import java.lang.reflect.Array;

public final class HashUtils {

    public static int combineHash(int seed, Object value) {
        int valueHash;
        if (value == null) {
            valueHash = 0;
        } else if (value.getClass().isArray()) {
            int len = Array.getLength(value);
            int arrayHash = seed;
            for (int i = 0; i < len; i++) {
                arrayHash = combineHash(arrayHash, Array.get(value, i));
            }
            return arrayHash;
        } else {
            valueHash = value.hashCode();
        }
        return valueHash + (seed * 37);
    }
}
