/*
 * A one-method interface for objects that report whether they are ready.
 */
package com.mivorio.dev236164.app241598;

public interface StateCheck {

   abstract boolean isReady();
}
