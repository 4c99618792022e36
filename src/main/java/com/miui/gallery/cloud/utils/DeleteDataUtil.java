package com.miui.gallery.cloud.utils;

import android.content.ContentValues;
import android.content.Context;

import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.logger.DefaultLogger;

/**
 * Clears the synced state of the gallery's data when the cloud backup ends or starts anew (the Google Photos
 * sync's clean work, deletePolicy 1 and 2: the backup was turned off or the account changed; 3: the first start
 * of the sync): the media rows that exist only in the cloud (no local file) are removed, and the rows that keep
 * their file lose the ids and states of the sync, so the next sync takes them as new local items. The secret
 * album's items keep their rows (their files are not found again by a scan).
 */
public class DeleteDataUtil {
    private static final String TAG = "DeleteDataUtil";
    /** Local rows that are not synced yet (the scanner's flag for new files). */
    private static final int LOCAL_FLAG_NEW = 8;

    private DeleteDataUtil() {
    }

    /** @return whether the data was cleared */
    public static boolean delete(Context context, int deletePolicy) {
        DefaultLogger.d(TAG, "delete synced data, policy %d", deletePolicy);
        try {
            int removed = SafeDBUtil.safeDelete(context, GalleryContract.Cloud.CLOUD_URI,
                    "serverType IN (?, ?) AND (localFile IS NULL OR localFile = '') AND localGroupId != ?",
                    new String[]{"1", "2", "-1000"});
            ContentValues values = new ContentValues();
            values.putNull("serverId");
            values.putNull("serverStatus");
            values.putNull("serverTag");
            values.putNull("google_media_id");
            values.putNull("google_cloud_key");
            values.putNull("google_backup_state");
            values.putNull("editedColumns");
            values.put("localFlag", LOCAL_FLAG_NEW);
            int reset = SafeDBUtil.safeUpdate(context, GalleryContract.Cloud.CLOUD_URI, values,
                    "serverType IN (?, ?) AND localFile IS NOT NULL AND localFile != '' AND localFlag = ?",
                    new String[]{"1", "2", "0"});
            DefaultLogger.d(TAG, "removed %d cloud only rows, reset %d synced rows", removed, reset);
            return removed >= 0 && reset >= 0;
        } catch (RuntimeException e) {
            DefaultLogger.e(TAG, "delete synced data failed: %s", e);
            return false;
        }
    }
}
