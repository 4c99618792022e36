package com.xiaomi.e2ee.utils;

/**
 * Base64 with the library's flag bits (the same values as android.util.Base64, e.g. 11 =
 * NO_PADDING | NO_WRAP | URL_SAFE); the coding itself is the framework's.
 */
public class Base64 {
    public static final int DEFAULT = android.util.Base64.DEFAULT;
    public static final int NO_PADDING = android.util.Base64.NO_PADDING;
    public static final int NO_WRAP = android.util.Base64.NO_WRAP;
    public static final int URL_SAFE = android.util.Base64.URL_SAFE;

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }

    public static byte[] decode(String input, int flags) {
        return android.util.Base64.decode(input, flags);
    }
}
