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
}
