package com.mivorio.dev236164.app241598;

import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * Tells whether an opened stream connection matches a blocklist entry (HostBlocklist,
 * PathBlocklist, HeaderBlocklist, AgentBlocklist), so that IcyMetadataTask leaves it alone.
 */
final class IcyStreamChecker {
    private IcyStreamChecker() {
    }

    /**
     * An entry matches the host (case ignored), the start of the path, a response header line
     * "name: value" (case ignored) or a part of the Server header.
     */
    static boolean isBlocked(URLConnection conn, List entries) {
        URL url = conn.getURL();
        String server = conn.getHeaderField("Server");
        Map<String, List<String>> headers = conn.getHeaderFields();
        for (Object o : entries) {
            String entry = String.valueOf(o);
            if (entry.length() == 0) {
                continue;
            }
            if (entry.equalsIgnoreCase(url.getHost()) || url.getPath().startsWith(entry)
                    || (server != null && server.contains(entry))) {
                return true;
            }
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                for (int i = 0; header.getKey() != null && i < header.getValue().size(); i++) {
                    if ((header.getKey() + ": " + header.getValue().get(i)).equalsIgnoreCase(entry)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
