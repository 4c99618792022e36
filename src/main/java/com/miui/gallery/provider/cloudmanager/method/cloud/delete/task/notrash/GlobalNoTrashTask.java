/*
 * Permanently removes a batch of items without moving them to the trash. The items are marked for
 * purge, then their rows are deleted from the cloud table and from the media cache using one
 * selection built from their cloud ids, and a trash count check is posted. A null or empty list
 * only logs an error and changes nothing.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.delete.task.notrash;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.bus.GalleryForegroundEventHelper;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalCloudItem;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalCloudUtils;
import com.miui.gallery.provider.cloudmanager.method.cloud.delete.task.base.GlobalDeleteBaseTask;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class GlobalNoTrashTask extends GlobalDeleteBaseTask {
    public GlobalNoTrashTask(Context context, List<GlobalCloudItem> list, Map<Long, Long> map, int deleteReason) {
        super(context, list, map, deleteReason);
    }

    @Override
    public String getInvokerTag() {
        return "GlobalNoTrashTask";
    }

    @Override
    public void executeBatch(SupportSQLiteDatabase supportSQLiteDatabase, MediaManager mediaManager, List<GlobalCloudItem> list) throws Exception {
        if (list != null && !list.isEmpty()) {
            final List mediaStoreIds = new ArrayList(list.size());
            final List cloudIds = new ArrayList(list.size());
            list.forEach(new Consumer<GlobalCloudItem>() {
                @Override
                public void accept(GlobalCloudItem globalCloudItem) {
                    mediaStoreIds.add(Long.valueOf(globalCloudItem.getMediaStoreFileId()));
                    cloudIds.add(Long.valueOf(globalCloudItem.getCloudId()));
                }
            });
            // Purge marking happens before the rows are deleted, while the items still have their
            // database rows.
            GlobalCloudUtils.markGlobalCloudItemListPurge(list);
            // The same cloud-id selection is applied to both the cloud table and the media cache,
            // so both are keyed by cloud id and stay in step.
            String cloudIdSelection = getCloudIdSelection(cloudIds);
            supportSQLiteDatabase.delete("cloud", cloudIdSelection, null);
            mediaManager.delete(cloudIdSelection, null);
            // Posted after both deletions so the trash count check sees the rows already removed.
            GalleryForegroundEventHelper.postCheckIfTrashCountChange();
            return;
        }
        DefaultLogger.e("GlobalNoTrashTask", "delete error, no need to delete for no items");
    }
}
