package com.mivorio.dev236164.app241598;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds text properties and a list for a track.
 */
final class TrackMetadata {
    /**
     * Holds a track title.
     */
    String title;

    /**
     * Holds an artist title.
     */
    String artist;

    /**
     * Holds an album title.
     */
    String album;

    /**
     * Holds a genre name.
     */
    String genre;

    /**
     * Holds a list of tracks.
     */
    List tracks;

    /**
     * Owning object.
     */
    @SuppressWarnings("unused")
    final HeaderBlocklist owner;

    /**
     * Constructor.
     * Instantiates empty strings and an empty list.
     * @param newOwner Owning object.
     */
    TrackMetadata(final HeaderBlocklist newOwner) {
        this.owner = newOwner;
        // Fields start as empty strings and an empty list, not null, so a fresh instance can be
        // read without null checks.
        this.title = "";
        this.artist = "";
        this.album = "";
        this.genre = "";
        this.tracks = new ArrayList();
    }
}
