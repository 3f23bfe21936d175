package com.mivorio.dev236164.app241598;

/**
 * Receives the tags MetadataTask or StreamFetchTask read, on the UI thread.
 */
interface TrackInfoListener {
    void onTrackInfo(TrackInfo info);
}
