package com.miui.gallery.provider.cloudmanager;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.MediaStore;

import java.io.File;

/**
 * The device's MediaStore as the tests need it (authority "media"): one files table of _id, _data, is_trashed,
 * is_favorite, date_expires, media_type (the images and video URIs see their type); trashed rows stay hidden unless a query asks to match them.
 */
public class TestMediaStore extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, is_trashed INTEGER DEFAULT 0, "
                + "is_favorite INTEGER DEFAULT 0, date_expires INTEGER, media_type INTEGER)");
        return true;
    }

    /** Puts a file in, as the system's scanner does. */
    public long add(File file) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("media_type", file.getName().endsWith(".mp4") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        return mDb.insert("files", null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal cancellationSignal) {
        String selection = queryArgs == null ? null : queryArgs.getString(android.content.ContentResolver.QUERY_ARG_SQL_SELECTION);
        boolean matchTrashed = queryArgs != null && queryArgs.getInt(MediaStore.QUERY_ARG_MATCH_TRASHED) == 1;
        return query(uri, projection, selection, null, null, matchTrashed);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return query(uri, projection, selection, selectionArgs, sortOrder, false);
    }

    private Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder, boolean matchTrashed) {
        String where = matchTrashed ? null : "is_trashed=0";
        // The images and video tables are views of files.
        if (uri.getPathSegments().contains("images")) {
            where = (where == null ? "" : where + " AND ") + "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        } else if (uri.getPathSegments().contains("video")) {
            where = (where == null ? "" : where + " AND ") + "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        }
        if (selection != null) {
            where = where == null ? selection : where + " AND (" + selection + ")";
        }
        return mDb.query("files", projection, where, args, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update("files", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete("files", selection, selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDb.insert("files", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
