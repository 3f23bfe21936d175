package com.mivorio.dev236164.app241598;

/**
 * Tags of one track, as MetadataBuilder collects them. Fields are never null; a missing tag is "".
 */
final class TrackInfo {
    private static final TrackInfo EMPTY = new TrackInfo();

    String title = "";
    String artist = "";
    String album = "";
    String year = "";
    String duration = "";
    String genre = "";

    /** The shared instance with every tag empty, given when nothing could be read. */
    static TrackInfo empty() {
        return EMPTY;
    }

    String getArtist() {
        return this.artist;
    }

    String getAlbum() {
        return this.album;
    }

    String getYear() {
        return this.year;
    }
}
