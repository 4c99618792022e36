package com.miui.gallery.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The gallery's view of a file's MediaStore row (smallest version: the members that the cloud manager's
 * favorite and path lookups call). The queries themselves are the cloud manager's
 * (provider.cloudmanager.method.cloud.MediaStoreUtils).
 */
public class MediaStoreUtils {
    private static final String TAG = "MediaStoreUtils";

    /** The MediaStore _id of the file at this path; 0 when MediaStore has no row for it. */
    public static long getMediaStoreId(String filePath) {
        return queryMediaIdByFilePath(StaticContext.sGetAndroidContext(), filePath);
    }

    /**
     * The MediaStore _id of the file at this path, a new file (copied, decrypted, recovered) given its row first
     * when MediaStore has none yet; 0 for an empty path, a missing file or a failed insert.
     */
    public static long ensureQueryMediaIdByFilePath(Context context, String filePath) {
        long id = queryMediaIdByFilePath(context, filePath);
        if (id > 0 || TextUtils.isEmpty(filePath) || !new java.io.File(filePath).isFile()) {
            return id;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, filePath);
        try {
            Uri uri = context.getContentResolver().insert(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), values);
            return uri != null ? Long.parseLong(uri.getLastPathSegment()) : 0L;
        } catch (RuntimeException e) {
            DefaultLogger.e(TAG, "insert media row of %s fail: %s", filePath, e);
            return 0L;
        }
    }

    /** The MediaStore _id of the file at this path; 0 for an empty path, a path MediaStore has no row for, or a failed query. */
    public static long queryMediaIdByFilePath(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return 0L;
        }
        try {
            return com.miui.gallery.provider.cloudmanager.method.cloud.MediaStoreUtils.queryMediaIdByFilePath(context, filePath);
        } catch (RuntimeException e) {
            DefaultLogger.e(TAG, "query media id of %s fail: %s", filePath, e);
            return 0L;
        }
    }

    /** Sets MediaStore's favorite flag (1 or 0) of the rows with these _ids. */
    public static void markFileFavInMediaStore(Context context, List<Long> mediaStoreIds, int isFavorite) {
        if (!BaseMiscUtil.isValid(mediaStoreIds)) {
            return;
        }
        String[] args = new String[mediaStoreIds.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(mediaStoreIds.get(i));
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.IS_FAVORITE, isFavorite);
        try {
            int count = context.getContentResolver().update(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL),
                    values, MediaStore.MediaColumns._ID + " IN (" + TextUtils.join(",", Collections.nCopies(args.length, "?")) + ")",
                    args);
            DefaultLogger.d(TAG, "markFileFavInMediaStore %d of %d rows", count, args.length);
        } catch (RuntimeException e) {
            DefaultLogger.e(TAG, "markFileFavInMediaStore fail: %s", e);
        }
    }

    /**
     * The file paths of the MediaStore rows with these _ids, read from the images or the videos table after the mime
     * type (the files table for any other); null when none is found or the query fails.
     */
    public static List<String> getFilePathMediaStoreIds(List<String> mediaStoreIds, String mimeType) {
        if (!BaseMiscUtil.isValid(mediaStoreIds)) {
            return null;
        }
        Uri uri;
        if (BaseFileMimeUtil.isImageFromMimeType(mimeType)) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (BaseFileMimeUtil.isVideoFromMimeType(mimeType)) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = MediaStore.Files.getContentUri("external");
        }
        String selection = "_id IN (" + TextUtils.join(",", Collections.nCopies(mediaStoreIds.size(), "?")) + ")";
        List<String> paths = new ArrayList<>();
        try (Cursor cursor = StaticContext.sGetAndroidContext().getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, selection, mediaStoreIds.toArray(new String[0]), null)) {
            while (cursor != null && cursor.moveToNext()) {
                if (!TextUtils.isEmpty(cursor.getString(0))) {
                    paths.add(cursor.getString(0));
                }
            }
        } catch (RuntimeException e) {
            DefaultLogger.e(TAG, "query paths of %s fail: %s", mediaStoreIds, e);
            return null;
        }
        return paths.isEmpty() ? null : paths;
    }

    /** MediaStore's bucket id of the file at this path; 0 when MediaStore has no row for it. */
    public static long queryBucketIdByFilePath(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return 0L;
        }
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.MediaColumns.BUCKET_ID}, MediaStore.MediaColumns.DATA + " = ?",
                new String[]{filePath}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } catch (RuntimeException e) {
            DefaultLogger.e(TAG, "query bucket id of %s fail: %s", filePath, e);
            return 0L;
        }
    }

    /**
     * Files put back at these paths (recovered from the trash): MediaStore scans them, so that they have a row
     * (and the other apps see them) again.
     */
    public static void makeValid(Context context, List<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null, null);
    }
}
