package com.mivorio.dev236164.app241598;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Locale;

/**
 * Reads the Shoutcast (v1) status page "/7.html" on the host and port of a live stream. Its body
 * holds "current listeners,status,peak,max,unique,bitrate,song title". The callback gets the
 * parsed StreamInfo2, or onError(url, code) followed by StreamInfo2.empty(), so the waiting
 * dialog always closes. After cancel nothing is delivered.
 */
final class StreamInfoTask extends AsyncTask<String, Void, StreamInfo2> implements PendingTask {
    /** No connection, an HTTP status other than 200, or a read failure. */
    static final int ERROR_CONNECTION = -1;
    /** The server did not answer in time; worth asking again later. */
    static final int ERROR_TIMEOUT = -2;
    /** The reply is not a status page. */
    static final int ERROR_BAD_PAGE = -3;

    private static final int TIMEOUT_MILLIS = 10000;
    /** A status page is a few hundred chars; more than this is not one (e.g. audio). */
    private static final int MAX_PAGE_CHARS = 8192;

    private LoadCallback callback;
    private String url;
    private int errorCode;

    StreamInfoTask(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected StreamInfo2 doInBackground(String... params) {
        this.url = params[0];
        HttpURLConnection conn = null;
        try {
            URL streamUrl = new URL(this.url);
            URL statusUrl = new URL(streamUrl.getProtocol(), streamUrl.getHost(), streamUrl.getPort(),
                    "/7.html");
            conn = (HttpURLConnection) statusUrl.openConnection();
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            // v1 servers hand the page only to browsers; other agents get the stream.
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible)");
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                this.errorCode = ERROR_CONNECTION;
                return null;
            }
            StringBuilder page = new StringBuilder();
            Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
            try {
                char[] buf = new char[1024];
                int n;
                while (page.length() <= MAX_PAGE_CHARS && !isCancelled() && (n = reader.read(buf)) != -1) {
                    page.append(buf, 0, n);
                }
            } finally {
                reader.close();
            }
            StreamInfo2 info = parse(page.toString());
            if (info == null) {
                this.errorCode = ERROR_BAD_PAGE;
            }
            return info;
        } catch (SocketTimeoutException e) {
            this.errorCode = ERROR_TIMEOUT;
        } catch (IOException e) {
            // Also a malformed URL or a scheme other than http.
            this.errorCode = ERROR_CONNECTION;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Parses the text between &lt;body&gt; and &lt;/body&gt; (the whole page if there are no
     * such tags). E.g. "12,1,40,100,10,128,Artist - Song" gives 12 current listeners, status 1,
     * peak 40, max 100, 10 unique, 128 kbps and "Artist - Song"; the title may itself hold commas.
     * @return the status, or null when the page is not a status page
     */
    static StreamInfo2 parse(String page) {
        String lower = page.toLowerCase(Locale.US);
        int start = lower.indexOf("<body>");
        start = start >= 0 ? start + "<body>".length() : 0;
        int end = lower.indexOf("</body>", start);
        if (end < 0) {
            end = page.length();
        }
        String[] fields = page.substring(start, end).split(",", 7);
        if (fields.length < 7) {
            return null;
        }
        StreamInfo2 info = new StreamInfo2();
        try {
            info.currentListeners = Integer.parseInt(fields[0].trim());
            info.status = Integer.parseInt(fields[1].trim());
            info.peakListeners = Integer.parseInt(fields[2].trim());
            info.maxListeners = Integer.parseInt(fields[3].trim());
            info.uniqueListeners = Integer.parseInt(fields[4].trim());
            info.bitrate = Integer.parseInt(fields[5].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        info.songTitle = fields[6].trim();
        return info;
    }

    @Override
    protected void onCancelled() {
        this.callback = null;
    }

    @Override
    protected void onPostExecute(StreamInfo2 info) {
        if (isCancelled() || this.callback == null) {
            return;
        }
        if (info == null) {
            // The URL given is the one reported, so the screen can skip it next time.
            this.callback.onError(this.url, this.errorCode);
            info = StreamInfo2.empty();
        }
        this.callback.onStreamReady(info);
    }
}
