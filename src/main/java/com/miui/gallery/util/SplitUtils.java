package com.miui.gallery.util;

import android.content.Intent;

/**
 * The split-screen flags of an intent. The vendor framework keeps them on the intent beside its flags
 * ({@code Intent.getMiuiFlags}/{@code addMiuiFlags}); a framework without them has no such flags (0).
 */
public class SplitUtils {
    private SplitUtils() {
    }

    public static int getMiuiFlags(Intent intent) {
        Object flags = ReflectUtils.invoke(Intent.class.getName(), intent, "getMiuiFlags", new Class<?>[0]);
        return flags instanceof Integer ? (Integer) flags : 0;
    }

    public static void addMiuiFlags(Intent intent, int flags) {
        ReflectUtils.invoke(Intent.class.getName(), intent, "addMiuiFlags", new Class<?>[]{int.class}, flags);
    }
}
