package com.mivorio.dev236164.app241598;

import java.util.ArrayList;
import java.util.List;

/**
 * Server agents (the Server header) of streams that IcyMetadataTask does not read a stream title
 * from (see IcyStreamChecker). No entries ship with the app.
 */
final class AgentBlocklist {
    static final List entries = new ArrayList();

    private AgentBlocklist() {
    }
}
