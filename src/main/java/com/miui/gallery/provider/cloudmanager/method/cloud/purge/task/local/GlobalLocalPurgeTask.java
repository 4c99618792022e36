/*
 * Purges a batch of trash items without deleting any file itself: a non-empty batch is marked
 * purged, its trash rows are cleared in the database, the trash UI is notified, and then one
 * file-handle record per item is written in a single insert. Whether `mForceLocalPurge` was set at
 * construction decides which handle type those records carry. The steps run in a fixed order
 * inside `executeBatch`, so an exception from clearing or notifying leaves no records inserted.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.purge.task.local;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalCloudItem;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalCloudUtils;
import com.miui.gallery.provider.cloudmanager.method.cloud.purge.task.base.GlobalBasePurgeTask;
import com.miui.gallery.util.FileHandleRecordHelper;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class GlobalLocalPurgeTask extends GlobalBasePurgeTask {
    private static final String TAG = "galleryAction_Method_GlobalLocalPurgeTask";

    /**
     * Fixed at construction; true records `HANDLE_PURGE_FORCE_LOCAL`, false records
     * `HANDLE_Purge`, for every item in each batch.
     */
    public final boolean mForceLocalPurge;

    public GlobalLocalPurgeTask(Context context, List<GlobalCloudItem> items, Map<Long, Long> resultKeyMap, boolean forceLocalPurge) {
        super(context, items, resultKeyMap);
        mForceLocalPurge = forceLocalPurge;
    }

    @Override
    public String getInvokerTag() {
        return TAG;
    }

    @Override
    public void executeBatch(SupportSQLiteDatabase db, MediaManager mediaManager, List<GlobalCloudItem> items) throws Exception {
        // A null or empty batch only logs and returns, so nothing is marked, cleared, notified or
        // recorded.
        if (items == null || items.isEmpty()) {
            DefaultLogger.e(TAG, "purge error, no need to purge for no items");
            return;
        }

        getMediaKeyMap(items);

        // 标记上本地的状态
        GlobalCloudUtils.markGlobalCloudItemListPurge(items);

        // 将本地和云端的的回收站数据进行清除
        clearLocalCloudTrash(db, items);

        // 只需要通知回收站 UI 层更新就行了
        notifyTrashPurged(items);

        // 记录文件的状态信息
        FileHandleRecordHelper.HandleType operationType = mForceLocalPurge ?
                FileHandleRecordHelper.HandleType.HANDLE_PURGE_FORCE_LOCAL : FileHandleRecordHelper.HandleType.HANDLE_Purge;
        // Records are built only after the trash rows are cleared and the UI notified, so they
        // describe completed purges.
        List fileHandleRecords = new ArrayList<>(items.size());
        items.forEach(new Consumer<GlobalCloudItem>() {
            @Override
            public void accept(GlobalCloudItem globalCloudItem) {
                // One record per item, so the list ends up with exactly `items.size()` entries,
                // each carrying the item's local file path, cloud id and media store file id.
                fileHandleRecords.add(createFileHandlerRecord(operationType, getInvokerTag(), globalCloudItem.getLocalFile(), null, globalCloudItem.getCloudId(), 0L, globalCloudItem.getMediaStoreFileId()));
            }
        });

        if (fileHandleRecords.size() > 0) {
            GalleryEntityManager.getInstance().insert(fileHandleRecords);
        }
    }


}
