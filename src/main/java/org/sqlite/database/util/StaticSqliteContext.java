package org.sqlite.database.util;

import android.content.Context;

/**
 * The process's context for the bundled SQLite library, handed over at start
 * (com.miui.gallery.util.StaticContext.init).
 */
public class StaticSqliteContext {
    public static volatile Context sContext;

    public static void init(Context context) {
        sContext = context;
    }
}
