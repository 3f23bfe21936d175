/*
 * Fetches the station name and current song title from an ICY audio stream in the background and
 * hands them to a StreamInfoListener on the UI thread. fetchStreamInfo connects with metadata
 * requested and takes icy-name from the headers. It takes the metadata interval from the headers,
 * or, when absent there, from raw header text read from the body after a blocklist check. It then
 * skips one audio block, reads the length byte and the metadata block, and pulls StreamTitle out
 * with parseMetadata. Failures end early with whatever fields were already filled.
 */
package com.mivorio.dev236164.app241598;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class IcyMetadataTask extends AsyncTask {
    /**
     * Set from the first task parameter when the work starts and cleared on cancellation; getUrl
     * reports it as "" when it is null.
     */
    private String url;
    private StreamInfoListener listener;
    private long metadataStartMillis;
    /**
     * Set when the fetch gives up because of a blocklist match, a timeout or a missing interval.
     */
    private boolean aborted = false;
    private long startTimeMillis;
    private long timeoutMillis;

    public IcyMetadataTask(StreamInfoListener listener, long timeoutMillis) {
        this.listener = listener;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    protected final void onCancelled() {
        // Clears the state so that getUrl returns "" after cancellation.
        this.listener = null;
        this.url = "";
        this.metadataStartMillis = 0;
    }

    /**
     * The fetch keeps running, but its result is then not delivered.
     */
    public final void clearListener() {
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(Object streamInfo) {
        StreamInfo info = (StreamInfo) streamInfo;
        if (!isCancelled() && this.listener != null) {
            // A null result is reported as two empty strings.
            if (info != null) {
                this.listener.onStreamInfo(info.streamTitle, info.streamName);
            } else {
                this.listener.onStreamInfo("", "");
            }
        }
    }

    public final String getUrl() {
        return url != null ? url : "";
    }

    private StreamInfo fetchStreamInfo(String... params) {
        int metadataInterval;
        int contentStart;
        InputStream stream = null;
        StreamInfo result = new StreamInfo();
        try {
            this.url = params[0];
            int tryCount = 0;
            this.startTimeMillis = System.currentTimeMillis();
            URLConnection conn = new URL(this.url).openConnection();
            // Clamps the long timeout into int range, so 5,000,000,000 becomes Integer.MAX_VALUE
            // and a negative value becomes 0, which URLConnection treats as no timeout.
            int timeout = (int) Math.max(0, Math.min(this.timeoutMillis, Integer.MAX_VALUE));
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            // Asks the server to interleave metadata blocks into the audio data.
            conn.setRequestProperty("Icy-MetaData", "1");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Accept", "*/*");
            conn.connect();
            Map<String, List<String>> headers = conn.getHeaderFields();
            stream = new BufferedInputStream(conn.getInputStream());
            if (headers.containsKey("icy-name")) {
                result.streamName = headers.get("icy-name").get(0);
            }
            if (!headers.containsKey("icy-metaint")) {
                // The four blocklists are merged into one list, sized up front, for a single
                // IcyStreamChecker check; a match ends the fetch with only the station name.
                List blocked = new ArrayList(((HostBlocklist.entries.size() + PathBlocklist.entries.size()) + HeaderBlocklist.entries.size()) + AgentBlocklist.entries.size());
                blocked.addAll(HostBlocklist.entries);
                blocked.addAll(PathBlocklist.entries);
                blocked.addAll(HeaderBlocklist.entries);
                blocked.addAll(AgentBlocklist.entries);
                if (IcyStreamChecker.isBlocked(conn, blocked)) {
                    this.aborted = true;
                    try {
                        stream.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                    return result;
                }
                TextBuffer heading = new TextBuffer(4096);
                long timeout_start = System.currentTimeMillis();
                while (true) {
                    int ci = stream.read();
                    if (ci == -1) {
                        break;
                    }
                    heading.append((char) ci);
                    // Reading stops at the blank line that ends the header text, or at end of
                    // stream.
                    if (heading.endsWith("\r\n\r\n")) {
                        break;
                    } else if (isCancelled()) {
                        try {
                            stream.close();
                        } catch (IOException closeException) {
                            closeException.printStackTrace();
                        }
                        return result;
                    } else {
                        // The clock is read only once every 32,770 bytes; a negative elapsed time,
                        // as after a clock change, counts as a timeout.
                        if (tryCount > 32768) {
                            tryCount = 0;
                            long elapsed = System.currentTimeMillis() - timeout_start;
                            if (elapsed < 0 || elapsed >= this.timeoutMillis) {
                                this.aborted = true;
                                try {
                                    stream.close();
                                } catch (IOException closeException) {
                                    closeException.printStackTrace();
                                }
                                return result;
                            }
                        } else {
                            tryCount++;
                        }
                    }
                }
                // A preceding \r\n is required, so the field cannot be on the very first line. A
                // non-numeric value is treated as a missing interval.
                Matcher m = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n").matcher(heading.toString());
                if (m.find()) {
                    metadataInterval = parseInterval(m.group(2));
                } else {
                    metadataInterval = -1;
                }
            } else {
                metadataInterval = parseInterval(headers.get("icy-metaint").get(0));
            }
            // Without a usable interval there is no way to find the metadata, so only the name is
            // returned.
            if (metadataInterval == -1) {
                this.aborted = true;
                try {
                    stream.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
                return result;
            }
            this.metadataStartMillis = System.currentTimeMillis();
            int i = 0;
            // 4080 is 255 times 16, the largest block a length byte can announce; the real length
            // replaces it once the length byte arrives.
            int metadataLength = 4080;
            StringBuilder metaStringBuilder = new StringBuilder(4080);
            while (true) {
                int currByte = stream.read();
                if (currByte != -1) {
                    // i counts bytes from 1, and bytes 1 to metadataInterval are audio and are
                    // skipped.
                    i++;
                    // The byte after the audio block gives the metadata length in 16-byte units.
                    if (i == metadataInterval + 1) {
                        metadataLength = currByte * 16;
                    }
                    if (i > metadataInterval + 1 && i <= metadataInterval + 1 + metadataLength) {
                        contentStart = 1;
                    } else {
                        contentStart = 0;
                    }
                    // Zero bytes, used as padding, are dropped; each other byte becomes the char
                    // with the same code, from 0 to 255.
                    if (!(contentStart == 0 || currByte == 0)) {
                        metaStringBuilder.append((char) currByte);
                    }
                    // The loop ends right after the last metadata byte. With interval 16000 and
                    // length byte 2, bytes 16002 to 16033 are kept and the loop stops at 16033; a
                    // length byte of 0 stops it at once.
                    if (i > metadataInterval + metadataLength || isCancelled()) {
                        break;
                    }
                } else {
                    break;
                }
            }
            Map<String, String> metadata = parseMetadata(metaStringBuilder.toString());
            if (metadata.containsKey("StreamTitle")) {
                result.streamTitle = metadata.get("StreamTitle");
                result.streamTitle = result.streamTitle.trim();
            }
            try {
                stream.close();
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }
        } catch (MalformedURLException e) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
        } catch (IOException e) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
        } catch (Throwable t) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            throw t;
        }
        return result;
    }

    /**
     * Splits on ';' and keeps each part that is wholly key='value' with a letters-only key. For
     * example, "StreamTitle='A - B';StreamUrl='';" gives StreamTitle "A - B" and an empty
     * StreamUrl. A later duplicate key overwrites an earlier one.
     */
    private static Map parseMetadata(String metaString) {
        Map<String, String> metadata = new HashMap();
        String[] metaParts = metaString.split(";");
        Pattern p = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");
        for (int i = 0; i < metaParts.length; i++) {
            Matcher m = p.matcher(metaParts[i]);
            if (m.find()) {
                metadata.put(m.group(1), m.group(2));
            }
        }
        return metadata;
    }

    /**
     * Surrounding whitespace is ignored, and any non-integer value gives -1, which callers treat
     * as no interval.
     */
    private static int parseInterval(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return fetchStreamInfo((String[]) params);
    }
}
