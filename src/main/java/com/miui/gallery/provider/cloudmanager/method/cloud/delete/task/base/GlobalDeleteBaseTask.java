/*
 * Shared base for batch tasks that move cloud items to the trash. It holds the delete reason for
 * subclasses and forwards Google media ids to the Google sync trash request. It also updates cloud
 * rows that are keyed by MediaStore file id. To do so, it maps each MediaStore id to its cloud _id
 * with a single IN query, then updates each matched row inside one non-exclusive transaction with
 * the flag, delete time, optional server status, file path and expiry. Once that update succeeds,
 * it posts a trash-count check.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.delete.task.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.bus.GalleryForegroundEventHelper;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalBaseBatchTask;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalCloudItem;
import com.miui.gallery.sync.google.utils.GoogleSyncUtil;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class GlobalDeleteBaseTask extends GlobalBaseBatchTask<GlobalCloudItem> {
    /**
     * Reason that subclasses copy into each DeleteRecord they write.
     */
    public int mDeleteReason;

    public GlobalDeleteBaseTask(Context context, List<GlobalCloudItem> itemList, Map<Long, Long> originFileIdWithAlbumIdMap, int deleteReason) {
        super(context, itemList, originFileIdWithAlbumIdMap);
        this.mDeleteReason = deleteReason;
    }

    /**
     * A null or empty list sends no request.
     */
    public final void notifySyncTrash(List<String> googleMediaIds) {
        if (googleMediaIds != null && !googleMediaIds.isEmpty()) {
            GoogleSyncUtil.INSTANCE.requestMoveToTrash(googleMediaIds);
        }
    }

    /**
     * Keys of the map are MediaStore file ids; each pair's first value is written to localFile and
     * its second to expire_time. A null or empty map returns before any query or transaction.
     */
    public final void updateLocalFlagAndPathByMediaIds(SupportSQLiteDatabase db, int localFlag, String serverStatus, Map<Long, Pair<String, Long>> mediaIdWithPathExpiresMap, Long deleteTime) {
        if (!BaseMiscUtil.isValid(mediaIdWithPathExpiresMap)) {
            return;
        }
        // The map keys are joined with commas straight into the IN clause, and each matching cloud
        // row gives one media_store_file_id to _id entry.
        Map<Long, Long> mediaFileIdToCloudIdMap = SafeDBUtil.safeQuery(db, "cloud", new String[]{"media_store_file_id", "_id"}, String.format("%s IN (%s)", "media_store_file_id", StringUtils.join(",", new ArrayList<>(mediaIdWithPathExpiresMap.keySet()))), null, null, new SafeDBUtil.QueryHandler<Map<Long, Long>>() {
            @Override
            public Map<Long, Long> handle(Cursor cursor) {
                // A null or empty cursor gives an empty map, so every key below is logged as
                // having no cloudId.
                if (cursor == null || !cursor.moveToFirst()) {
                    return Collections.emptyMap();
                }
                Map<Long, Long> map = new HashMap<>();
                do {
                    // When two cloud rows share a MediaStore id, the later row overwrites the
                    // earlier one, so only one of them is updated.
                    map.put(cursor.getLong(0), cursor.getLong(1));
                } while (cursor.moveToNext());
                return map;
            }
        });

        boolean success = false;
        try {
            db.beginTransactionNonExclusive();
            for (Long mediaStoreId : mediaIdWithPathExpiresMap.keySet()) {
                Long cloudId = mediaFileIdToCloudIdMap.get(mediaStoreId);
                // Ids without a cloud row are logged and skipped; the loop continues with the rest
                // inside the same transaction.
                if (cloudId == null) {
                    DefaultLogger.e("GlobalDeleteBaseTask", "no cloudId found for mediaStoreId[%s]", mediaStoreId);
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("localFlag", localFlag);
                values.put("delete_time", deleteTime);
                // A null or empty serverStatus leaves that column as it is.
                if (!TextUtils.isEmpty(serverStatus)) {
                    values.put("serverStatus", serverStatus);
                }
                values.put("localFile", mediaIdWithPathExpiresMap.get(mediaStoreId).first);
                values.put("expire_time", mediaIdWithPathExpiresMap.get(mediaStoreId).second);
                int count = db.update("cloud", SQLiteDatabase.CONFLICT_NONE, values, "_id=?", new String[]{String.valueOf(cloudId)});
                // success reflects the most recent update
                success = count > 0;
            }
            // Updates commit only if the loop finishes; after an exception, endTransaction in the
            // finally block ends the transaction without it being marked successful.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            success = false;
            DefaultLogger.e("GlobalDeleteBaseTask", "sqlite error：" + e.getMessage());
            // The cause is wrapped as an unchecked exception, and the finally block still ends the
            // transaction and logs.
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
            // The logged count is the number of map entries, not the number of rows changed.
            DefaultLogger.i("GlobalDeleteBaseTask", "update cloud localFlag[%s] finish, count[%s], success[%b]", localFlag, mediaIdWithPathExpiresMap.size(), success);
            if (success) {
                // The trash-count check runs only when success is still true here, so it is
                // skipped after an exception.
                GalleryForegroundEventHelper.postCheckIfTrashCountChange();
            }
        }
    }
}
