package com.miui.gallery.util;

public class StringUtils {
    /**
     * Returns s1 followed by s2, or null when both are null. When one is null, the other array is
     * returned itself, not a copy.
     */
    public static String[] mergeStringArray(String[] s1, String[] s2) {
        if (s1 != null) {
            if (s2 == null) {
                s2 = s1;
            } else {
                String[] merged = new String[s1.length + s2.length];
                System.arraycopy(s1, 0, merged, 0, s1.length);
                System.arraycopy(s2, 0, merged, s1.length, s2.length);
                s2 = merged;
            }
        }
        return s2;
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /** Whether the array holds any string. */
    public static boolean isValid(String[] array) {
        return array != null && array.length > 0;
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** The items joined with the separator, the whole between prefix and suffix: ("'", "'", "','", [a, b]) gives 'a','b'. */
    public static String join(String prefix, String suffix, String separator, Iterable<?> items) {
        return prefix + join(separator, items) + suffix;
    }

    /** The numbers with the separator between them; "" for null or no numbers. */
    public static String join(String separator, long[] items) {
        return items == null ? "" : join(separator, java.util.Arrays.stream(items).boxed().collect(java.util.stream.Collectors.toList()));
    }

    /** The items' strings with the separator between them; "" for null or no items. */
    public static String join(String separator, Iterable<?> items) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            boolean first = true;
            for (Object item : items) {
                if (!first) {
                    sb.append(separator);
                }
                first = false;
                sb.append(item);
            }
        }
        return sb.toString();
    }

    /** The largest count that a count label shows as it is; a larger one shows as this number with a "+". */
    private static final long MAX_NUMBER_IN_RANGE = 999;

    /** A count as its label shows it: "42", or "999+" past {@link #MAX_NUMBER_IN_RANGE}. */
    public static String getNumberStringInRange(long number) {
        if (number > MAX_NUMBER_IN_RANGE) {
            return MAX_NUMBER_IN_RANGE + "+";
        }
        return String.valueOf(number);
    }
}
