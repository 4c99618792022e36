package com.miui.gallery.util;

import android.content.Context;

public class ResourceCompat {
    /**
     * Resolves the string resource named resName. If none exists the name itself is returned, so "ok"
     * gives "ok".
     */
    public static String getAppString(Context context, String resName) {
        int id = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        return (id == 0) ? resName : context.getString(id);
    }

    public static String getCancelString(Context context) {
        return getAppString(context, "cancel");
    }

    public static String getOkString(Context context) {
        return getAppString(context, "ok");
    }
}
