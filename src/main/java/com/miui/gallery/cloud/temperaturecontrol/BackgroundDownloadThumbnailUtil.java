/*
 * Returns the mixedDateTime values of owner or shared cloud items that still have no local
 * thumbnail, newest first, capped at the configured thumbnail count. Rows qualify when localFlag
 * is 0, serverType is 1 or 2, serverStatus is 'custom' and thumbnailFile is null or empty.
 */
package com.miui.gallery.cloud.temperaturecontrol;

import android.content.Context;
import android.database.Cursor;

import com.google.common.collect.Lists;
import com.miui.gallery.cloud.CloudUtils;
import com.miui.gallery.cloud.utils.GalleryCloudUtils;
import com.miui.gallery.base.SyncConditionManager;

import java.util.ArrayList;
import java.util.Locale;

public class BackgroundDownloadThumbnailUtil {
    public static ArrayList<Long> getThumbnailFilesTimeInfo(Context context, boolean isShareItem) {
        ArrayList<Long> list = Lists.newArrayList();
        String column = "thumbnailFile";
        String selection = String.format(Locale.US, "(%s=%d) AND (%s=%d OR %s=%d) AND (%s='%s') AND (%s is null OR %s='')", new Object[]{"localFlag", Integer.valueOf(0), "serverType", Integer.valueOf(1), "serverType", Integer.valueOf(2), "serverStatus", "custom", column, column});
        Cursor cursor = null;
        try {
            // Wraps the whole condition in parentheses so the provider sees it as a single grouped
            // expression.
            selection = String.format(" (%s) ", new Object[]{selection});
            // The limit URI with offset 0 caps the row count. Only mixedDateTime is projected, so
            // column index 0 below is that value.
            cursor = context.getContentResolver().query(CloudUtils.getLimitUri(isShareItem ? GalleryCloudUtils.SHARE_IMAGE_URI : GalleryCloudUtils.CLOUD_URI, getQueryLimit(isShareItem), 0), new String[]{"mixedDateTime"}, selection, null, "mixedDateTime DESC ");
            // A null cursor gives an empty list rather than an error.
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                list.add(Long.valueOf(cursor.getLong(0)));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Shared items use the sharer limit, and all other items use the owner limit.
     */
    private static int getQueryLimit(boolean isShareItem) {
        if (isShareItem) {
            return SyncConditionManager.sGetSyncConfig().TOTAL_SHARER_SAVE_THUMNAIL_COUNT_LIMIT;
        }
        return SyncConditionManager.sGetSyncConfig().TOTAL_OWNER_SAVE_THUMNAIL_COUNT_LIMIT;
    }
}
