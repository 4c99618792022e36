/*
 * Abstract batch task that loads trash bin rows by id and sorts each row into a recovery type.
 * Subclasses supply prepareType and executeType, which fill the shared RecoveryOperationData. This
 * class then applies that data through the cloud content provider, the remark manager and the
 * media cache. mRunningRemarkOrSyncIds is handed unchanged to every executeType call.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.recovery.task.batch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.BatchCursorTask;
import com.miui.gallery.provider.cloudmanager.BatchTaskById;
import com.miui.gallery.provider.cloudmanager.mediastore.FavoriteSync;
import com.miui.gallery.provider.cloudmanager.remark.RemarkManager;
import com.miui.gallery.provider.cloudmanager.remark.info.IRemarkInfo;
import com.miui.gallery.trash.SaveToTrashUtils;
import com.miui.gallery.trash.TrashBinItem;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.MiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Batch recovery of trash items. It splits items into LOCAL and CLOUD, runs each type, then
 * applies the collected changes: cloud updates first, then remarks and trash status, then the
 * local insert, then favorite sync.
 */
public abstract class RecoverySeparatorTask extends BatchTaskById {
    public Context mContext;
    public Set<Long> mRunningRemarkOrSyncIds;

    /**
     * A null set of running ids is replaced by an empty set, so executeType never receives null.
     */
    public RecoverySeparatorTask(Context context, Set<Long> runningRemarkOrSyncIds, long[] ids, String[] projection) {
        super(context, null, ids, projection);
        mContext = context;
        mRunningRemarkOrSyncIds = runningRemarkOrSyncIds;
        if (mRunningRemarkOrSyncIds == null) {
            mRunningRemarkOrSyncIds = new HashSet<>();
        }
    }

    @Override
    public Cursor queryCursor(SupportSQLiteDatabase db, Long[] ids) {
        // Builds an IN selection by joining the ids with ", ", so ids {3, 7} query the
        // TrashBinItem table with "_id IN (3, 7)" and the full trash bin projection.
        return GalleryEntityManager.getInstance().query(SupportSQLiteQueryBuilder.builder(TrashBinItem.class.getSimpleName())
                .columns(GalleryContract.TrashBin.PROJECTION)
                .selection(String.format("%s IN (%s)", "_id", TextUtils.join(", ", ids)), null)
                .create());
    }

    @Override
    public void verifyBatch(SupportSQLiteDatabase db, MediaManager mediaManager, Bundle extra, BatchCursorTask.BatchOperationData<Long> batchOperationData) {
        // The loop below reads keyItemDataMap and the cursor, so the base verification must run
        // before it.
        super.verifyBatch(db, mediaManager, extra, batchOperationData);
        final RecoveryOperationData recoveryOperationData = (RecoveryOperationData) batchOperationData;
        // With a null or empty cursor nothing is indexed, typeIndex stays empty and executeBatch
        // runs no type.
        if (batchOperationData.cursor != null && batchOperationData.cursor.getCount() > 0) {
            for (Map.Entry<Long, BatchCursorTask.BatchItemData> dataEntry : recoveryOperationData.keyItemDataMap.entrySet()) {
                // cursorIndex is both the cursor row to read and the key stored in trashBinItemMap
                // and typeIndex, so later lookups by index reach this same row.
                recoveryOperationData.cursor.moveToPosition(dataEntry.getValue().cursorIndex);
                final TrashBinItem trashBinItem = TrashBinItem.transFromFullProjectCursor(recoveryOperationData.cursor);
                recoveryOperationData.trashBinItemMap.put(dataEntry.getValue().cursorIndex, trashBinItem);
                TaskType type = separator(trashBinItem);
                recoveryOperationData.putItemToType(dataEntry.getValue().cursorIndex, type);
            }
        }
    }

    @Override
    public BatchCursorTask.BatchOperationData<Long> genBatchOperationData(Long[] ids) {
        return new RecoveryOperationData(ids);
    }

