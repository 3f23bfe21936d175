/*
 * Reads track tags off the UI thread: doInBackground extracts them from the first
 * AssetFileDescriptor into a TrackInfo, and onPostExecute passes it to the listener unless the
 * task was cancelled.
 */
package com.mivorio.dev236164.app241598;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Loads metadata off the main thread.
 */
public final class MetadataTask extends AsyncTask implements PendingTask {
    /**
     * Listener we're using.
     */
    private TrackInfoListener listener;

    /**
     * Constructor to create a new task.
     * @param listener New {@link TrackInfoListener} to use.
     */
    public MetadataTask(final TrackInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Reads metadata from the first file descriptor.
     * @param descriptors File descriptors to use.
     * @return Track info read from the file, or empty track info.
     */
    private static TrackInfo readMetadata(final AssetFileDescriptor... descriptors) {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        // Only the first descriptor is read; a null one gives TrackInfo.empty(), and the array
        // must hold at least one element.
        if (descriptors[0] != null) {
            try {
                AssetFileDescriptor fd = descriptors[0];
                // Offset and length limit reading to the descriptor's region of its file.
                retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());

                return new MetadataBuilder()
                        .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                                != null
                                ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                                : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
            } catch (IllegalArgumentException e) {
                // Any extraction failure falls through to the empty result below.
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // Runs on both paths, including after the builder's return value is computed.
                try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
            }
        }

        return TrackInfo.empty();
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        return readMetadata((AssetFileDescriptor[]) params);
    }

    @Override
    protected void onCancelled() {
        // Clearing the listener also drops the reference the task held to it.
        listener = null;
    }

    @Override
    protected void onPostExecute(final Object result) {
        final TrackInfo info = (TrackInfo) result;
        // Checked again here so a result finishing after cancel is not delivered.
        if (!this.isCancelled()) {
            if (listener != null) {
                listener.onTrackInfo(info);
            }
        }
    }
}
