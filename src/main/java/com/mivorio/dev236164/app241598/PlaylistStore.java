/*
 * Keeps one playlist as a JSON file in app-private storage, with a state field that other threads
 * may set to CANCELLED. load must come first: it checks that the file exists and records its name
 * and modification time. read then streams the bytes, parses them with toPlaylist and returns the
 * result. write serialises the constructor's playlist with toJson and replaces the file. Each long
 * step checks for a cancel between chunks or rows, and errors pass through failed, so the state
 * ends as FAILED unless a cancel came first.
 */
package com.mivorio.dev236164.app241598;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved playlist: a JSON file in the app's files directory. load checks the file and takes
 * its modification time, read parses it, write saves the playlist given to the constructor.
 */
public class PlaylistStore {
    /** Set to CANCELLED from another thread to stop a load or save. */
    public volatile PlaylistStoreState state = PlaylistStoreState.PENDING;
    /** Modification time of the loaded file, ms since the epoch. */
    public long lastModified;
    /**
     * Only write uses it; the no-argument constructor leaves it null, for a store that only loads
     * and reads.
     */
    private final Playlist playlist;
    /**
     * Set by load only after the file is found; read returns null while it is still null.
     */
    private String filename;

    public PlaylistStore() {
        this(null);
    }

    public PlaylistStore(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Finds the file and takes its modification time. Throws FileNotFoundException when there is
     * none. Does nothing once cancelled.
     */
    public void load(Context context, String filename) throws IOException {
        if (this.state == PlaylistStoreState.CANCELLED) {
            return;
        }
        // getFileStreamPath resolves the name inside the app's private files directory, the same
        // place openFileInput reads from later.
        File file = context.getFileStreamPath(filename);
        if (!file.isFile()) {
            this.state = PlaylistStoreState.FAILED;
            throw new FileNotFoundException(file.getPath());
        }
        // State is left as it was, normally PENDING, so isPending stays true until read starts.
        this.filename = filename;
        this.lastModified = file.lastModified();
    }

    /** Parses the loaded file. Returns null if cancelled. */
    public Playlist read(Context context) throws IOException {
        if (this.state == PlaylistStoreState.CANCELLED || this.filename == null) {
            return null;
        }
        // From here isRunning is true until FINISHED, FAILED or a cancel.
        this.state = PlaylistStoreState.LOADING;
        try {
            InputStream input = context.openFileInput(this.filename);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] chunk = new byte[4096];
                int count;
                // The loop also ends when another thread cancels; the check below then drops the
                // partial bytes.
                while ((count = input.read(chunk)) != -1 && this.state != PlaylistStoreState.CANCELLED) {
                    bytes.write(chunk, 0, count);
                }
            }
            finally {
                // Closed in finally, so the stream is released even when a read throws.
                input.close();
            }
            if (this.state == PlaylistStoreState.CANCELLED) {
                return null;
            }
            // Decodes the whole file as UTF-8, matching write. A cancel during toPlaylist ends its
            // row loop early, and the next check discards the possibly partial playlist.
            Playlist result = toPlaylist(new JSONObject(bytes.toString("UTF-8")));
            if (this.state == PlaylistStoreState.CANCELLED) {
                return null;
            }
            this.state = PlaylistStoreState.FINISHED;
            return result;
        }
        catch (JSONException e) {
            throw failed(e);
        }
        catch (IllegalArgumentException e) {
            // valueOf throws IllegalArgumentException when a stored enum name is not a constant,
            // for example an unknown loadMode; it is reported as an IOException, like a parse
            // error.
            throw failed(e);
        }
        catch (IOException e) {
            throw failed(e);
        }
    }

    /** Saves the playlist. A cancelled save writes nothing and throws InterruptedIOException. */
    public void write(Context context, String filename) throws IOException {
        if (this.state == PlaylistStoreState.CANCELLED) {
            throw new InterruptedIOException("cancelled");
        }
        this.state = PlaylistStoreState.SAVING;
        try {
            // The JSON is built fully in memory before the file is opened; openFileOutput with
            // MODE_PRIVATE truncates the file, so a cancel during serialisation leaves the earlier
            // save intact.
            byte[] data = toJson(this.playlist).toString().getBytes("UTF-8");
            if (this.state == PlaylistStoreState.CANCELLED) {
                throw new InterruptedIOException("cancelled");
            }
            OutputStream output = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                output.write(data);
            }
            finally {
                output.close();
            }
            this.state = PlaylistStoreState.FINISHED;
        }
        catch (JSONException e) {
            throw failed(e);
        }
        catch (InterruptedIOException e) {
            // Rethrown as it is, so the cancel is neither wrapped nor turned into FAILED.
            throw e;
        }
        catch (IOException e) {
            throw failed(e);
        }
    }

    public boolean isRunning() {
        return this.state == PlaylistStoreState.LOADING || this.state == PlaylistStoreState.SAVING;
    }

    public boolean isPending() {
        return this.state == PlaylistStoreState.PENDING;
    }

    public boolean isCancelled() {
        return this.state == PlaylistStoreState.CANCELLED;
    }

    public boolean hasFailed() {
        return this.state == PlaylistStoreState.FAILED;
    }

    private IOException failed(Exception cause) {
        // A cancel wins over a failure: an error raised after cancelling keeps the state
        // CANCELLED.
        if (this.state != PlaylistStoreState.CANCELLED) {
            this.state = PlaylistStoreState.FAILED;
        }
        // IOExceptions pass unchanged; others, such as JSONException, are wrapped with their text
        // and cause.
        return cause instanceof IOException ? (IOException) cause : new IOException(cause.toString(), cause);
    }

    private JSONObject toJson(Playlist playlist) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", playlist.getId());
        json.put("title", playlist.getTitle());
        json.put("baseUrl", playlist.baseUrl);
        json.put("language", playlist.language);
        json.put("format", playlist.format);
        json.put("category", playlist.category);
        json.put("owner", playlist.owner);
        // Enums are stored by name() so toPlaylist can restore them with valueOf; renaming a
        // constant makes older files fail to read.
        json.put("loadMode", playlist.loadMode.name());
        json.put("playlistMode", playlist.getPlaylistMode().name());
        json.put("repeatMode", playlist.getRepeatMode().name());
        json.put("currentIndex", playlist.getCurrentIndex());
        JSONArray items = new JSONArray();
        // Stops adding rows once cancelled; write then sees the cancel and discards the truncated
        // JSON.
        for (int i = 0; i < playlist.size() && this.state != PlaylistStoreState.CANCELLED; i++) {
            AudioItem item = playlist.getItem(i);
            JSONObject row = new JSONObject();
            row.put("id", item.getId());
            row.put("uri", item.getUri());
            row.put("title", item.getTitle());
            row.put("description", item.getDescription());
            row.put("artist", item.getArtist());
            row.put("album", item.getAlbum());
            row.put("year", item.getYear());
            row.put("type", item.getTrackType().name());
            items.put(row);
        }
        json.put("items", items);
        return json;
    }

    private Playlist toPlaylist(JSONObject json) throws JSONException {
        // getJSONArray and getString throw JSONException when a key is missing, so items, each
        // row's type and the three mode names are required, while text fields and currentIndex may
        // be absent.
        JSONArray rows = json.getJSONArray("items");
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < rows.length() && this.state != PlaylistStoreState.CANCELLED; i++) {
            JSONObject row = rows.getJSONObject(i);
            items.add(new AudioItem(text(row, "id"), text(row, "uri"), text(row, "title"),
                    text(row, "description"), text(row, "artist"), text(row, "album"),
                    text(row, "year"), TrackType.valueOf(row.getString("type"))));
        }
        Playlist result = new Playlist(text(json, "id"), text(json, "title"), items);
        result.baseUrl = text(json, "baseUrl");
        result.language = text(json, "language");
        result.format = text(json, "format");
        result.category = text(json, "category");
        result.owner = text(json, "owner");
        result.loadMode = PlaylistLoadMode.valueOf(json.getString("loadMode"));
        result.setPlaylistMode(PlaylistMode.valueOf(json.getString("playlistMode")));
        result.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
        // A file without currentIndex gets -1.
        result.setCurrentIndex(json.optInt("currentIndex", -1));
        return result;
    }

    /** A missing key or JSON null reads as null. */
    private static String text(JSONObject json, String key) {
        // isNull is true for both a missing key and JSON null; otherwise optString returns the
        // value as text, so a number 1999 reads as "1999".
        return json.isNull(key) ? null : json.optString(key);
    }
}
