package com.miui.gallery.provider.cloudmanager;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.TimeUnit;

/**
 * The device's media store for the tests (Robolectric has none): its files table with the columns that the gallery
 * reads, and its trash: a row marked trashed is hidden from queries unless they ask for trashed rows, and its file
 * is renamed to the hidden .trashed-<expiry>- name with an expiry 30 days on, as the platform does (and back to
 * its own name when it leaves the trash); a deleted row's file is deleted. An item inserted by name goes under its
 * relative path, and its file opens for reading or writing; a row without a type or name takes its file's. The images and video
 * tables are the rows of their types. Each row keeps the time it was added (date_added, in
 * seconds) and the store's generation of its last insert or change (generation_modified), which grows with each.
 */
public class MediaStoreTestProvider extends ContentProvider {
    private SQLiteDatabase mDb;
    private final String mVersion = java.util.UUID.randomUUID().toString();
    /** The store's generation: one more with each insert or change. */
    private long mGeneration;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, is_trashed INTEGER DEFAULT 0,"
                + " date_expires INTEGER, is_favorite INTEGER DEFAULT 0, _display_name TEXT, mime_type TEXT, relative_path TEXT,"
                + " date_added INTEGER, generation_modified INTEGER)");
        return true;
    }

    /** MediaStore.getVersion's call: the store's version (Intent.EXTRA_TEXT), new each time the store is made. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"get_version".equals(method)) {
            return super.call(method, arg, extras);
        }
        Bundle out = new Bundle();
        out.putString(android.content.Intent.EXTRA_TEXT, mVersion);
        return out;
    }

    /** Adds the file as the platform's scanner would; answers its row. */
    public static Uri addFile(ContentResolver resolver, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        return resolver.insert(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values = new ContentValues(values);
        if (!values.containsKey(MediaStore.MediaColumns.DATA) && values.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) {
            // A new item by name: the platform places it under its relative path on the primary storage.
            String relative = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            File dir = new File(Environment.getExternalStorageDirectory(), relative == null ? "" : relative);
            values.put(MediaStore.MediaColumns.DATA,
                    new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getAbsolutePath());
        }
        if (!values.containsKey(MediaStore.MediaColumns.MIME_TYPE)) {
            // As the platform's scanner: the type of the file's extension.
            values.put(MediaStore.MediaColumns.MIME_TYPE, android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    android.webkit.MimeTypeMap.getFileExtensionFromUrl(values.getAsString(MediaStore.MediaColumns.DATA))));
        }
        if (values.containsKey(MediaStore.MediaColumns.DATA) && !values.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) {
            // As the platform's scanner: the name of the item's file.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(values.getAsString(MediaStore.MediaColumns.DATA)).getName());
        }
        values.put(MediaStore.MediaColumns.DATE_ADDED, TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
        values.put(MediaStore.MediaColumns.GENERATION_MODIFIED, nextGeneration());
        return ContentUris.withAppendedId(uri, mDb.insert("files", null, values));
    }

    private synchronized long nextGeneration() {
        return ++mGeneration;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
        Bundle args = queryArgs == null ? new Bundle() : queryArgs;
        String selection = where(uri, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION));
        String[] selectionArgs = whereArgs(uri, args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS));
        int matchTrashed = args.getInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_EXCLUDE);
        if (matchTrashed == MediaStore.MATCH_EXCLUDE) {
            selection = and(selection, "is_trashed = 0");
        } else if (matchTrashed == MediaStore.MATCH_ONLY) {
            selection = and(selection, "is_trashed = 1");
        }
        String kind = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
        if (kind.equals("images")) {
            selection = and(selection, "mime_type LIKE 'image/%'");
        } else if (kind.equals("video")) {
            selection = and(selection, "mime_type LIKE 'video/%'");
        }
        return mDb.query("files", projection, selection, selectionArgs, null, null,
                args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Bundle args = new Bundle();
        args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
        args.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
        return query(uri, projection, args, null);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Integer trashed = values.getAsInteger(MediaStore.MediaColumns.IS_TRASHED);
        long id = idOf(uri);
        if (trashed == null || id < 0) {
            values = new ContentValues(values);
            values.put(MediaStore.MediaColumns.GENERATION_MODIFIED, nextGeneration());
            return mDb.update("files", values, where(uri, selection), whereArgs(uri, selectionArgs));
        }
        String path;
        try (Cursor cursor = mDb.query("files", new String[]{"_data"}, "_id = ?", new String[]{String.valueOf(id)},
                null, null, null)) {
            if (!cursor.moveToFirst()) {
                return 0;
            }
            path = cursor.getString(0);
        }
        File file = new File(path);
        ContentValues row = new ContentValues();
        row.put("is_trashed", trashed);
        row.put(MediaStore.MediaColumns.GENERATION_MODIFIED, nextGeneration());
        if (trashed == 1) {
            long expires = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + TimeUnit.DAYS.toSeconds(30);
            File moved = new File(file.getParentFile(), ".trashed-" + expires + "-" + file.getName());
            if (file.renameTo(moved)) {
                row.put("_data", moved.getAbsolutePath());
            }
            row.put("date_expires", expires);
        } else if (file.getName().startsWith(".trashed-")) {
            // Taken out of the trash: the file gets its own name back.
            String name = file.getName().substring(file.getName().indexOf('-', ".trashed-".length()) + 1);
            File restored = new File(file.getParentFile(), name);
            if (file.renameTo(restored)) {
                row.put("_data", restored.getAbsolutePath());
            }
            row.putNull("date_expires");
        }
        return mDb.update("files", row, "_id = ?", new String[]{String.valueOf(id)});
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // As the platform's: the rows' files go with them.
        try (Cursor cursor = mDb.query("files", new String[]{"_data"}, where(uri, selection), whereArgs(uri, selectionArgs),
                null, null, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        return mDb.delete("files", where(uri, selection), whereArgs(uri, selectionArgs));
    }

    /** An item's file, to read or write as the mode says (its folder made first, as the platform does). */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = mDb.query("files", new String[]{"_data"}, "_id = ?", new String[]{String.valueOf(idOf(uri))},
                null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException("no media item " + uri);
            }
            File file = new File(cursor.getString(0));
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static long idOf(Uri uri) {
        try {
            return ContentUris.parseId(uri);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A row's uri narrows the selection to that row; its id goes in as the last argument. */
    private static String where(Uri uri, String selection) {
        return idOf(uri) < 0 ? selection : and(selection, "_id = ?");
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        long id = idOf(uri);
        if (id < 0) {
            return selectionArgs;
        }
        String[] args = new String[(selectionArgs == null ? 0 : selectionArgs.length) + 1];
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 0, selectionArgs.length);
        }
        args[args.length - 1] = String.valueOf(id);
        return args;
    }

    private static String and(String a, String b) {
        return TextUtils.isEmpty(a) ? b : "(" + a + ") AND " + b;
    }
}
