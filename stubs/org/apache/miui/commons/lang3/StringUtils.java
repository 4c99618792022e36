package org.apache.miui.commons.lang3;

/**
 * Stand-in for the vendor framework's relocated copy of Apache Commons Lang (its package name is the vendor's, so
 * the served library can't stand in): the member that the callers use.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }
}
