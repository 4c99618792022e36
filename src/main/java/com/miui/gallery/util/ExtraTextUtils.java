/*
 * String helpers that treat null inputs as not matching, and a joiner that shortens long
 * collections for log output.
 */
package com.miui.gallery.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

public class ExtraTextUtils {
    /**
     * Both strings are lower-cased with the default locale before comparing, so the result can
     * depend on the device locale.
     */
    public static boolean startsWithIgnoreCase(String text, String prefix) {
        if (text == null || prefix == null) {
            return false;
        }
        return text.toLowerCase().startsWith(prefix.toLowerCase());
    }

    public static boolean equalsIgnoreCase(String first, String second) {
        // The same reference, including both null, counts as equal; a length difference returns
        // false before the case-insensitive compare.
        if (first == second) {
            return true;
        }
        if (first == null || second == null || first.length() != second.length()) {
            return false;
        }
        return first.equalsIgnoreCase(second);
    }

    /**
     * Writes at most five items. Before each further item, once five are written or the text
     * passes 3072 characters, it appends the separator and a total count and stops. Example: seven
     * items a to g with ", " give "a, b, c, d, e, etc. [7 items in total]", while exactly five
     * items give no count. An empty collection gives an empty string.
     */
    public static String joinForLogPrint(CharSequence separator, Collection collection) {
        Iterator it = collection.iterator();
        if (!it.hasNext()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(it.next());
        int i = 1;
        while (it.hasNext()) {
            int nextCount = i + 1;
            // The length is checked before each item is appended, so the last appended item can
            // carry the text past 3072 characters.
            if (i >= 5 || ((long) sb.length()) > 3072) {
                sb.append(separator);
                sb.append(String.format(Locale.US, "etc. [%d items in total]", new Object[]{Integer.valueOf(collection.size())}));
                break;
            } else {
                sb.append(separator);
                sb.append(it.next());
            }
            i = nextCount;
        }
        return sb.toString();
    }
}
