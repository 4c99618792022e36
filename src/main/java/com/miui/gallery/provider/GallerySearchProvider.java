/*
 * Serves three kinds of request through one content provider: a call() bridge that reads or sets
 * the face-analysis flag through AlgoUtils, read-only file descriptors for gallery media files and
 * native libraries, and a search history kept as a JSON array in one file. Every history request
 * first passes isHistory, which admits only the provider's own uid. It then runs readHistory and
 * writeHistory under the static sHistoryLock, so each insert or delete is one whole
 * read-modify-write of the file. The external query path skips that check and returns
 * ExternalQueryHelper's answer as a single cell.
 */
package com.miui.gallery.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.miui.gallery.assistant.utils.AlgoUtils;
import com.miui.gallery.provider.cache.SearchHistoryStorageHelper;
import com.miui.gallery.search.SearchContract;
import com.miui.gallery.search.utils.ExternalQueryHelper;
import com.miui.gallery.util.logger.DefaultLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The search provider (authority com.miui.gallery.search). No file names its class; its callers say what it serves:
 * the face analysis flag across processes ({@link AlgoUtils#getFaceAlgoExecutedFromIPC()} and
 * {@link AlgoUtils#setFaceAlgoExecutedFromIPC(boolean)}) and the app's native libraries
 * ({@code GalleryffmpegManager}: copyNativeLib/lib&lt;name&gt;.so); the search history
 * ({@link SearchContract.History}: rows kept in {@link SearchHistoryStorageHelper}'s JSON file, one a
 * title, the newest first); and the query for other apps ({@link SearchContract.ExternalQuery},
 * answered by {@link ExternalQueryHelper}).
 */
public class GallerySearchProvider extends ContentProvider {
    private static final String TAG = "GallerySearchProvider";

    @Override
    public boolean onCreate() {
        // Nothing is set up here: each request reads its state (the history file, AlgoUtils) when
        // it arrives.
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The face-analysis query answers with AlgoUtils' bundle; arg and extras are not read for
        // it.
        if ("method_query_face_executed".equals(method)) {
            return AlgoUtils.getFaceAlgoExecuted();
        }
        // Setting the flag hands the caller's extras over and then falls through to the null
        // return, as every unknown method name does.
        if ("method_query_set_executed".equals(method)) {
            AlgoUtils.setFaceAlgoExecuted(extras);
        }
        return null;
    }

    /** copyNativeLib/&lt;file&gt;: the app's native library of that name, to read. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Two path shapes are served: one segment that the cloud table knows as a media file, or
        // exactly copyNativeLib followed by one file name.
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 1 && isMediaFile(segments.get(0))) {
            // A file of the external query's results (content://com.miui.gallery.search/<file>).
            return ParcelFileDescriptor.open(new File(segments.get(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        // Anything else, including copyNativeLib with no name or with extra segments, is reported
        // as a missing file rather than as null.
        if (segments.size() != 2 || !"copyNativeLib".equals(segments.get(0))) {
            throw new FileNotFoundException(uri.toString());
        }
        // The name is joined to the app's nativeLibraryDir; if no such file exists,
        // ParcelFileDescriptor.open throws FileNotFoundException.
        File lib = new File(getContext().getApplicationInfo().nativeLibraryDir, segments.get(1));
        DefaultLogger.d(TAG, "openFile " + lib);
        return ParcelFileDescriptor.open(lib, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Both the default projection of history queries and the set of ContentValues keys that insert
     * copies into a row; insert always overwrites timestamp.
     */
    private static final String[] HISTORY_COLUMNS = {"title", "subTitle", "actionUri", "mediaIds", "icon", "timestamp"};
    /**
     * Static, so every instance of the provider in the process serializes its history file access
     * on this one lock.
     */
    private static final Object sHistoryLock = new Object();

    /** The history is the gallery's own: another app that reaches the provider for its query gets none. */
    private static boolean isHistory(Uri uri) {
        if (!SearchContract.History.URI.getPath().equals(uri.getPath())) {
            return false;
        }
        // For in-process calls the binder calling uid equals myUid; any other caller gets a
        // SecurityException instead of an empty answer.
        if (android.os.Binder.getCallingUid() != android.os.Process.myUid()) {
            throw new SecurityException("the search history is the gallery's own");
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (SearchContract.ExternalQuery.URI.getPath().equals(uri.getPath())) {
            String text = uri.getQueryParameter(SearchContract.ExternalQuery.PARAM_QUERY);
            String limit = uri.getQueryParameter(SearchContract.ExternalQuery.PARAM_LIMIT);
            MatrixCursor cursor = new MatrixCursor(new String[]{SearchContract.ExternalQuery.COLUMN_RESULT});
            if (text != null) {
                // With no limit parameter the helper gets Integer.MAX_VALUE; limit=5 passes 5.
                // With no query text the cursor is returned with no rows.
                int max = limit == null ? Integer.MAX_VALUE : Integer.parseInt(limit);
                cursor.addRow(new Object[]{ExternalQueryHelper.Companion.querySuggestion(text, max)});
            }
            return cursor;
        }
        if (!isHistory(uri)) {
            return null;
        }
        // A caller's projection picks which JSON keys become columns, in its order.
        String[] columns = projection != null ? projection : HISTORY_COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        List<JSONObject> rows;
        // Only the file read is locked; the list it returns is built on each call, so sorting and
        // paging run outside the lock.
        synchronized (sHistoryLock) {
            rows = readHistory();
        }
        // Newest first, whatever the order asked for: the history has no other order.
        rows.sort(Comparator.comparingLong((JSONObject row) -> row.optLong("timestamp")).reversed());
        // query_limit caps the rows after sorting: with 8 stored rows, query_limit=3 returns the 3
        // newest, and query_limit=20 returns all 8.
        String limitParam = uri.getQueryParameter("query_limit");
        int limit = limitParam == null ? rows.size() : Math.min(rows.size(), Integer.parseInt(limitParam));
        for (int i = 0; i < limit; i++) {
            JSONObject row = rows.get(i);
            Object[] values = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                // isNull is checked first, so a missing key and a JSON null both become a null
                // cell rather than JSONObject.NULL.
                values[c] = row.isNull(columns[c]) ? null : row.opt(columns[c]);
            }
            cursor.addRow(values);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), SearchContract.History.URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Keeps a search in the history; an earlier search of the same title gives way to it. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Titles are the history's keys, so without one nothing is written and null comes back.
        if (!isHistory(uri) || values == null || values.getAsString("title") == null) {
            return null;
        }
        String title = values.getAsString("title");
        synchronized (sHistoryLock) {
            List<JSONObject> rows = readHistory();
            // Dropping the earlier row of the same title keeps at most one row per title, so
            // repeating a search moves it to the front.
            rows.removeIf(row -> title.equals(row.optString("title")));
            JSONObject row = new JSONObject();
            try {
                for (String column : HISTORY_COLUMNS) {
                    if (values.containsKey(column)) {
                        row.put(column, values.get(column));
                    }
                }
                // The insert time replaces any timestamp the caller gave, so the new row sorts
                // newest in query.
                row.put("timestamp", System.currentTimeMillis());
            } catch (JSONException e) {
                DefaultLogger.w(TAG, "insert history " + e);
                return null;
            }
            rows.add(0, row);
            writeHistory(rows);
        }
        getContext().getContentResolver().notifyChange(SearchContract.History.URI, null);
        // The returned URI is the history URI with the title appended as one path segment.
        return SearchContract.History.URI.buildUpon().appendPath(title).build();
    }

    /**
     * Deletes the history rows of a title (selection "(title= ?)" with the title as its argument),
     * or every row with no selection, which notifies CLEAR_HISTORY_URI.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!isHistory(uri)) {
            return 0;
        }
        int count;
        synchronized (sHistoryLock) {
            List<JSONObject> rows = readHistory();
            int before = rows.size();
            // A null selection clears everything; any non-null selection is matched on its first
            // argument as a title, whatever the selection text says.
            if (selection == null) {
                rows.clear();
            } else {
                String title = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : null;
                // With no argument, title is null and nothing matches, so count is 0 but the file
                // is still rewritten.
                rows.removeIf(row -> title != null && title.equals(row.optString("title")));
            }
            // The rows actually removed: 5 rows, two of them with the title, gives 2.
            count = before - rows.size();
            writeHistory(rows);
        }
        getContext().getContentResolver().notifyChange(selection == null
                ? SearchContract.History.CLEAR_HISTORY_URI : SearchContract.History.URI, null);
        return count;
    }

    /** Whether the path is the original, thumbnail or micro thumbnail of a media item of the gallery. */
    private boolean isMediaFile(String path) {
        try (Cursor cursor = getContext().getContentResolver().query(GalleryContract.Cloud.CLOUD_URI,
                new String[]{"_id"}, "localFile = ? OR thumbnailFile = ? OR microthumbfile = ?",
                new String[]{path, path, path}, null)) {
            // try-with-resources closes the cursor; a null cursor or an empty result counts as no
            // match.
            return cursor != null && cursor.moveToFirst();
        }
    }

    private static List<JSONObject> readHistory() {
        List<JSONObject> rows = new ArrayList<>();
        File file = new File(SearchHistoryStorageHelper.getHistoryFilePath());
        // A missing file is an empty history.
        if (!file.exists()) {
            return rows;
        }
        try {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                rows.add(array.getJSONObject(i));
            }
        } catch (IOException | JSONException e) {
            // A read or parse failure is only logged; the rows parsed before the error, possibly
            // none, are returned.
            DefaultLogger.w(TAG, "read history " + e);
        }
        return rows;
    }

    private static void writeHistory(List<JSONObject> rows) {
        File file = new File(SearchHistoryStorageHelper.getHistoryFilePath());
        try {
            // The whole file is rewritten from the list; a failure is only logged, so insert and
            // delete still report their results.
            Files.write(file.toPath(), new JSONArray(rows).toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            DefaultLogger.w(TAG, "write history " + e);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // No path supports updates, so 0 rows are always reported; insert replaces a title's row
        // instead.
        return 0;
    }
}
