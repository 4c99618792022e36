/*
 * Holds a hook that does nothing: enableIfNeed returns immediately.
 */
package com.miui.gallery.util;

public class StrictModeUtil {
    public static void enableIfNeed() {
    }
}
