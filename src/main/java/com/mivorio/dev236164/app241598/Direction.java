/*
 * Three values for a direction: none, down or up.
 */
package com.mivorio.dev236164.app241598;

public enum Direction {
    NONE,
    DOWN,
    UP
}
