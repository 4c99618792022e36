package cn.sybedor.android.utils;

import java.util.Map;

/**
 * Reads typed values out of a decoded server answer (a JSON object as a map).
 */
public final class ApiDataHelper {
    private ApiDataHelper() {
    }

    /** The value under key as text, null when it is missing or null. */
    public static String asString(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /** The value as a number (a number, or text holding one), else the default. */
    public static Number asNumber(Object value, Number def) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            try {
                return Double.valueOf((String) value);
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }
}
