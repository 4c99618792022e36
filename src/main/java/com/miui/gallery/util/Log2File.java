package com.miui.gallery.util;


/**
 * The sync's detailed log (whole server answers and the like): written only while the gallery's debug log is on
 * (the system property log.tag.Log2File at DEBUG or lower), through the sync log's file marker.
 */
public class Log2File {
    private static final String TAG = "Log2File";
    private static final Log2File INSTANCE = new Log2File();

    private Log2File() {
    }

    public static Log2File getInstance() {
        return INSTANCE;
    }

    public boolean canLog() {
        return android.util.Log.isLoggable(TAG, android.util.Log.DEBUG);
    }

    public void flushLog(String tag, String message, Throwable throwable) {
        if (!canLog()) {
            return;
        }
        if (throwable == null) {
            SyncLogger.fd(tag, message);
        } else {
            SyncLogger.fd(tag, message + ": " + android.util.Log.getStackTraceString(throwable));
        }
    }
}
