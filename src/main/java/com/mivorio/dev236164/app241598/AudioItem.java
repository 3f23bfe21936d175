package com.mivorio.dev236164.app241598;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One playlist row: a live stream, a remote file, a bundled asset or a feed episode.
 */
public class AudioItem implements Parcelable {
    private final String id;
    private final String uri;
    private final String title;
    private final String description;
    private final String artist;
    private final String album;
    private final String year;
    private final TrackType trackType;

    public AudioItem(String id, String uri, String title, String description,
                     String artist, String album, String year, TrackType trackType) {
        this.id = id;
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.trackType = trackType;
    }

    /** A non-null item that is the same as no other item. */
    public static AudioItem empty() {
        return new AudioItem(null, "", "", "", null, null, null, TrackType.FILE);
    }

    /** Null-safe: two items are the same when they carry the same id. */
    public static boolean isSame(AudioItem item, Object other) {
        return item != null && item.id != null && other instanceof AudioItem
                && item.id.equals(((AudioItem) other).id);
    }

    public String getId() {
        return this.id;
    }

    /** The URL, or the asset file name relative to the playlist's folder. */
    public String getUri() {
        return this.uri;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public String getArtist() {
        return this.artist;
    }

    public String getAlbum() {
        return this.album;
    }

    public String getYear() {
        return this.year;
    }

    public TrackType getTrackType() {
        return this.trackType;
    }

    /** A remote file the cache may download; live streams never end, assets are already here. */
    public boolean isCacheable() {
        return this.trackType == TrackType.FILE;
    }

    public boolean isAsset() {
        return this.trackType == TrackType.ASSET;
    }

    /** Whether the address means something to someone else, so it may go into shared text. */
    public boolean hasShareableUri() {
        return !isAsset() && this.uri != null && this.uri.length() > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.id);
        out.writeString(this.uri);
        out.writeString(this.title);
        out.writeString(this.description);
        out.writeString(this.artist);
        out.writeString(this.album);
        out.writeString(this.year);
        out.writeString(this.trackType.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString(), TrackType.valueOf(in.readString()));
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
