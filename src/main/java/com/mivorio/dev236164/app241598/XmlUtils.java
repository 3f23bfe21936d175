/*
 * Helpers for an XmlPullParser: one reads an element's text and moves past it, the other finds an
 * attribute by name.
 */
package com.mivorio.dev236164.app241598;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlUtils {

    public static String readText(XmlPullParser _parser) throws IOException, XmlPullParserException {
        String result = _parser.nextText();
        // If nextText left the parser somewhere else, nextTag moves it on to the next tag.
        if (_parser.getEventType() != XmlPullParser.END_TAG) {
            _parser.nextTag();
        }
        return result;
    }

    public static String readAttribute(XmlPullParser _parser, String _name) {
        String _val = "";
        // Names match ignoring case and the first match wins; a null or empty name, or no match,
        // gives an empty string.
        if (null != _name && !"".equals(_name)) {
            int _len = _parser.getAttributeCount();
            for (int i = 0; i < _len; i++) {
                if (_name.equalsIgnoreCase(_parser.getAttributeName(i))) {
                    _val = _parser.getAttributeValue(i);
                    return _val;
                }
            }
        }
        return _val;
    }
}
