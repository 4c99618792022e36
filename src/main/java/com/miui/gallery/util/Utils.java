package com.miui.gallery.util;

/** Small value helpers. */
public class Utils {

    /** The string, or "" for null. */
    public static String ensureNotNull(String value) {
        return value == null ? "" : value;
    }

    /** The MD5 of the text's UTF-8 bytes in lower-case hex (as common.Utils computes it); null for null. */
    public static String getMd5Hash(String text) {
        return com.miui.gallery.common.Utils.getMd5Hash(text);
    }
}
