/*
 * Restores trashed cloud items that have no media file on the device, so only cloud row fields
 * change and no paths are written. It resolves albums through the base class, but discards the
 * result. In one transaction it resets every item's localFlag and delete time and sets its server
 * status. After the transaction it sends the change notices and inserts a file-handling record for
 * every item.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.recovery.task.cloud;

import android.content.Context;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalCloudItem;
import com.miui.gallery.provider.cloudmanager.method.cloud.recovery.task.base.GlobalRecoveryBaseTask;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.FileHandleRecordHelper;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 不存在本地文件的数据恢复：
 * <p>
 * ① 相册表新建/复原
 * <p>
 * ② 无需处理文件，更新cloud表的状态
 * <p>
 * ③ 通知更新并插入文件处理记录
 */
public class GlobalCloudWithoutLocalFileRecoverTask extends GlobalRecoveryBaseTask {

    public GlobalCloudWithoutLocalFileRecoverTask(Context context, List<GlobalCloudItem> mediaKeys, Map<Long, Long> idOffsetMap) {
        super(context, mediaKeys, idOffsetMap);
    }

    @Override
    public void executeBatch(SupportSQLiteDatabase supportSQLiteDatabase, MediaManager mediaManager, List<GlobalCloudItem> validTrashItems) throws Exception {
        if (validTrashItems == null || validTrashItems.isEmpty()) {
            DefaultLogger.e("GlobalCloudWithoutLocalFileRecoveryTask", "recovery error, no need to recovery for no items");
            return;
        }
        //相册表新建/复原
        initAndCheckRecoveryAlbum(supportSQLiteDatabase, validTrashItems);
        List<Long> cloudIds = new ArrayList<>(validTrashItems.size());
        validTrashItems.forEach(item -> cloudIds.add(item.getCloudId()));
        List fileHandlerRecords = new ArrayList<>(cloudIds.size());
        try {
            supportSQLiteDatabase.beginTransactionNonExclusive();

            List<Long> globalCloudFileRecoverItems = new ArrayList<>(validTrashItems.size());
            List<Long> localCloudFileRecoverItems = new ArrayList<>(validTrashItems.size());
            List<Long> localTotalCloudFileRecoverItems = new ArrayList<>(validTrashItems.size());

            // Classification works on cloud ids: localFlag 2 first, then server status "deleted";
            // any other status is logged and grouped with the local items.
            validTrashItems.forEach(t -> {
                if (t.getLocalFlag() == 2) {
                    localCloudFileRecoverItems.add(t.getCloudId());
                } else if ("deleted".equalsIgnoreCase(t.getServerStatus())) {
                    globalCloudFileRecoverItems.add(t.getCloudId());
                } else {
                    localTotalCloudFileRecoverItems.add(t.getCloudId());
                    DefaultLogger.e("GlobalCloudWithoutLocalFileRecoveryTask", "recovery error, status error [%s] - [%s] - [%s] - [%s]", t.getCloudId(), t.getMediaStoreFileId(), t.getLocalFlag(), t.getServerStatus());
                }
                // A record is built for every item, whatever branch it takes, because none of them
                // depends on a file path.
                fileHandlerRecords.add(createFileHandlerRecord(FileHandleRecordHelper.HandleType.HANDLE_RECOVERY, getInvokerTag(), t.getLocalFile(), null, t.getCloudId(), 0L, t.getMediaStoreFileId()));
            });
            // Local and unexpected-status items all get serverStatus "custom"; server-deleted
            // items get "recovery".
            localTotalCloudFileRecoverItems.addAll(localCloudFileRecoverItems);
            updateWithFlagAndStatus(supportSQLiteDatabase, localTotalCloudFileRecoverItems, 0L, "custom");
            updateWithFlagAndStatus(supportSQLiteDatabase, globalCloudFileRecoverItems, 0L, "recovery");
            supportSQLiteDatabase.setTransactionSuccessful();
        } finally {
            // An exception from either update skips setTransactionSuccessful, so ending here rolls
            // both back.
            supportSQLiteDatabase.endTransaction();
        }

        // 通知云更新再放在 entityManager前执行
        notifyCloudUpdate(supportSQLiteDatabase, validTrashItems);
        notifyTrashUpdate(validTrashItems);
        notifySyncRecovery(validTrashItems);
        // 批量插入实体
        if (fileHandlerRecords.size() > 0) {
            GalleryEntityManager.getInstance().insert(fileHandlerRecords);
        }
    }

    /**
     * 数据恢复，批量更新服务器状态
     */
    public final void updateWithFlagAndStatus(SupportSQLiteDatabase db,
                                              List<Long> needUpdatedRecycle,
                                              long localFlag,
                                              String serverStatus
    ) {
        // An invalid list returns early, which also avoids building an empty IN clause.
        if (!BaseMiscUtil.isValid(needUpdatedRecycle)) {
            return;
        }
        try {

            StringBuilder sb = new StringBuilder();
            sb.append("localFlag = " + localFlag);
            sb.append(" , delete_time = 0");
            sb.append(" , serverStatus = '" + serverStatus + "'");
            // Example: ids [3, 9] with localFlag 0 and "recovery" run "UPDATE cloud SET localFlag
            // = 0 , delete_time = 0 , serverStatus = 'recovery' WHERE _id in (3,9) " as one
            // statement.
            db.execSQL("UPDATE cloud SET " + sb.toString() +
                    " WHERE _id" + String.format(" in (%s) ", TextUtils.join(",", needUpdatedRecycle)));
        } catch (Exception e) {
            DefaultLogger.e("GlobalCloudWithoutLocalFileRecoveryTask", "sqlite error：" + e.getMessage());
            // The original exception is rethrown unchanged, so the caller's finally ends the
            // transaction without success.
            throw e;
        }
    }

    @Override
    public String getInvokerTag() {
        return "GlobalCloudWithoutLocalFileRecoveryTask";
    }

}
