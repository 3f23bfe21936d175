/*
 * Holds the stream title and station name, both defaulting to empty strings.
 */
package com.mivorio.dev236164.app241598;

final class StreamInfo {
    String streamTitle = "";
    String streamName = "";
}
