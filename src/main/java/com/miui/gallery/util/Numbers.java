package com.miui.gallery.util;

/**
 * Null-safe equality of boxed numbers: two nulls are equal, one null is not; floating values
 * compare as doubles, whole numbers by their long value.
 */
public class Numbers {

    public static boolean equals(Number a, Number b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Float || a instanceof Double || b instanceof Float || b instanceof Double) {
            return Double.compare(a.doubleValue(), b.doubleValue()) == 0;
        }
        return a.longValue() == b.longValue();
    }

    /**
     * The long in {@code value}, or {@code defaultValue} when it holds none.
     */
    public static long parse(String value, long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
