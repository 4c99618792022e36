/*
 * Restores trashed cloud items whose media file still exists, giving each cloud row its file path
 * and album again. Items are keyed by MediaStoreFileId and their trash paths are looked up. Items
 * with no path get result code -126, and the rest have their albums resolved through the base
 * class. The cloud table updates then run inside one outer transaction. Only after it ends are the
 * change notices sent and the file-handling records written, for those items that had a path.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.recovery.task.cloud;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalCloudItem;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalCloudUtils;
import com.miui.gallery.provider.cloudmanager.method.cloud.MediaStoreUtils;
import com.miui.gallery.provider.cloudmanager.method.cloud.recovery.task.base.GlobalRecoveryBaseTask;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.FileHandleRecordHelper;
import com.miui.gallery.util.OperationProcessingMediaHelper;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 存在本地文件的数据恢复：
 * <p>
 * ① 查询回收站中文件路径，找不到路径的数据记为失败
 * <p>
 * ② 相册表新建/复原，更新cloud表的状态、路径及相册ID
 * <p>
 * ③ 通知更新并插入文件处理记录
 */
public class GlobalCloudWithLocalFileRecoverTask extends GlobalRecoveryBaseTask {

    public GlobalCloudWithLocalFileRecoverTask(Context context, List<GlobalCloudItem> mediaKeys, Map<Long, Long> idOffsetMap) {
        super(context, mediaKeys, idOffsetMap);
    }


    @Override
    public void executeBatch(SupportSQLiteDatabase supportSQLiteDatabase, MediaManager mediaManager, List<GlobalCloudItem> validTrashItems) throws Exception {
        if (validTrashItems == null || validTrashItems.isEmpty()) {
            DefaultLogger.e("GlobalCloudWithLocalFileRecoverTask", "recovery error, no need to recovery for no items");
            return;
        }
        // Lookups here key on MediaStoreFileId; fileIds is a separate copy so the set difference
        // below does not alter the map.
        Map<Long, GlobalCloudItem> mediaFileIdMap = getMediaKeyMap(validTrashItems);
        Set<Long> fileIds = new HashSet<>(mediaFileIdMap.keySet());

        GlobalCloudUtils.markGlobalCloudItemListTrash(validTrashItems, false);
        // 查询回收站中文件的路径 key: MediaStoreFileId
        final Map<Long, String> trashPathMap = MediaStoreUtils.queryMediaFilePath(new ArrayList<>(mediaFileIdMap.keySet()), false);

        // 恢复前将这些文件标记为无需扫描
        if (trashPathMap.size() > 0) {
            // These paths are registered before the rows change, so the scanner can skip files
            // that are being restored.
            OperationProcessingMediaHelper.getInstance().addNoNeedScanItems(new ArrayList<>(trashPathMap.values()));
        }

        //trash中不存在时异常处理
        if (trashPathMap.isEmpty()) {
            // When no path comes back at all, every item fails with -126 and nothing is written.
            DefaultLogger.e("GlobalCloudWithLocalFileRecoverTask", "recovery error, no need to recovery for makr file path no return [%s]", StringUtils.join("-", new ArrayList<>(fileIds)));
            // 全部异常，只有报错
            validTrashItems.forEach(k -> {
                fillResult(k.getCloudId(), -126L);
            });
            return;
        }
        // 差集：未查到回收站路径的MediaStoreFileId，做出错误处理
        fileIds.removeAll(trashPathMap.keySet());
        if (fileIds.size() > 0) {
            DefaultLogger.e("GlobalCloudWithLocalFileRecoverTask", "recovery error, no need to recovery for makr file path no return [%s]", StringUtils.join("-", new ArrayList<>(fileIds)));
            fileIds.forEach(k ->
                    fillResult(mediaFileIdMap.get(k).getCloudId(), -126L));
        }

        //相册表新建/复原
        Map<Long, Pair<GlobalCloudItem, RecoveryAlbumItem>> albumItemMap = initAndCheckRecoveryAlbum(supportSQLiteDatabase, validTrashItems);

        try {
            supportSQLiteDatabase.beginTransactionNonExclusive();

            List<Long> globalCloudFileRecoverItems = new ArrayList<>(validTrashItems.size());
            List<Long> localCloudFileRecoverItems = new ArrayList<>(validTrashItems.size());
            List<Long> localTotalCloudFileRecoverItems = new ArrayList<>(validTrashItems.size());

            // Items without a trash path are skipped here, so their rows are never updated; the
            // three lists hold MediaStoreFileIds, not cloud ids.
            validTrashItems.forEach(t -> {
                if (trashPathMap.keySet().contains(t.getMediaStoreFileId())) {
                    // localFlag 2 is checked first, so such an item is treated as local whatever
                    // its server status.
                    if (t.getLocalFlag() == 2) {
                        localCloudFileRecoverItems.add(t.getMediaStoreFileId());
                    } else if ("deleted".equalsIgnoreCase(t.getServerStatus())) {
                        globalCloudFileRecoverItems.add(t.getMediaStoreFileId());
                    } else {
                        // Any status other than "deleted" is logged as unexpected but still
                        // handled like a local item.
                        localTotalCloudFileRecoverItems.add(t.getMediaStoreFileId());
                        DefaultLogger.e("GlobalCloudWithLocalFileRecoverTask", "recovery error, status error [%s] - [%s] - [%s] - [%s]", t.getCloudId(), t.getMediaStoreFileId(), t.getLocalFlag(), t.getServerStatus());
                    }
                }
            });
            // Local items and items with an unexpected status are merged so that all of them get
            // serverStatus "custom"; server-deleted items get "recovery".
            localTotalCloudFileRecoverItems.addAll(localCloudFileRecoverItems);
            updateWithFlagAndStatus(supportSQLiteDatabase, localTotalCloudFileRecoverItems, albumItemMap, trashPathMap, 0L, "custom");
            updateWithFlagAndStatus(supportSQLiteDatabase, globalCloudFileRecoverItems, albumItemMap, trashPathMap, 0L, "recovery");
            supportSQLiteDatabase.setTransactionSuccessful();
        } finally {
            // Ending the transaction without setTransactionSuccessful rolls back both updates, for
            // example when updateWithFlagAndStatus throws.
            supportSQLiteDatabase.endTransaction();
        }


        List<GlobalCloudItem> updateAfterRecovery = new ArrayList<>(validTrashItems.size());
        List entityManagerList = new ArrayList<>(validTrashItems.size());
        validTrashItems.forEach(item -> {
            // Only items that had a trash path are notified and recorded, matching the rows
            // actually updated.
            if (trashPathMap.keySet().contains(item.getMediaStoreFileId())) {
                updateAfterRecovery.add(item);
                // The record carries the item's stored localFile, not the trash path just written
                // to the row.
                entityManagerList.add(createFileHandlerRecord(FileHandleRecordHelper.HandleType.HANDLE_RECOVERY, getInvokerTag(), item.getLocalFile(), null, item.getCloudId(), 0L, item.getMediaStoreFileId()));
            } else {
                DefaultLogger.fd("GlobalCloudWithLocalFileRecoverTask", "recovery mark delete path fail cloudId[%s] - %s", item.getCloudId(), item.getLocalFile());
            }
        });
        // 通知云更新
        notifyCloudUpdate(supportSQLiteDatabase, updateAfterRecovery);
        notifyTrashUpdate(updateAfterRecovery);
        notifySyncRecovery(updateAfterRecovery);
        // 批量插入实体类
        if (entityManagerList.size() > 0) {
            GalleryEntityManager.getInstance().insert(entityManagerList);
        }
    }

