package com.mivorio.dev236164.app241598;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache entries, keyed by link URI. Setters add an entry for an unknown id; queries on
 * an unknown id give the empty defaults ("", false, NONE, CacheItem.empty()). The listener is
 * neither parcelled nor saved. The methods are synchronized because the saver and the sync tasks
 * read the map from worker threads.
 */
public final class AudioCacheMap implements ItemLoadTask, Parcelable {
    public static final AudioCacheMap EMPTY_MAP = new AudioCacheMap();

    /**
     * The version number at the start of a saved map file.
     */
    static final int FILE_VERSION = 1;

    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    private transient volatile CacheListener listener;

    public AudioCacheMap() {
    }

    private CacheItem entry(String id) {
        CacheItem item = this.items.get(id);
        if (item == null) {
            item = new CacheItem();
            this.items.put(id, item);
        }
        return item;
    }

    private void notifyStatus(String id, CacheState status) {
        CacheListener current = this.listener;
        if (current != null) {
            current.onStatusChanged(id, status);
        }
    }

    /**
     * The cache folder on external storage. The map has no Context, so the path is built from the
     * storage root on each call.
     */
    @Override
    public String getCacheDirPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/com.mivorio.dev236164.app241598/cache";
    }

    @Override
    public synchronized boolean containsItem(String id) {
        return this.items.containsKey(id);
    }

    @Override
    public synchronized boolean hasFile(String id) {
        CacheItem item = this.items.get(id);
        return item != null && item.cached;
    }

    @Override
    public synchronized CacheState getStatus(String id) {
        CacheItem item = this.items.get(id);
        return item != null ? item.state : CacheState.NONE;
    }

    @Override
    public synchronized String getPartialPath(String id) {
        String path = getFilePath(id);
        return path.length() > 0 ? path + ".part" : "";
    }

    @Override
    public synchronized String getFilePath(String id) {
        CacheItem item = this.items.get(id);
        return item != null && item.path != null ? item.path : "";
    }

    /**
     * The cache folder plus the MD5 hex of the URI and the extension of its last path segment, so
     * the same URI always gets the same file.
     */
    @Override
    public String generatePath(String id) {
        String name;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(id.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            name = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            name = Integer.toHexString(id.hashCode());
        } catch (IOException e) {
            name = Integer.toHexString(id.hashCode());
        }

        String extension = "";
        String segment = Uri.parse(id).getLastPathSegment();
        int dot = segment != null ? segment.lastIndexOf('.') : -1;
        if (dot >= 0 && dot < segment.length() - 1 && segment.substring(dot + 1).matches("[A-Za-z0-9]{1,5}")) {
            extension = segment.substring(dot);
        }
        return getCacheDirPath() + "/" + name + extension;
    }

    @Override
    public synchronized void setCached(String id, boolean cached) {
        entry(id).cached = cached;
    }

    @Override
    public void setStatus(String id, CacheState status) {
        synchronized (this) {
            entry(id).state = status;
        }
        notifyStatus(id, status);
    }

    @Override
    public synchronized void setPath(String id, String path) {
        entry(id).path = path;
    }

    /**
     * The playback position to resume from, in ms.
     */
    @Override
    public synchronized void setPosition(String id, int position) {
        entry(id).position = position;
    }

    @Override
    public void setPositionWithStatus(String id, int position, CacheState status) {
        synchronized (this) {
            CacheItem item = entry(id);
            item.position = position;
            item.state = status;
        }
        notifyStatus(id, status);
    }

    @Override
    public synchronized CacheItem getItem(String id) {
        CacheItem item = this.items.get(id);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    /**
     * Writes the version, the count and each entry (id, path, cached, state name, position).
     */
    synchronized void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(FILE_VERSION);
        out.writeInt(this.items.size());
        for (Map.Entry<String, CacheItem> e : this.items.entrySet()) {
            CacheItem item = e.getValue();
            out.writeUTF(e.getKey());
            out.writeUTF(item.path != null ? item.path : "");
            out.writeBoolean(item.cached);
            out.writeUTF(item.state.name());
            out.writeInt(item.position);
        }
        out.flush();
    }

    /**
     * Reads a map written by writeTo. An unknown version or state name is an IOException.
     */
    static AudioCacheMap readFrom(DataInputStream in) throws IOException {
        int version = in.readInt();
        if (version != FILE_VERSION) {
            throw new IOException("Unknown cache file version " + version);
        }
        AudioCacheMap map = new AudioCacheMap();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            CacheItem item = new CacheItem();
            String id = in.readUTF();
            item.path = in.readUTF();
            item.cached = in.readBoolean();
            try {
                item.state = CacheState.valueOf(in.readUTF());
            } catch (IllegalArgumentException e) {
                throw new IOException(e.getMessage());
            }
            item.position = in.readInt();
            map.items.put(id, item);
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.items.size());
        for (Map.Entry<String, CacheItem> e : this.items.entrySet()) {
            CacheItem item = e.getValue();
            dest.writeString(e.getKey());
            dest.writeString(item.path);
            dest.writeInt(item.cached ? 1 : 0);
            dest.writeString(item.state.name());
            dest.writeInt(item.position);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel source) {
            AudioCacheMap map = new AudioCacheMap();
            int count = source.readInt();
            for (int i = 0; i < count; i++) {
                CacheItem item = new CacheItem();
                String id = source.readString();
                item.path = source.readString();
                item.cached = source.readInt() != 0;
                item.state = CacheState.valueOf(source.readString());
                item.position = source.readInt();
                map.items.put(id, item);
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
