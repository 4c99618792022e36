/*
 * Stores the Context given to init in a volatile static and also passes it to StaticSqliteContext;
 * the getter returns null before init.
 */
package com.miui.gallery.util;

import android.content.Context;

import org.sqlite.database.util.StaticSqliteContext;

public class StaticContext {
    public static volatile Context sContext;

    public static void init(Context context) {
        sContext = context;
        StaticSqliteContext.init(context);
    }

    public static Context sGetAndroidContext() {
        return sContext;
    }
}