    /**
     * 批量更新，服务器状态
     */
    public final void updateWithFlagAndStatus(SupportSQLiteDatabase db,
                                              List<Long> needUpdatedRecycle,
                                              Map<Long, Pair<GlobalCloudItem, RecoveryAlbumItem>> albumItemMap,
                                              Map<Long, String> trashPathMap,
                                              long localFlag,
                                              String serverStatus) {
        // A list that fails BaseMiscUtil.isValid returns before any transaction is opened.
        if (!BaseMiscUtil.isValid(needUpdatedRecycle)) {
            return;
        }
        try {
            // key: MediaStoreFileId
            Map<Long, Pair<GlobalCloudItem, RecoveryAlbumItem>> restoreRecycleItemPair = new HashMap<>();
            // The album map is keyed by cloud id, so it is re-keyed by MediaStoreFileId to match
            // the ids in needUpdatedRecycle.
            for (Map.Entry<Long, Pair<GlobalCloudItem, RecoveryAlbumItem>> entry :
                    albumItemMap.entrySet()) {
                restoreRecycleItemPair.put(entry.getValue().first.getMediaStoreFileId(), entry.getValue());
            }
            // Runs nested inside the caller's transaction. Errors are logged and rethrown.
            db.beginTransactionNonExclusive();
            // Despite its name, each cloudId here is a MediaStoreFileId; the row to update is
            // found through the pair's cloud id.
            for (long cloudId : needUpdatedRecycle) {
                ContentValues values = new ContentValues();
                values.put("localFlag", localFlag);
                values.put("delete_time", 0);
                values.put("serverStatus", serverStatus);
                // The file's trash path, keyed by the same MediaStoreFileId, becomes the row's
                // localFile.
                values.put("localFile", trashPathMap.get(cloudId));
                Pair<GlobalCloudItem, RecoveryAlbumItem> pair = restoreRecycleItemPair.get(cloudId);
                // An id with no resolved album pair is skipped, and its row stays unchanged.
                if (pair != null) {
                    values.put("localGroupId", pair.second.ablumId);
                    db.update("cloud", SQLiteDatabase.CONFLICT_NONE, values, "_id=?", new String[]{String.valueOf(pair.first.getCloudId())});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            DefaultLogger.e("GlobalCloudWithLocalFileRecoverTask", "sqlite error：" + e.getMessage());
            // The wrapped exception propagates out of the caller's try block, so the outer
            // transaction ends unmarked and rolls back.
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public String getInvokerTag() {
        return "GlobalCloudWithLocalFileRecoverTask";
    }

}
