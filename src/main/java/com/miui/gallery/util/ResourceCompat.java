package com.miui.gallery.util;

import android.content.Context;

public class ResourceCompat {
    /**
     * Resolves the string resource named str. If none exists the name itself is returned, so "ok"
     * gives "ok".
     */
    public static String getAppString(Context context, String str) {
        int id = context.getResources().getIdentifier(str, "string", context.getPackageName());
        return (id == 0) ? str : context.getString(id);
    }

    public static String getCancelString(Context context) {
        return getAppString(context, "cancel");
    }

    public static String getOkString(Context context) {
        return getAppString(context, "ok");
    }
}
