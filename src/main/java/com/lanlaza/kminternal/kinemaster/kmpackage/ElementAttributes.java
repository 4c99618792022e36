/*
 * Copies an element's attributes into a map when constructed, so they stay readable after the
 * parser moves on; lookups return null, or the given default, for an absent name.
 */
package com.lanlaza.kminternal.kinemaster.kmpackage;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/** The attributes of one element of a package's XML, read when the parser stands on its start tag. */
public class ElementAttributes {
    private final Map<String, String> values = new HashMap<>();

    public ElementAttributes(XmlPullParser parser) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            values.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
    }

    public String get(String name) {
        return values.get(name);
    }

    public String getOrDefault(String name, String defaultValue) {
        String value = values.get(name);
        return value != null ? value : defaultValue;
    }

    /**
     * Trims before parsing: " 12 " gives 12, while "1.5", "" or a value beyond int range gives
     * defaultValue.
     */
    public int getInt(String name, int defaultValue) {
        String value = values.get(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
