package com.mivorio.dev236164.app241598;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds a Playlist from the four track arrays (files, titles, descriptions, types), one row
 * each. Rows given through setLists are expanded: each FEED row is fetched and its RSS items
 * replace it, which needs the network and so runs on the playlist manager's worker thread.
 * Rows read by setResources are taken as they stand, for a list built at once on the main
 * thread; a FEED row there has no items yet and is left out.
 */
public class PlaylistExpander {
    private static final int CONNECT_TIMEOUT_MILLISECS = 15000;
    private static final int READ_TIMEOUT_MILLISECS = 30000;

    private String id;
    private final String title;
    private String baseUrl;
    private String language;
    private String format;
    private String category;
    private String owner;
    private PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String[] files = new String[0];
    private String[] titles = new String[0];
    private String[] descriptions = new String[0];
    private String[] types = new String[0];
    private boolean expandFeeds;

    /** Set from the main thread by cancel while build runs on the worker thread. */
    private volatile PlaylistStoreState state = PlaylistStoreState.PENDING;

    /** The activity-side builder; its rows come from setResources. */
    public PlaylistExpander(Context context) {
        this(null, null);
    }

    /** The manager-side expander of the playlist with this id and title. */
    public PlaylistExpander(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /** The playlist's path, which is also its asset folder. */
    public PlaylistExpander setId(String id) {
        this.id = id;
        return this;
    }

    public PlaylistExpander setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public PlaylistExpander setLanguage(String language) {
        this.language = language;
        return this;
    }

    public PlaylistExpander setFormat(String format) {
        this.format = format;
        return this;
    }

    public PlaylistExpander setCategory(String category) {
        this.category = category;
        return this;
    }

    public PlaylistExpander setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    public PlaylistExpander setLoadMode(PlaylistLoadMode loadMode) {
        this.loadMode = loadMode;
        return this;
    }

    public PlaylistExpander setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
        return this;
    }

    public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    /** Rows to expand: FEED rows are fetched when the playlist is built. */
    public PlaylistExpander setLists(String[] files, String[] titles, String[] descriptions, String[] types) {
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.types = types;
        this.expandFeeds = true;
        return this;
    }

    /** Rows from the four string-array resources, taken without fetching any feed. */
    public PlaylistExpander setResources(Context context, int filesId, int titlesId, int descriptionsId, int typesId) {
        Resources resources = context.getResources();
        this.files = resources.getStringArray(filesId);
        this.titles = resources.getStringArray(titlesId);
        this.descriptions = resources.getStringArray(descriptionsId);
        this.types = resources.getStringArray(typesId);
        this.expandFeeds = false;
        return this;
    }

    /**
     * Builds the playlist. A feed that cannot be fetched or parsed is skipped, as is a row of an
     * unknown type. Returns null if cancelled.
     */
    public Playlist build() {
        synchronized (this) {
            if (this.state == PlaylistStoreState.CANCELLED) {
                return null;
            }
            this.state = PlaylistStoreState.LOADING;
        }
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < this.files.length && !isCancelled(); i++) {
            TrackType type = parseType(at(this.types, i));
            if (type == TrackType.FEED) {
                if (this.expandFeeds) {
                    items.addAll(fetchFeed(this.files[i]));
                }
            }
            else if (type != null) {
                items.add(new AudioItem(this.files[i], this.files[i], at(this.titles, i),
                        at(this.descriptions, i), null, null, null, type));
            }
        }

        Playlist playlist = new Playlist(this.id, this.title, items);
        playlist.baseUrl = this.baseUrl;
        playlist.language = this.language;
        playlist.format = this.format;
        playlist.category = this.category;
        playlist.owner = this.owner;
        playlist.loadMode = this.loadMode;
        playlist.setPlaylistMode(this.playlistMode);
        playlist.setRepeatMode(this.repeatMode);
        synchronized (this) {
            if (this.state == PlaylistStoreState.CANCELLED) {
                return null;
            }
            this.state = PlaylistStoreState.FINISHED;
        }
        return playlist;
    }

    /**
     * Stops a build. It returns at once: a feed being read is dropped as soon as its next chunk
     * arrives, and no further feed is fetched.
     */
    public synchronized void cancel() {
        this.state = PlaylistStoreState.CANCELLED;
    }

    public boolean isRunning() {
        return this.state == PlaylistStoreState.LOADING;
    }

    public boolean isFinished() {
        return this.state == PlaylistStoreState.FINISHED;
    }

    public boolean isCancelled() {
        return this.state == PlaylistStoreState.CANCELLED;
    }

    /**
     * The feed's RSS items that have an enclosure, as remote files; none if the feed fails. Each
     * item's title and description are its text, with HTML entities decoded.
     */
    private List<AudioItem> fetchFeed(String address) {
        List<AudioItem> feedItems = new ArrayList<AudioItem>();
        URLConnection connection = null;
        Reader reader = null;
        try {
            URL feedUrl = new URL(address);
            connection = feedUrl.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MILLISECS);
            connection.setReadTimeout(READ_TIMEOUT_MILLISECS);
            InputStream input = connection.getInputStream();
            reader = new EntityDecodingReader(new BufferedReader(
                    new InputStreamReader(input, charsetOf(connection.getContentType()))));

            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);
            String itemTitle = null;
            String itemDescription = null;
            String enclosure = null;
            boolean inItem = false;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT && !isCancelled()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("item".equalsIgnoreCase(name)) {
                        inItem = true;
                        itemTitle = null;
                        itemDescription = null;
                        enclosure = null;
                    }
                    else if (inItem && "title".equalsIgnoreCase(name)) {
                        itemTitle = XmlUtils.readText(parser).trim();
                    }
                    else if (inItem && "description".equalsIgnoreCase(name)) {
                        itemDescription = XmlUtils.readText(parser).trim();
                    }
                    else if (inItem && "enclosure".equalsIgnoreCase(name)) {
                        enclosure = XmlUtils.readAttribute(parser, "url").trim();
                    }
                }
                else if (event == XmlPullParser.END_TAG && "item".equalsIgnoreCase(parser.getName())) {
                    if (enclosure != null && enclosure.length() > 0) {
                        String uri = new URL(feedUrl, enclosure).toString();
                        feedItems.add(new AudioItem(uri, uri, itemTitle, itemDescription,
                                null, null, null, TrackType.FILE));
                    }
                    inItem = false;
                }
                event = parser.next();
            }
        }
        catch (IOException e) {
            feedItems.clear();
        }
        catch (XmlPullParserException e) {
            feedItems.clear();
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException e) {
                    // nothing more to read
                }
            }
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
        return feedItems;
    }

    /** The charset named in a Content-Type header, else UTF-8. */
    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String parameter = part.trim();
                if (parameter.toLowerCase(Locale.US).startsWith("charset=")) {
                    return parameter.substring(8).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }

    private static TrackType parseType(String name) {
        for (TrackType type : TrackType.values()) {
            if (name != null && type.name().equalsIgnoreCase(name.trim())) {
                return type;
            }
        }
        return null;
    }

    private static String at(String[] values, int index) {
        return values != null && index < values.length ? values[index] : null;
    }
}
