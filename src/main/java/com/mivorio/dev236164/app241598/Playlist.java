package com.mivorio.dev236164.app241598;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The list model of one station screen: its rows, the selected row and the play order.
 */
public class Playlist {
    final String id;
    final String title;
    final List<AudioItem> items;
    String baseUrl;
    String language;
    String format;
    String category;
    String owner;
    PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlaybackState playerState = PlaybackState.Stopped;
    private int currentIndex;
    Random random = new Random();

    Playlist(String id, String title, List<AudioItem> items) {
        this.id = id;
        this.title = title;
        this.items = new ArrayList<AudioItem>(items);
        this.currentIndex = this.items.isEmpty() ? -1 : 0;
    }

    /**
     * Whether the track types array names a feed, so the playlist has to be expanded by the
     * playlist manager before it can be shown.
     */
    public static boolean isExpandable(Context context, int trackTypesId, int trackFilesId) {
        String[] types = context.getResources().getStringArray(trackTypesId);
        String[] files = context.getResources().getStringArray(trackFilesId);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (TrackType.FEED.name().equalsIgnoreCase(types[i].trim())) {
                return true;
            }
        }
        return false;
    }

    public String getId() {
        return this.id;
    }

    /** The asset folder of the bundled tracks: the playlist's path. */
    public String getFolder() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public String getBaseUrl() {
        return this.baseUrl;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getFormat() {
        return this.format;
    }

    public String getCategory() {
        return this.category;
    }

    public int size() {
        return this.items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < this.items.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? this.items.get(index) : null;
    }

    public String getItemUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public void setCurrentIndex(int index) {
        if (isValidIndex(index)) {
            this.currentIndex = index;
        }
    }

    public boolean isCurrentIndex(int index) {
        return index == this.currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(this.currentIndex);
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < this.items.size(); i++) {
            if (AudioItem.isSame(this.items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; uri != null && i < this.items.size(); i++) {
            if (uri.equals(this.items.get(i).getUri())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Selects the next track. A completed track repeats under ONE_TRACK; a manual move does not.
     * Past the last track the selection wraps under ALL_TRACKS or for a manual move, and
     * otherwise stays, returning false: the playlist has ended.
     */
    public boolean moveToNext(AdvanceReason reason) {
        int size = this.items.size();
        if (size == 0) {
            return false;
        }
        if (reason != AdvanceReason.MANUAL && this.repeatMode == RepeatMode.ONE_TRACK) {
            return true;
        }
        if (this.playlistMode == PlaylistMode.SHUFFLE) {
            this.currentIndex = randomIndex();
            return true;
        }
        int next = this.currentIndex + 1;
        if (next >= size) {
            if (reason != AdvanceReason.MANUAL && this.repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            next = 0;
        }
        this.currentIndex = next;
        return true;
    }

    /** Selects the previous track, wrapping to the last one from the first. */
    public void moveToPrevious() {
        int size = this.items.size();
        if (size == 0) {
            return;
        }
        if (this.playlistMode == PlaylistMode.SHUFFLE) {
            this.currentIndex = randomIndex();
        }
        else {
            this.currentIndex = this.currentIndex > 0 ? this.currentIndex - 1 : size - 1;
        }
    }

    /** A random index other than the current one, where there is another. */
    private int randomIndex() {
        int size = this.items.size();
        if (size == 1 || !isValidIndex(this.currentIndex)) {
            return this.random.nextInt(size);
        }
        int index = this.random.nextInt(size - 1);
        return index >= this.currentIndex ? index + 1 : index;
    }

    public PlaylistMode getPlaylistMode() {
        return this.playlistMode;
    }

    public void setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
    }

    public RepeatMode getRepeatMode() {
        return this.repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public PlaybackState getPlayerState() {
        return this.playerState;
    }

    public void setState(PlaybackState state) {
        if (state != null) {
            this.playerState = state;
        }
    }

    /** Same object: the very list the caller holds. */
    public boolean isIdentical(Playlist other) {
        return this == other;
    }

    /** Same playlist: built from the same path, though perhaps another object or newer rows. */
    public boolean isSamePlaylist(Playlist other) {
        return other != null && this.id != null && this.id.equals(other.id);
    }
}
