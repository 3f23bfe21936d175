/*
 * Each setter writes into one TrackInfo and returns the builder so calls can be chained. build
 * returns that same instance, not a copy, so setters called after build still change a TrackInfo
 * already handed out.
 */
package com.mivorio.dev236164.app241598;

/**
 * Collects the values MediaMetadataRetriever.extractMetadata gives into a TrackInfo. A null value
 * (tag not present) is kept as "".
 */
final class MetadataBuilder {
    private final TrackInfo info = new TrackInfo();

    MetadataBuilder() {
    }

    private static String orEmpty(String value) {
        return value != null ? value : "";
    }

    MetadataBuilder title(String title) {
        this.info.title = orEmpty(title);
        return this;
    }

    MetadataBuilder artist(String artist) {
        this.info.artist = orEmpty(artist);
        return this;
    }

    MetadataBuilder album(String album) {
        this.info.album = orEmpty(album);
        return this;
    }

    MetadataBuilder year(String year) {
        this.info.year = orEmpty(year);
        return this;
    }

    /**
     * The duration stays as the text the retriever gave; it is not parsed.
     */
    MetadataBuilder duration(String duration) {
        this.info.duration = orEmpty(duration);
        return this;
    }

    MetadataBuilder genre(String genre) {
        this.info.genre = orEmpty(genre);
        return this;
    }

    TrackInfo build() {
        return this.info;
    }
}
