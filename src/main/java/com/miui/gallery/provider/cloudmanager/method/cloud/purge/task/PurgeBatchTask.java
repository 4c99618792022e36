/*
 * Purges a batch of trash bin rows chosen by id. queryCursor loads the matching TrashBinItem rows.
 * executeBatch visits each row at the cursor position recorded in operationData and sorts it into
 * cloud server ids, purge remarks for local media, or files to delete. It then marks cloud rows by
 * server id, updates the trash rows' status, records the remarks, purges favorites for the local
 * ids and hands the remaining files to a background delete task.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.purge.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.miui.gallery.cloud.utils.GalleryCloudUtils;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.BatchCursorTask;
import com.miui.gallery.provider.cloudmanager.BatchTaskById;
import com.miui.gallery.provider.cloudmanager.mediastore.FavoriteSync;
import com.miui.gallery.provider.cloudmanager.remark.RemarkManager;
import com.miui.gallery.provider.cloudmanager.remark.info.IRemarkInfo;
import com.miui.gallery.provider.cloudmanager.remark.info.RemarkInfoFactory;
import com.miui.gallery.trash.TrashBinItem;
import com.miui.gallery.trash.TrashManager;
import com.miui.gallery.trash.TrashUtils;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PurgeBatchTask extends BatchTaskById {

    public Context mContext;

    public PurgeBatchTask(Context context, long[] batchDataIds, String[] serverId) {
        super(context, null, batchDataIds, serverId);
        mContext = context;
    }

    @Override
    public Cursor queryCursor(SupportSQLiteDatabase db, Long[] batchDataIds) {
        // Ids are joined as bare numbers, so [3, 7] gives the selection "_id IN (3, 7)". The query
        // goes through GalleryEntityManager, not the db argument.
        return GalleryEntityManager.getInstance().query(SupportSQLiteQueryBuilder
                .builder(TrashBinItem.class.getSimpleName())
                .columns(GalleryContract.TrashBin.PROJECTION)
                .selection(String.format("%s IN (%s)", "_id", TextUtils.join(", ", batchDataIds)), null)
                .create());
    }

    @Override
    public void executeBatch(SupportSQLiteDatabase db, MediaManager mediaManager, Bundle result,
                                BatchCursorTask.BatchOperationData<Long> operationData) {
        List<Long> resultIds = new ArrayList<>();
        List<String> serverIds = new ArrayList<>();
        List<IRemarkInfo> remarkInfos = new ArrayList<>();
        List<TrashBinItem> trashBinItems = new ArrayList<>();
        List<Long> localIds = new ArrayList<>();

        for (Map.Entry<Long, BatchCursorTask.BatchItemData> entry : operationData.keyItemDataMap.entrySet()) {
            // Each map entry carries the cursor row index of its item, so rows are visited in map
            // order, not cursor order. The move must come first because every read below uses the
            // current row.
            operationData.cursor.moveToPosition(entry.getValue().cursorIndex);
            resultIds.add(operationData.cursor.getLong(0));
            String serverId = operationData.cursor.getString(2);
            if (!TextUtils.isEmpty(serverId)) {
                serverIds.add(serverId);
            }

            // A non-zero value in column 1 sends the row down the remark and favorite path, and a
            // zero sends it to file deletion, so each row takes exactly one of the two paths.
            long localId = operationData.cursor.getLong(1);
            if (localId != 0) {
                IRemarkInfo remarkInfo = RemarkInfoFactory.createPurgeRemarkInfo(
                        localId, entry.getKey(), operationData.cursor.getString(6));
                DefaultLogger.d("PurgeBatchTask", "execute batch, create purge RemarkInfo [%s]", remarkInfo.toString());
                remarkInfos.add(remarkInfo);
                localIds.add(localId);
            } else {
                trashBinItems.add(TrashBinItem.transFromFullProjectCursor(operationData.cursor));
            }
        }

        if (BaseMiscUtil.isValid(serverIds)) {
            // Empty server ids were filtered out above, and each remaining id is quoted on its
            // own: [a, b] becomes serverId IN ('a','b'). This update runs only when
            // BaseMiscUtil.isValid accepts the list.
            String selection = String.format("%s IN ('%s')", "serverId",
                    TextUtils.join("','", serverIds));
            ContentValues values = new ContentValues();
            values.put("serverStatus", "toBePurged");
            SafeDBUtil.safeUpdate(mContext, GalleryCloudUtils.CLOUD_URI, values, selection, null);
        }

        if (BaseMiscUtil.isValid(resultIds)) {
            // Every visited row is included here whichever branch it took, so ids [5, 9] give _id
            // IN (5,9).
            String selection = String.format("%s IN (%s)",
                    "_id", TextUtils.join(",", resultIds));
            ContentValues values = new ContentValues();
            values.put("status", Integer.valueOf(2));
            TrashManager.getInstance().updateTrashBinItem(values, selection, null);
        }

        RemarkManager.getInstance().remarkMediaId(remarkInfos);
        FavoriteSync.purgeFavorite(db, localIds);
        // File deletion runs asynchronously on the shared thread pool, so executeBatch returns
        // before those files are removed.
        new TrashUtils.PurgeFileTask(trashBinItems).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
