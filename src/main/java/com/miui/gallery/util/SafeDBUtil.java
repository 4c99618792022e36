/*
 * Each query overload obtains a cursor, or null on failure, and passes it to handle(), which runs
 * the caller's handler and then closes the cursor. A handler must therefore copy out what it needs
 * and never keep or return the cursor. queryToCursor is the one query that returns an open cursor.
 * Writes return the platform's result, or 0, null or -1 after logging.
 */
package com.miui.gallery.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.miui.gallery.util.logger.DefaultLogger;

/**
 * Queries and writes through a content resolver or a database that never throw to the caller: a failure
 * is logged and gives the handler a null cursor (queries), 0 (update/delete) or null (insert). The
 * cursor handed to a {@link QueryHandler} is closed afterwards.
 */
public class SafeDBUtil {
    private static final String TAG = "SafeDBUtil";

    public interface QueryHandler<T> {
        /**
         * The cursor is null when the query failed or the provider returned none, so an
         * implementation must check for null. Its return value becomes the safeQuery result.
         */
        T handle(Cursor cursor);
    }

    public static <T> T safeQuery(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, QueryHandler<T> handler) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            DefaultLogger.e(TAG, "query %s fail: %s", uri, e);
        }
        return handle(cursor, handler);
    }

    public static <T> T safeQuery(SQLiteDatabase db, String table, String[] columns, String selection,
            String[] selectionArgs, String orderBy, QueryHandler<T> handler) {
        // A null limit adds no LIMIT clause.
        return safeQueryLimit(db, table, columns, selection, selectionArgs, orderBy, null, handler);
    }

    public static <T> T safeQueryLimit(SQLiteDatabase db, String table, String[] columns, String selection,
            String[] selectionArgs, String orderBy, String limit, QueryHandler<T> handler) {
        Cursor cursor = null;
        try {
            // groupBy and having are passed as null, so this form cannot group rows.
            cursor = db.query(table, columns, selection, selectionArgs, null, null, orderBy, limit);
        } catch (Exception e) {
            DefaultLogger.e(TAG, "query %s fail: %s", table, e);
        }
        return handle(cursor, handler);
    }

    public static <T> T safeQueryLimit(SupportSQLiteDatabase db, String table, String[] columns, String selection,
            String[] selectionArgs, String orderBy, String limit, QueryHandler<T> handler) {
        return safeQuery(db, table, columns, selection, selectionArgs, orderBy, limit, handler);
    }

    public static <T> T safeQuery(SupportSQLiteDatabase db, String table, String[] columns, String selection,
            String[] selectionArgs, String orderBy, QueryHandler<T> handler) {
        Cursor cursor = null;
        try {
            // This overload never sets a limit; the overload that takes a limit string does.
            cursor = db.query(SupportSQLiteQueryBuilder.builder(table).columns(columns)
                    .selection(selection, selectionArgs).orderBy(orderBy).create());
        } catch (Exception e) {
            DefaultLogger.e(TAG, "query %s fail: %s", table, e);
        }
        return handle(cursor, handler);
    }

    public static <T> T safeQuery(SupportSQLiteDatabase db, String table, String[] columns, String selection,
            String[] selectionArgs, String orderBy, String limit, QueryHandler<T> handler) {
        Cursor cursor = null;
        try {
            SupportSQLiteQueryBuilder builder = SupportSQLiteQueryBuilder.builder(table).columns(columns)
                    .selection(selection, selectionArgs).orderBy(orderBy);
            // A limit is set only when one is given; for example, "1" reads a single row.
            if (limit != null) {
                builder.limit(limit);
            }
            cursor = db.query(builder.create());
        } catch (Exception e) {
            DefaultLogger.e(TAG, "query %s fail: %s", table, e);
        }
        return handle(cursor, handler);
    }

    private static <T> T handle(Cursor cursor, QueryHandler<T> handler) {
        try {
            // With a null handler the cursor is still closed and null is returned. If the handler
            // throws, the finally block still closes the cursor, but the exception reaches the
            // caller because handle() catches nothing.
            return handler == null ? null : handler.handle(cursor);
        } finally {
            // Checking isClosed skips a cursor that the handler already closed itself.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /** The raw cursor of the query, or null when it fails; the caller closes it. */
    public static Cursor queryToCursor(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        try {
            // The result is also null when the provider returns no cursor; the caller must close
            // any non-null result.
            return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            DefaultLogger.e(TAG, "query %s fail: %s", uri, e);
            return null;
        }
    }

    public static int safeUpdate(Context context, Uri uri, ContentValues values, String where, String[] whereArgs) {
        try {
            // The count is the number of rows the provider reports as changed. Because 0 also
            // stands for failure, a failed update looks the same as one that matched no rows.
            return context.getContentResolver().update(uri, values, where, whereArgs);
        } catch (Exception e) {
            DefaultLogger.e(TAG, "update %s fail: %s", uri, e);
            return 0;
        }
    }

    public static int safeUpdate(SQLiteDatabase db, String table, ContentValues values, String where, String[] whereArgs) {
        try {
            return db.update(table, values, where, whereArgs);
        } catch (Exception e) {
            DefaultLogger.e(TAG, "update %s fail: %s", table, e);
            return 0;
        }
    }

    public static int safeDelete(Context context, Uri uri, String where, String[] whereArgs) {
        try {
            return context.getContentResolver().delete(uri, where, whereArgs);
        } catch (Exception e) {
            DefaultLogger.e(TAG, "delete %s fail: %s", uri, e);
            return 0;
        }
    }

    public static int safeDelete(SQLiteDatabase db, String table, String where, String[] whereArgs) {
        try {
            // A null where deletes every row of the table.
            return db.delete(table, where, whereArgs);
        } catch (Exception e) {
            DefaultLogger.e(TAG, "delete %s fail: %s", table, e);
            return 0;
        }
    }

    public static Uri safeInsert(Context context, Uri uri, ContentValues values) {
        try {
            // null means either a failure or a provider that returned no uri.
            return context.getContentResolver().insert(uri, values);
        } catch (Exception e) {
            DefaultLogger.e(TAG, "insert %s fail: %s", uri, e);
            return null;
        }
    }

    public static long safeInsert(SQLiteDatabase db, String table, ContentValues values) {
        try {
            // SQLiteDatabase.insert already returns -1 on a SQLite error without throwing, so -1
            // covers both that and a caught exception; any other value is the new row id.
            return db.insert(table, null, values);
        } catch (Exception e) {
            DefaultLogger.e(TAG, "insert %s fail: %s", table, e);
            return -1;
        }
    }
}
