/*
 * Marks a batch of trash-bin rows for permanent purge and starts the cleanup that follows.
 * queryCursor loads the requested trash rows with the full trash-bin projection. executeBatch then
 * walks the rows the batch framework matched to keys and splits them by their media id column.
 * Rows with a nonzero media id become purge remarks handed to RemarkManager, and rows with zero
 * become TrashBinItem objects for PurgeFileTask, which starts on the shared AsyncTask thread pool
 * after the database updates. Server ids found along the way have their cloud rows set to
 * "toBePurged", and each visited trash row gets status 2.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.trash.purge.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.miui.gallery.cloud.utils.GalleryCloudUtils;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.BatchCursorTask;
import com.miui.gallery.provider.cloudmanager.BatchTaskById;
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
    /**
     * Kept so executeBatch can pass a Context to SafeDBUtil.safeUpdate for the cloud table update.
     */
    public Context mContext;

    public PurgeBatchTask(Context context, long[] trashIds, String[] invokerTags) {
        super(context, null, trashIds, invokerTags);
        this.mContext = context;
    }

    @Override
    public Cursor queryCursor(SupportSQLiteDatabase db, Long[] ids) {
        // The ids are joined straight into the IN list, so ids 3 and 8 give the selection "_id IN
        // (3, 8)".
        SupportSQLiteQuery query = SupportSQLiteQueryBuilder
                .builder(TrashBinItem.class.getSimpleName())
                .columns(GalleryContract.TrashBin.PROJECTION)
                .selection(String.format("%s IN (%s)", "_id", TextUtils.join(", ", ids)), null)
                .create();
        return GalleryEntityManager.getInstance().query(query);
    }

    @Override
    public void executeBatch(SupportSQLiteDatabase db, MediaManager mediaManager, Bundle args, BatchCursorTask.BatchOperationData<Long> batchOperationData) {
        List<Long> trashBinIds = new ArrayList<>();
        List<String> serverIds = new ArrayList<>();
        List<IRemarkInfo> remarkInfos = new ArrayList<>();
        List<TrashBinItem> purgeFileItems = new ArrayList<>();
        List<Long> mediaIds = new ArrayList<>();
        for (Map.Entry<Long, BatchCursorTask.BatchItemData> item : batchOperationData.keyItemDataMap.entrySet()) {
            // Each key's cursorIndex positions the shared cursor. The reads below depend on the
            // column order of GalleryContract.TrashBin.PROJECTION: index 0 feeds the _id update, 1
            // the media id, 2 the server id and 6 the local group id.
            batchOperationData.cursor.moveToPosition(item.getValue().cursorIndex);
            trashBinIds.add(batchOperationData.cursor.getLong(0));
            String serverId = batchOperationData.cursor.getString(2);
            // Rows without a server id still get their trash status changed but leave the cloud
            // table untouched.
            if (!TextUtils.isEmpty(serverId)) {
                serverIds.add(serverId);
            }
            long mediaId = batchOperationData.cursor.getLong(1);
            // A media id of 0 routes the row to file purging instead of remarking, so each row
            // takes exactly one of the two paths.
            if (mediaId != 0) {
                String localGroupId = batchOperationData.cursor.getString(6);
                IRemarkInfo remarkInfo = RemarkInfoFactory.createPurgeRemarkInfo(mediaId, item.getKey(), localGroupId);
                DefaultLogger.d("PurgeBatchTask", "execute batch, create purge RemarkInfo [%s]", remarkInfo.toString());
                remarkInfos.add(remarkInfo);
                mediaIds.add(mediaId);
            } else {
                // Reads the whole row while the cursor is still positioned on it.
                purgeFileItems.add(TrashBinItem.transFromFullProjectCursor(batchOperationData.cursor));
            }
        }
        if (BaseMiscUtil.isValid(serverIds)) {
            // Server ids are quoted as strings, so ids a1 and b2 give serverId IN ('a1','b2').
            String whereClause = String.format("%s IN ('%s')", "serverId", TextUtils.join("','", serverIds));
            ContentValues values = new ContentValues();
            values.put("serverStatus", "toBePurged");
            SafeDBUtil.safeUpdate(mContext, GalleryCloudUtils.CLOUD_URI, values, whereClause, null);
        }
        // Status 2 is written to every row visited in the loop, whichever path it took.
        if (BaseMiscUtil.isValid(trashBinIds)) {
            String whereClause = String.format("%s IN (%s)", "_id", TextUtils.join(",", trashBinIds));
            ContentValues values = new ContentValues();
            values.put("status", Integer.valueOf(2));
            TrashManager.getInstance().updateTrashBinItem(values, whereClause, null);
        }
        // Called even when no remark was built, and PurgeFileTask likewise starts with a possibly
        // empty list; neither step waits for the file task to finish.
        RemarkManager.getInstance().remarkMediaId(remarkInfos);
        new TrashUtils.PurgeFileTask(purgeFileItems).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
