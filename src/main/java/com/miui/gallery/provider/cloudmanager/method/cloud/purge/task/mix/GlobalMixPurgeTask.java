/*
 * Purges a batch of trash items by first deleting each item's file on disk and then clearing their
 * trash rows and notifying the trash UI. Files are resolved through one `FileOperation` session
 * with QUERY permission. A purge record is written one item at a time, only when `delete` reports
 * success. Items whose file is missing or fails to delete still have their trash rows cleared,
 * since clearing runs over the whole batch after the loop.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.purge.task.mix;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalCloudItem;
import com.miui.gallery.provider.cloudmanager.method.cloud.purge.task.base.GlobalBasePurgeTask;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;
import com.miui.gallery.util.FileHandleRecordHelper;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class GlobalMixPurgeTask extends GlobalBasePurgeTask {
    private static final String TAG = "GlobalMixPurgeTask";

    public GlobalMixPurgeTask(Context context, List<GlobalCloudItem> items, Map<Long, Long> resultKeyMap) {
        super(context, items, resultKeyMap);
    }

    @Override
    public String getInvokerTag() {
        return TAG;
    }

    @Override
    public void executeBatch(SupportSQLiteDatabase db, MediaManager mediaManager, List<GlobalCloudItem> items) throws Exception {
        // A null or empty batch only logs and returns, so no session is opened and nothing is
        // cleared or notified.
        if (items == null || items.isEmpty()) {
            DefaultLogger.e(TAG, "purge error, no need to purge for no items");
            return;
        }
        // The try-with-resources closes the session after every file has been handled and before
        // any database work starts.
        try (FileOperation fileOperation = FileOperation.begin(TAG, TAG)) {
            items.forEach(new Consumer<GlobalCloudItem>() {
                @Override
                public void accept(GlobalCloudItem globalCloudItem) {
                    DocumentFile documentFile = fileOperation.getDocumentFile(globalCloudItem.getLocalFile(), IStoragePermissionStrategy.Permission.QUERY);
                    // A missing or unresolved file is skipped without a record, but the item still
                    // goes through `clearLocalCloudTrash` below.
                    if (documentFile == null || !documentFile.exists()) {
                        return;
                    }

                    boolean result = documentFile.delete();
                    // Logged at error level for every attempted delete, whether it succeeded or
                    // not.
                    DefaultLogger.e(TAG, "purge mix file delete file [%s] - result[%s] - %s", globalCloudItem.getCloudId(), result, globalCloudItem.getLocalFile());
                    // A failed delete writes no record.
                    if (result) {
                        FileHandleRecordHelper.recordFilePurge(globalCloudItem.getLocalFile(), getInvokerTag(), globalCloudItem.getCloudId(), 0L, globalCloudItem.getMediaStoreFileId());
                    }
                }
            });
        }

        // 将本地和云端的的回收站数据进行清除
        clearLocalCloudTrash(db, items);

        // 只需要通知回收站 UI 层更新就行了
        notifyTrashPurged(items);
    }
}
