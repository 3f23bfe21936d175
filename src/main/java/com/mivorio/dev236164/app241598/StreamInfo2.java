package com.mivorio.dev236164.app241598;

/**
 * Status of a Shoutcast stream server, as its /7.html page reports it. StreamInfo is the ICY
 * record of the stream itself; this one is the server's.
 */
final class StreamInfo2 {
    private static final StreamInfo2 EMPTY = new StreamInfo2();

    /** 1 when a source is connected (the stream is on air), 0 otherwise. */
    int status;
    int currentListeners;
    int peakListeners;
    int maxListeners;
    int uniqueListeners;
    int bitrate;
    String songTitle = "";

    /**
     * The shared instance given when there is no status; callers compare against it by identity.
     */
    static StreamInfo2 empty() {
        return EMPTY;
    }

    String getSongTitle() {
        return this.songTitle;
    }

    int getStatus() {
        return this.status;
    }

    int getCurrentListeners() {
        return this.currentListeners;
    }

    int getUniqueListeners() {
        return this.uniqueListeners;
    }

    int getPeakListeners() {
        return this.peakListeners;
    }

    int getMaxListeners() {
        return this.maxListeners;
    }

    int getBitrate() {
        return this.bitrate;
    }
}
