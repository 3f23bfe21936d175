/*
 * Checks that the metadata tasks hand a TrackInfo to a TrackInfoListener on the main thread.
 * MetadataTask reads a bundled asset through its file descriptor, and StreamFetchTask reads by
 * URL. Tags and failures are registered with Robolectric's ShadowMediaMetadataRetriever, keyed by
 * a DataSource, so no real media is decoded. Each test waits on the task's future and then idles
 * the main looper, so onTrackInfo has run before the collected list is inspected.
 */
package com.mivorio.dev236164.app241598;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MetadataTaskTest {
    /**
     * The listener fills this list in delivery order, and the second test depends on that order.
     */
    private final List<TrackInfo> received = new ArrayList<TrackInfo>();
    private final TrackInfoListener listener = new TrackInfoListener() {
        @Override
        public void onTrackInfo(TrackInfo info) {
            received.add(info);
        }
    };

    /**
     * Registers tags under one data source. Passing null for the artist leaves that key absent, so
     * the album-artist fallback can be tested.
     */
    private static void tag(DataSource source, String artist, String albumArtist) {
        if (artist != null) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        }
        // The album artist, album and year are registered every time. Only the artist is optional.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, albumArtist);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Placeholder Album");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2013");
    }

    @Test
    public void tagsOfABundledAssetReachTheListener() throws Exception {
        // The same descriptor, start offset and length are used to key the shadow tags, so the
        // tags belong to exactly this slice of the asset file.
        AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets()
                .openFd("Radio135428/radio_playlist_241598_236164_135428/placeholder.wav");
        // No artist tag: the album artist stands in.
        tag(DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength()),
                null, "Album Artist");

        // get() only waits for the background work to finish. The listener's callback needs the
        // looper idle that follows.
        new MetadataTask(listener).execute(new AssetFileDescriptor[] {fd}).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        TrackInfo info = received.get(0);
        assertEquals("Album Artist", info.getArtist());
        assertEquals("Placeholder Album", info.getAlbum());
        assertEquals("2013", info.getYear());
    }

    @Test
    public void tagsOfARemoteFileReachTheListenerAndAnUnreadableOneGivesEmptyInfo() throws Exception {
        // The shadow retriever reads nothing from the network.
        String url = "http://localhost:8000/episode.mp3";
        tag(DataSource.toDataSource(url), "Artist", "Album Artist");
        String bad = "http://localhost:8000/broken.mp3";
        // Registering an exception makes the shadow retriever throw for this source. The test then
        // expects TrackInfo.empty() rather than a failure.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(bad),
                new IllegalArgumentException("unreadable"));

        new StreamFetchTask(listener).execute(url).get(20, TimeUnit.SECONDS);
        new StreamFetchTask(listener).execute(bad).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, received.size());
        assertEquals("Artist", received.get(0).getArtist());
        assertEquals("Placeholder Album", received.get(0).getAlbum());
        assertEquals("2013", received.get(0).getYear());
        // assertSame shows that the unreadable file yields the shared empty instance itself, not
        // merely an equal object.
        assertSame(TrackInfo.empty(), received.get(1));
    }
}
