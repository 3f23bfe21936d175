/*
 * Reads the tags of the URL given as the first execute parameter on a background thread and hands
 * the resulting TrackInfo to the listener on the UI thread. A failed read gives the shared empty
 * TrackInfo instead of an error. Once cancelled, the task drops its listener and delivers nothing.
 */
package com.mivorio.dev236164.app241598;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote file (a podcast episode or other track URL) off the main thread,
 * the way MetadataTask does for a bundled asset. Unreadable sources give TrackInfo.empty().
 */
final class StreamFetchTask extends AsyncTask<String, Void, TrackInfo> implements PendingTask {
    /**
     * Not final, because onCancelled clears it.
     */
    private TrackInfoListener listener;

    StreamFetchTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(String... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The overload with a header map is the one for network URLs; the map is empty, so no
            // extra request headers are sent.
            retriever.setDataSource(params[0], new HashMap<String, String>());
            // Kept in a local so that a missing artist tag can fall back to the album artist tag.
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            return new MetadataBuilder()
                    .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .artist(artist != null
                            ? artist : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
        } catch (RuntimeException e) {
            // IllegalArgumentException for a bad URL, RuntimeException when nothing can be read.
            e.printStackTrace();
        } finally {
            try {
                // Runs on both the success and the failure path; a failure to release is only
                // logged, so it cannot replace the result.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after a RuntimeException was caught.
        return TrackInfo.empty();
    }

    @Override
    protected void onCancelled() {
        this.listener = null;
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        if (!isCancelled() && this.listener != null) {
            this.listener.onTrackInfo(info);
        }
    }
}
