/*
 * Null-safe equality helpers: two nulls are equal, and a null never equals a non-null value.
 */
package com.mivorio.dev236164.app241598;

public final class EqualityUtils {
    public static boolean equalObjects(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalLongs(long a, long b) {
        return a == b;
    }
}