    @Override
    public void executeBatch(SupportSQLiteDatabase db, MediaManager mediaManager, Bundle extra, BatchCursorTask.BatchOperationData<Long> batchOperationData) {
        final RecoveryOperationData recoveryOperationData = (RecoveryOperationData) batchOperationData;
        // typeIndex is a HashMap, so the order of LOCAL and CLOUD is not fixed. A failure in
        // executeType is logged and the other type still runs. prepareType sits outside the try,
        // so its exceptions propagate.
        for (TaskType type : recoveryOperationData.typeIndex.keySet()) {
            prepareType(type, recoveryOperationData, db);
            try {
                executeType(type, recoveryOperationData, mRunningRemarkOrSyncIds, db, mediaManager);
            } catch (Exception e) {
                DefaultLogger.e("RecoverySeparatorTask", "recovery execute type [%s], msg: %s", type, e);
            }
        }
        //insert cloud db first,it will be changed locals' group id and other message
        if (!recoveryOperationData.updateResult.isEmpty()) {
            try {
                // A failed applyBatch is logged and the remaining steps below are skipped.
                GalleryApp.sGetAndroidContext().getContentResolver().applyBatch("com.miui.gallery.cloud.provider",
                        (ArrayList) recoveryOperationData.updateResult);
            } catch (Exception e) {
                DefaultLogger.e("RecoverySeparatorTask", "recovery failed : " + e);
                return;
            }
        }
        // Remarks and the trash status change run only when applyBatch succeeded or there was
        // nothing to apply.
        insertRemarkAndDelTrashItems(recoveryOperationData.remarkInfos, recoveryOperationData.delTrashItemIds);
        /****insert local db*****/
        MediaManager.getInstance().insertBatchAndNotify(db, getCloudIdSelection(recoveryOperationData.updateIds), null);

        /****mark fav sync*****/
        if (BaseMiscUtil.isValid(recoveryOperationData.favorites)) {
            // favorites holds cloud ids; each is marked dirty for favorite sync one at a time on
            // the same database.
            long[] favoritesMediaIds = MiscUtil.listToArray(recoveryOperationData.favorites);
            for (long mediaId : favoritesMediaIds) {
                FavoriteSync.markFavDataAsDirty(db, mediaId);
            }
        }
    }

    public abstract void executeType(TaskType type, RecoveryOperationData data, Set<Long> recoveryingSet, SupportSQLiteDatabase db, MediaManager manager);

    public abstract void prepareType(TaskType type, RecoveryOperationData data, SupportSQLiteDatabase db);

    /**
     * CLOUD only when the item has a non-empty cloud server id and a positive server tag. For
     * example, server id "a" with tag 0, or an empty id with tag 5, gives LOCAL.
     */
    public static TaskType separator(TrashBinItem trashBinItem) {
        TaskType taskType = TaskType.LOCAL;
        if (!TextUtils.isEmpty(trashBinItem.getCloudServerId()) && trashBinItem.getServerTag() > 0) {
            taskType = TaskType.CLOUD;
        }
        return taskType;
    }

    public static void insertRemarkAndDelTrashItems(List<IRemarkInfo> remarkInfoList, List<Long> delTrashBinItemIds) {
        // Both lists are copied so the lambdas below capture snapshots that later changes to the
        // caller's lists cannot alter.
        List<IRemarkInfo> tempRemarkInfos = new ArrayList<>(remarkInfoList);
        List<Long> tempDelTrashBinItemIds = new ArrayList<>(delTrashBinItemIds);
        // The first callback receives a database and sets status 1 on every listed trash row. The
        // second notifies trash listeners for those ids with code 8.
        RemarkManager.getInstance().remarkMediaIdWithCallback(tempRemarkInfos, db -> {
            ContentValues values = new ContentValues();
            values.put("status", 1);
            String trashBinItemSelection = String.format("%s in (%s)", "_id", TextUtils.join(",", tempDelTrashBinItemIds));
            db.update(TrashBinItem.class.getSimpleName(), SQLiteDatabase.CONFLICT_REPLACE, values, trashBinItemSelection, (String[]) null);
        }, () -> SaveToTrashUtils.notifyTrashItemsChanged(tempDelTrashBinItemIds, 8), false);

        // With no remark infos but some trash ids, the same status update and notification run
        // directly on the gallery database. With both lists empty, nothing happens here.
        if (!BaseMiscUtil.isValid(tempRemarkInfos) && BaseMiscUtil.isValid(tempDelTrashBinItemIds)) {
            ContentValues values = new ContentValues();
            values.put("status", 1);
            String trashBinItemSelection = String.format("%s in (%s)", "_id", TextUtils.join(",", tempDelTrashBinItemIds));
            GalleryEntityManager.getInstance().getDatabase().update(TrashBinItem.class.getSimpleName(),
                    SQLiteDatabase.CONFLICT_REPLACE, values, trashBinItemSelection, (Object[]) null);
            SaveToTrashUtils.notifyTrashItemsChanged(tempDelTrashBinItemIds, 8);
        }
    }

    /**
     * Joins the ids with commas and no spaces, for example [5, 9] gives "_id IN (5,9 ) ". A null
     * or empty list gives null rather than an empty IN clause.
     */
    public final String getCloudIdSelection(List<Long> ids) {
        String selection = null;
        if (ids != null && ids.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("_id").append(" IN (");
            boolean first = true;
            for (long id : ids) {
                if (first)
                    first = false;
                else
                    sb.append(",");
                sb.append(id);
            }
            sb.append(" ) ");
            selection = sb.toString();
        }
        return selection;
    }

    public enum TaskType {
        LOCAL, CLOUD
    }
}
