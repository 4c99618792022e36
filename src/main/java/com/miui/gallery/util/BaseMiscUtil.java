package com.miui.gallery.util;

import java.io.Closeable;
import java.util.Collection;
import java.util.Map;

/**
 * Small helpers (smallest version for the data layer; the core's fuller copy replaces it).
 */
public class BaseMiscUtil {
    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
                // closing is best effort
            }
        }
    }

    public static boolean isValid(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean isValid(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    public static boolean isValid(Object[] array) {
        return array != null && array.length > 0;
    }
}
