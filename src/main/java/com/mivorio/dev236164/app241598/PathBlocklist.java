package com.mivorio.dev236164.app241598;

import java.util.ArrayList;
import java.util.List;

/**
 * URL path starts of streams that IcyMetadataTask does not read a stream title from (see
 * IcyStreamChecker). No entries ship with the app.
 */
final class PathBlocklist {
    static final List entries = new ArrayList();

    private PathBlocklist() {
    }
}
