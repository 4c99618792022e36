package com.miui.gallery.util;

/** Small value helpers. */
public class Utils {

    /** The string, or "" for null. */
    public static String ensureNotNull(String value) {
        return value == null ? "" : value;
    }
}
