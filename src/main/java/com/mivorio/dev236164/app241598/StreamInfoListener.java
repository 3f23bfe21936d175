/*
 * Receives a stream's title and name once the metadata fetch finishes.
 */
package com.mivorio.dev236164.app241598;

public interface StreamInfoListener {
    void onStreamInfo(String streamTitle, String streamName);
}
