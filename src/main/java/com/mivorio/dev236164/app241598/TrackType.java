package com.mivorio.dev236164.app241598;

/**
 * Kind of a playlist row, as named in the track types array.
 */
public enum TrackType {
    /** Live radio stream. */
    STREAM,
    /** Remote audio file. */
    FILE,
    /** Audio file bundled under the playlist's asset folder. */
    ASSET,
    /** Podcast feed; its items replace the row when the playlist is expanded. */
    FEED;

    public boolean isLiveStream() {
        return this == STREAM;
    }

    public boolean isLocal() {
        return this == ASSET;
    }
}
