/*
 * Purges items that were already synced to the cloud, the SYNC group of a purge request.
 * executeBatch first marks the in-memory items as purged. It then sets their cloud rows to
 * toBePurged and requests remote deletion. Next it records each cloud id as handled and notifies
 * trash observers. Finally it stores one purge record per item through GalleryEntityManager. A
 * null or empty batch only logs an error and changes nothing.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.purge.task.cloud;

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

public class GlobalCloudPurgeTask extends GlobalBasePurgeTask {

    public GlobalCloudPurgeTask(Context context, List<GlobalCloudItem> cloudItems, Map<Long, Long> successMap) {
        super(context, cloudItems, successMap);
    }

    @Override
    public String getInvokerTag() {
        return "galleryAction_Method_GlobalCloudPurgeTask";
    }

    @Override
    public void executeBatch(SupportSQLiteDatabase db, MediaManager manager, List<GlobalCloudItem> cloudItems) throws Exception {
        if (cloudItems == null || cloudItems.isEmpty()) {
            DefaultLogger.e(getInvokerTag(), "purge error, no need to purge for no items");
            return;
        }

        List<Long> cloudItemIds = new ArrayList<>(cloudItems.size());
        cloudItems.forEach(item -> {
            if (item.getMediaStoreFileId() > 0) {
                cloudItemIds.add(item.getMediaStoreFileId());
            }
        });

        // The item objects are marked before the database update and the notifications that
        // follow.
        GlobalCloudUtils.markGlobalCloudItemListPurge(cloudItems);

        // 置为purge状态
        markSyncCloudPurge(db, cloudItems);

        // 通知回收站数据被刷新
        notifyTrashPurged(cloudItems);
        // Each record is of purge type and holds the item's local file, its cloud id and its
        // MediaStore file id, with no second path and 0 in the slot between the two ids.
        List records = new ArrayList<>(cloudItems.size());
        cloudItems.forEach(new Consumer<GlobalCloudItem>() {
            @Override
            public void accept(GlobalCloudItem item) {
                records.add(createFileHandlerRecord(FileHandleRecordHelper.HandleType.HANDLE_Purge, getInvokerTag(), item.getLocalFile(),
                        null, item.getCloudId(), 0L, item.getMediaStoreFileId()));
            }
        });
        // One record is added per item, and the batch is non-empty here, so the records are
        // inserted as a single list in one call.
        if (records.size() > 0) {
            GalleryEntityManager.getInstance().insert(records);
        }
    }
}
