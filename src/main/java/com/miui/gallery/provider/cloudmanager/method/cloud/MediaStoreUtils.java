/*
 * Prepares MediaStore batch operations and runs MediaStore lookups for gallery cloud actions. The
 * trash and purge helpers turn a content Uri into a ContentProviderOperation that the caller
 * applies in a batch. getMediaStoreUriByIdAndPath resolves a file's volume through getVolumeName
 * and appends the row id. The query helpers build an "_id in (...)" selection from a list of ids,
 * can limit it to trashed rows, and read the external Files table. The only shared state is the
 * two projection arrays, whose column order the cursor readers rely on.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.StaticContext;
import com.miui.gallery.util.StorageUtils;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MediaStoreUtils {
    private final static String TAG = "MediaStoreUtils";
    /**
     * Positions matter: index 0 is the row id, 1 the file path and 2 the expiry time, and the
     * query methods below read them by index.
     */
    public static final String[] FIND_MEDIA_PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_EXPIRES
    };
    public static final String[] FIND_MEDIAID_PROJECTION = {
            MediaStore.Images.Media._ID
    };


    /**
     * Returns null for a null Uri, so callers must drop null entries before building a batch.
     * withExceptionAllowed keeps a failing update from aborting the rest of the batch.
     */
    public static ContentProviderOperation prepareMarkMediaStoreTrashOperation(Uri contentUri, boolean isTrash) {
        if (contentUri == null) {
            return null;
        }

        ContentValues values = new ContentValues();
        // Writes 1 to trash the row and 0 to restore it.
        values.put(MediaStore.MediaColumns.IS_TRASHED, isTrash ? 1 : 0);

        return ContentProviderOperation.newUpdate(contentUri)
                .withValues(values)
                .withExtra("android:query-arg-allow-movement", true)
                .withExceptionAllowed(true)
                .build();
    }

    /**
     * Has the same null contract as the trash helper, but deletes the row instead of flagging it.
     */
    public static ContentProviderOperation prepareMarkMediaStorePurgeOperation(Uri contentUri) {
        if (contentUri == null) {
            return null;
        }

        return ContentProviderOperation.newDelete(contentUri)
                .withExtra("android:query-arg-allow-movement", true)
                .withExceptionAllowed(true)
                .build();
    }

    public static Uri getMediaStoreUriByIdAndPath(long id, String filePath) {
        String volumeName = getVolumeName(filePath);
        if (StringUtils.isEmpty(volumeName)) {
            DefaultLogger.e(TAG,"getMediaStoreUriByIdAndPath for file[%s] fail => volume is null", filePath);
            return null;
        }
        Uri baseUri = MediaStore.Files.getContentUri(volumeName);
        return ContentUris.withAppendedId(baseUri, id);
    }

    /**
     * Asks StorageManager for the volume that holds the path. When there is none, it falls back to
     * StorageUtils, whose result may still be empty, and getMediaStoreUriByIdAndPath checks for
     * that case.
     */
    public static String getVolumeName(String filePath) {
        StorageManager storageManager = (StorageManager) StaticContext.sGetAndroidContext().getSystemService(Context.STORAGE_SERVICE);
        StorageVolume volume = storageManager.getStorageVolume(new File(filePath));
        if (volume == null) {
            DefaultLogger.e(TAG, "getVolumeName for file[%s] fail", filePath);
            return StorageUtils.getMediaStoreVolumeName(StaticContext.sGetAndroidContext(), filePath);
        }
        return volume.getMediaStoreVolumeName();
    }

    /**
     * Limits the query to trashed rows and turns the null "no rows" result into an empty map, so
     * callers never see null.
     */
    public static Map<Long, Pair<String, Long>> queryMediaFilePathAndDateExpiresTime(List<Long> localIdList) {
        Map<Long, Pair<String, Long>> result = queryMediaFilePathAndDateExpiresTime(localIdList, true);
        return result == null ? new HashMap<>() : result;
    }

    public static Map<Long, Pair<String, Long>> queryMediaFilePathAndDateExpiresTime(List<Long> localIdList, boolean isTrashed) {
        // Ids are joined with commas, so [3, 7] becomes "_id in (3,7) ".
        String selection = String.format(Locale.US, "_id in (%s) ",
                TextUtils.join(",", localIdList));

        Bundle queryArgs = new Bundle();
        // MediaStore hides trashed rows from queries by default. QUERY_ARG_MATCH_TRASHED set to 1
        // lets them match, and the added clause then narrows the result to trashed rows only.
        if (isTrashed) {
            selection += " AND is_trashed = 1 ";
            queryArgs.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, 1);
        }
        queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);

        Cursor cursor = null;
        try {
            // Always queries the "external" volume, whatever volume each file is on.
            cursor = GalleryApp.sGetAndroidContext().getContentResolver().query(MediaStore.Files.getContentUri("external"), FIND_MEDIA_PROJECTION,
                    queryArgs, null);
            DefaultLogger.fd(TAG, "Imagecursor Count is: " + (cursor != null ? cursor.getCount() : 0));

            // Returns null, not an empty map, when no rows match. Only the one-argument overload
            // turns this into an empty map.
            if (cursor != null && cursor.getCount() > 0) {
                Map<Long, Pair<String, Long>> result = new HashMap<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    // The key is the id in column 0, and the value pairs the path in column 1 with
                    // the expiry time in column 2.
                    Pair<String, Long> value = new Pair<>(cursor.getString(1), cursor.getLong(2));
                    result.put(cursor.getLong(0), value);
                }
                return result;
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds the same selection and runs the same query as above, but keeps only id to path. The
     * expiry column is still fetched and is ignored here.
     */
    public static Map<Long, String> queryMediaFilePath(List<Long> localIdList, boolean isTrashed) {
        String selection = String.format(Locale.US, "_id in (%s) ",
                TextUtils.join(",", localIdList));

        Bundle queryArgs = new Bundle();
        if (isTrashed) {
            selection += " AND is_trashed = 1 ";
            queryArgs.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, 1);
        }
        queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);

        Cursor cursor = null;
        try {
            cursor = GalleryApp.sGetAndroidContext().getContentResolver().query(MediaStore.Files.getContentUri("external"), FIND_MEDIA_PROJECTION,
                    queryArgs, null);
            DefaultLogger.fd(TAG, "Imagecursor Count is: " + (cursor != null ? cursor.getCount() : 0));

            if (cursor != null && cursor.getCount() > 0) {
                Map<Long, String> result = new HashMap<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    result.put(cursor.getLong(0), cursor.getString(1));
                }
                return result;
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Always limited to trashed rows. Unlike the map queries, it returns an empty set rather than
     * null when nothing matches, and it skips ids that are not positive.
     */
    public static Set<Long> queryTrashedMediaStoreIdSet(List<Long> localIds) {
        String selection = String.format(Locale.US, "_id in (%s) ",
                TextUtils.join(",", localIds));

        Bundle queryArgs = new Bundle();
        selection += " AND is_trashed = 1 ";
        queryArgs.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, 1);
        queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);

        Set<Long> resultSet = new HashSet<>();
        Cursor cursor = null;
        try {
            cursor = GalleryApp.sGetAndroidContext().getContentResolver().query(MediaStore.Files.getContentUri("external"), FIND_MEDIAID_PROJECTION,
                    queryArgs, null);
            // The do-while runs only after moveToFirst succeeds, so an empty cursor adds nothing.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(0);
                    if (id > 0) {
                        resultSet.add(id);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            BaseMiscUtil.closeSilently(cursor);
        }
        return resultSet;
    }

    /**
     * Queries only Uris whose authority is MediaStore's. Any other authority, and any empty
     * string, returns null without a query. When several rows match, the path from the first row
     * is returned.
     */
    public static String queryMediaFilePath(String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            return null;
        }

        Uri uri = Uri.parse(uriString);
        if (!MediaStore.AUTHORITY.equals(uri.getAuthority())) {
            return null;
        }

        String[] projection = new String[] {
            MediaStore.Images.Media.DATA
        };

        Cursor cursor = null;
        try {
            cursor = GalleryApp.sGetAndroidContext().getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static long queryMediaIdByFilePath(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return 0L;
        }

        // sqlEscapeString quotes the path and doubles any single quote, so /a/b'c.jpg becomes
        // _data='/a/b''c.jpg'.
        String selection = String.format("%s=%s", MediaStore.Images.Media.DATA, DatabaseUtils.sqlEscapeString(filePath));
        // Unlike the id-list queries, this one searches the file's own volume instead of
        // "external". No trashed-match argument is passed, so trashed rows stay hidden by
        // MediaStore's default.
        String volumeName = getVolumeName(filePath);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri(volumeName), new String[] {MediaStore.Images.Media._ID}, selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Returns the first matching id. A result of 0 means either the path was empty or
                // no row matched.
                return cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0L;
    }
}
