package com.mivorio.dev236164.app241598;

import java.util.HashMap;
import java.util.Map;

/**
 * States of EntityDecodingReader. HTML named entities that XML does not define (&nbsp;,
 * &rsquo;, ...) are decoded, so a feed that uses them still parses. XML's own five and
 * numeric references pass through unchanged for the XML parser, as do unknown or broken ones.
 * While an entity is read its raw text is echoed into the output buffer, and its name collects
 * in the input buffer.
 */
public enum ReaderState {
    /** Plain text: each char passes through. */
    NORMAL,
    /** Just after an '&'. */
    IN_AMP,
    /** Inside an entity name. */
    IN_ENTITY,
    /** The output buffer is drained before more input is read. */
    FLUSHING,
    /** As FLUSHING, but a final '&' stays buffered to begin the next entity. */
    FLUSHING_WITHIN_AMP;

    /** Longer names are not entities. */
    private static final int MAX_NAME_LENGTH = 10;

    private static final Map<String, Character> ENTITIES = new HashMap<String, Character>();

    static {
        String[] names = {
            "nbsp", "iexcl", "cent", "pound", "yen", "sect", "copy", "laquo", "reg", "deg",
            "plusmn", "micro", "para", "middot", "raquo", "iquest", "times", "divide",
            "Agrave", "Aacute", "Auml", "Ccedil", "Eacute", "Ntilde", "Ouml", "Uuml", "szlig",
            "agrave", "aacute", "acirc", "auml", "ccedil", "egrave", "eacute", "ecirc", "iacute",
            "ntilde", "oacute", "ouml", "uacute", "uuml",
            "ndash", "mdash", "lsquo", "rsquo", "sbquo", "ldquo", "rdquo", "bdquo", "bull",
            "hellip", "euro", "trade"
        };
        String chars = "\u00A0\u00A1\u00A2\u00A3\u00A5\u00A7\u00A9\u00AB\u00AE\u00B0"
            + "\u00B1\u00B5\u00B6\u00B7\u00BB\u00BF\u00D7\u00F7"
            + "\u00C0\u00C1\u00C4\u00C7\u00C9\u00D1\u00D6\u00DC\u00DF"
            + "\u00E0\u00E1\u00E2\u00E4\u00E7\u00E8\u00E9\u00EA\u00ED"
            + "\u00F1\u00F3\u00F6\u00FA\u00FC"
            + "\u2013\u2014\u2018\u2019\u201A\u201C\u201D\u201E\u2022"
            + "\u2026\u20AC\u2122";
        for (int i = 0; i < names.length; i++) {
            ENTITIES.put(names[i], Character.valueOf(chars.charAt(i)));
        }
    }

    /**
     * Takes one input char. A state that neither buffers nor flushes lets the char pass; a
     * flushing state has put what must be emitted, the char included, into out.
     */
    public ReaderState next(char c, TextBuffer in, TextBuffer out) {
        if (this != IN_AMP && this != IN_ENTITY) {
            if (c == '&') {
                out.append(c);
                return IN_AMP;
            }
            return NORMAL;
        }
        if ((Character.isLetterOrDigit(c) || (c == '#' && in.length == 0))
                && in.length < MAX_NAME_LENGTH) {
            in.append(c);
            out.append(c);
            return IN_ENTITY;
        }
        String name = drain(in);
        if (c == ';') {
            Character decoded = ENTITIES.get(name);
            if (decoded != null) {
                drain(out);
                out.append(decoded.charValue());
                return FLUSHING;
            }
        }
        out.append(c);
        return c == '&' ? FLUSHING_WITHIN_AMP : FLUSHING;
    }

    /** An entity has begun but not ended. */
    public boolean isPending() {
        return this == IN_AMP || this == IN_ENTITY;
    }

    /** The char just read was held back, so the reader must read on. */
    public boolean isBuffering() {
        return this == IN_AMP || this == IN_ENTITY;
    }

    /**
     * At end of input, emits an unfinished entity as it stands. Its raw text is already echoed
     * into out, so nothing is added.
     */
    public static void flushPending(TextBuffer out) {
    }

    private static String drain(TextBuffer buffer) {
        StringBuilder text = new StringBuilder(buffer.length);
        while (buffer.length > 0) {
            text.append(buffer.removeFirst());
        }
        return text.toString();
    }
}
