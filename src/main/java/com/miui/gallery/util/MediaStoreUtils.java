package com.miui.gallery.util;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.miui.gallery.util.logger.DefaultLogger;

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
        return ensureQueryMediaIdByFilePath(StaticContext.sGetAndroidContext(), filePath);
    }

    /** The MediaStore _id of the file at this path; 0 for an empty path, a path MediaStore has no row for, or a failed query. */
    public static long ensureQueryMediaIdByFilePath(Context context, String filePath) {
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
}
