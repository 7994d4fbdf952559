/*
 * Flattens a simple XML settings stream into a map from element name to trimmed text, and closes
 * the stream when done.
 */
package com.galratix.doa.util;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a settings file such as assets/setting.xml.
 */
public final class XmlParseUtil {

    private XmlParseUtil() {
    }

    /**
     * The text of each element, by element name: {@code <client_id>abc</client_id>} gives
     * client_id=abc. The stream is closed afterwards.
     */
    public static Map<String, String> getElements(InputStream in) throws XmlPullParserException, IOException {
        Map<String, String> elements = new HashMap<String, String>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // name holds the most recently opened element and is cleared at any end tag, so text
            // after a closing tag is ignored.
            String name = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    name = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    name = null;
                } else if (event == XmlPullParser.TEXT && name != null && !parser.isWhitespace()) {
                    elements.put(name, parser.getText().trim());
                }
            }
        } finally {
            // The stream is closed even when parsing throws.
            in.close();
        }
        return elements;
    }
}
