package com.miui.gallery.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.miui.gallery.util.logger.DefaultLogger;

/**
 * Resolver calls that log a database error instead of throwing it (smallest version for the data layer;
 * the core's fuller copy replaces it).
 */
public class SafeDBUtil {
    private static final String TAG = "SafeDBUtil";

    public interface QueryHandler<T> {
        T handle(Cursor cursor);
    }

    public static <T> T safeQuery(Context context, Uri uri, String[] projection, String selection,
                                  String[] selectionArgs, String sortOrder, QueryHandler<T> handler) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            return handler.handle(cursor);
        } catch (Exception e) {
            DefaultLogger.e(TAG, "query %s failed: %s", uri, e);
            return null;
        } finally {
            BaseMiscUtil.closeSilently(cursor);
        }
    }

    /** The number of rows updated, -1 on a database error. */
    public static int safeUpdate(Context context, Uri uri, ContentValues values, String where, String[] selectionArgs) {
        try {
            return context.getContentResolver().update(uri, values, where, selectionArgs);
        } catch (Exception e) {
            DefaultLogger.e(TAG, "update %s failed: %s", uri, e);
            return -1;
        }
    }

    /** The number of rows deleted, -1 on a database error. */
    public static int safeDelete(Context context, Uri uri, String where, String[] selectionArgs) {
        try {
            return context.getContentResolver().delete(uri, where, selectionArgs);
        } catch (Exception e) {
            DefaultLogger.e(TAG, "delete %s failed: %s", uri, e);
            return -1;
        }
    }

    /** The new row's URI, null on a database error. */
    public static Uri safeInsert(Context context, Uri uri, ContentValues values) {
        try {
            return context.getContentResolver().insert(uri, values);
        } catch (Exception e) {
            DefaultLogger.e(TAG, "insert %s failed: %s", uri, e);
            return null;
        }
    }
}
