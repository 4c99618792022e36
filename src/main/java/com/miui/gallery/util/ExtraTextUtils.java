package com.miui.gallery.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

public class ExtraTextUtils {
    public static boolean startsWithIgnoreCase(String str, String str2) {
        if (str == null || str2 == null) {
            return false;
        }
        // Lowercasing uses the default locale, so the result can differ between locales.
        return str.toLowerCase().startsWith(str2.toLowerCase());
    }

    public static boolean equalsIgnoreCase(String str, String str2) {
        if (str == str2) {
            return true;
        }
        // Different lengths return false before the case-insensitive comparison runs.
        if (str == null || str2 == null || str.length() != str2.length()) {
            return false;
        }
        return str.equalsIgnoreCase(str2);
    }

    /**
     * Prints at most five items, and stops adding items once the text passes 3072 characters. It
     * then appends the separator and "etc. [N items in total]". An empty collection gives an empty
     * string.
     */
    public static String joinForLogPrint(CharSequence charSequence, Collection collection) {
        Iterator it = collection.iterator();
        String str = "";
        if (!it.hasNext()) {
            return str;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(it.next());
        int i = 1;
        while (it.hasNext()) {
            int i2 = i + 1;
            if (i >= 5 || ((long) sb.length()) > 3072) {
                sb.append(charSequence);
                sb.append(String.format(Locale.US, "etc. [%d items in total]", new Object[]{Integer.valueOf(collection.size())}));
                break;
            } else {
                sb.append(charSequence);
                sb.append(it.next());
            }
            i = i2;
        }
        return sb.toString();
    }
}
