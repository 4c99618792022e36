/*
 * Moves a batch of local gallery items into the trash through MediaStore and gives each item a
 * result. executeBatch first drops items whose file is still being processed, unless processing
 * operations are supported, then marks the rest as trash and queries MediaStore by their ids.
 * Items missing from that answer get their MediaStore id re-resolved from the file path, written
 * back to the database and marked again. A second query decides success: found items get their own
 * cloud id as result, a file-handle record, a row update, removal from the media cache and a
 * delete record, while the others get a negative code.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.delete.task.local;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalCloudItem;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalCloudUtils;
import com.miui.gallery.provider.cloudmanager.method.cloud.MediaStoreUtils;
import com.miui.gallery.provider.cloudmanager.method.cloud.delete.task.base.GlobalDeleteBaseTask;
import com.miui.gallery.provider.processing.ProcessingMediaHelper;
import com.miui.gallery.provider.processing.ProcessingMediaManager;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.FileHandleRecordHelper;
import com.miui.gallery.util.Scheme;
import com.miui.gallery.util.deleterecorder.DeleteRecord;
import com.miui.gallery.util.deleterecorder.DeleteRecorder;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * Local-file variant of the batch delete task; fillResult, mDeleteReason and the record and
 * row-update helpers used below come from the base class.
 */
public class GlobalLocalDeleteTask extends GlobalDeleteBaseTask {
    public GlobalLocalDeleteTask(Context context, List<GlobalCloudItem> list, Map<Long, Long> map, int deleteReason) {
        super(context, list, map, deleteReason);
    }

    @Override
    public String getInvokerTag() {
        return "GlobalLocalDeleteTask";
    }

    /**
     * Each item that reaches this method gets one fillResult call here, unless an exception
     * interrupts: -133 when skipped as processing, otherwise its own cloud id on success or -102
     * on failure.
     */
    @Override
    public void executeBatch(SupportSQLiteDatabase supportSQLiteDatabase, MediaManager mediaManager, List<GlobalCloudItem> list) throws Exception {
        List<GlobalCloudItem> batchItems;
        // When processing operations are supported, items still in processing are kept in the
        // batch instead of being filtered out.
        if (ProcessingMediaManager.SUPPORT_PROCESSING_OPERATE.get(null).booleanValue()) {
            DefaultLogger.d("GlobalLocalDeleteTask", "support processing operate, skip filter processing image");
            batchItems = list;
        } else {
            ArrayList<GlobalCloudItem> unprocessedItems = new ArrayList<>();
            for (GlobalCloudItem globalCloudItem : list) {
                String localFile = globalCloudItem.getLocalFile();
                // The processing check is keyed by the local path wrapped as a file-scheme URI.
                if (ProcessingMediaHelper.getInstance().isMediaInProcessing(Scheme.FILE.wrap(localFile))) {
                    fillResult(globalCloudItem.getCloudId(), -133L);
                    DefaultLogger.i("GlobalLocalDeleteTask", "skip delete processing image [%s]", localFile);
                } else {
                    unprocessedItems.add(globalCloudItem);
                }
            }
            batchItems = unprocessedItems;
        }
        // Stop when no items remain, for example when every item was still processing, so no
        // MediaStore query or notification runs for an empty batch.
        if (!BaseMiscUtil.isValid(batchItems)) {
            return;
        }
        DefaultLogger.i("GlobalLocalDeleteTask", "prepare mark trash, batchItems size = [%s]", Integer.valueOf(batchItems.size()));
        // Only positive MediaStore ids are queried; an item with id 0 can never appear in the
        // answer, so the loop below re-resolves it by path.
        List mediaStoreIds = batchItems.stream()
                .filter(globalCloudItem -> globalCloudItem.getMediaStoreFileId() > 0L)
                .map(globalCloudItem -> Long.valueOf(globalCloudItem.getMediaStoreFileId()))
                .collect(Collectors.toList());
        GlobalCloudUtils.markGlobalCloudItemListTrash(batchItems, true);
        // The keys of this map are the MediaStore ids that were found; only membership in the key
        // set is used here.
        Map<Long, Pair<String, Long>> queryMediaFilePathAndDateExpiresTime = MediaStoreUtils.queryMediaFilePathAndDateExpiresTime(mediaStoreIds);
        ArrayList<GlobalCloudItem> updatedItems = new ArrayList<>();
        // The list is reused to hold the ids after re-resolution. Example: ids 10 and 0, the query
        // finds 10, the path of the second item resolves to 25, so the list becomes [10, 25].
        mediaStoreIds.clear();
        // Items not found in MediaStore may hold a stale id; re-resolve it by file path
        for (int i = 0; i < batchItems.size(); i++) {
            GlobalCloudItem item = batchItems.get(i);
            if (!queryMediaFilePathAndDateExpiresTime.keySet().contains(Long.valueOf(item.getMediaStoreFileId()))) {
                long queryMediaIdByFilePath = MediaStoreUtils.queryMediaIdByFilePath(GalleryApp.sGetAndroidContext(), item.getLocalFile());
                // The stored id is replaced only by a positive id that differs from it; an item
                // whose path lookup gives 0 or the same id keeps its id and will fail the second
                // query if that id is still unknown.
                if (item.getMediaStoreFileId() != queryMediaIdByFilePath && queryMediaIdByFilePath > 0) {
                    GlobalCloudUtils.updateMediaStoreIdByLocalFilePath(supportSQLiteDatabase, item.getLocalFile(), queryMediaIdByFilePath);
                    item.setMediaStoreFileId(queryMediaIdByFilePath);
                    updatedItems.add(item);
                }
            }
            if (item.getMediaStoreFileId() > 0) {
                mediaStoreIds.add(Long.valueOf(item.getMediaStoreFileId()));
            }
        }
        // Only re-resolved items are marked again, now carrying their new MediaStore ids.
        if (BaseMiscUtil.isValid(updatedItems)) {
            GlobalCloudUtils.markGlobalCloudItemListTrash(updatedItems, true);
        }
        // This second lookup is the sole test of success for every item in the batch.
        final Map<Long, Pair<String, Long>> successMap = MediaStoreUtils.queryMediaFilePathAndDateExpiresTime(mediaStoreIds);
        final List fileHandleRecords = new ArrayList(batchItems.size());
        batchItems.stream().forEach(new Consumer<GlobalCloudItem>() {
            @Override
            public void accept(GlobalCloudItem globalCloudItem) {
                // Success is judged by the item's current MediaStore id, including one updated in
                // the loop above.
                if (successMap.keySet().contains(Long.valueOf(globalCloudItem.getMediaStoreFileId()))) {
                    fillResult(globalCloudItem.getCloudId(), globalCloudItem.getCloudId());
                    List records = fileHandleRecords;
                    GlobalLocalDeleteTask globalLocalDeleteTask = GlobalLocalDeleteTask.this;
                    records.add(globalLocalDeleteTask.createFileHandlerRecord(FileHandleRecordHelper.HandleType.DELETE, globalLocalDeleteTask.getInvokerTag(), globalCloudItem.getLocalFile(), null, globalCloudItem.getCloudId(), 0L, globalCloudItem.getMediaStoreFileId()));
                    return;
                }
                DefaultLogger.fd("GlobalLocalDeleteTask", "del mark delete path fail CloudId = [%s]，MediaStoreFileId = [%s] - %s", Long.valueOf(globalCloudItem.getCloudId()), Long.valueOf(globalCloudItem.getMediaStoreFileId()), globalCloudItem.getLocalFile());
                fillResult(globalCloudItem.getCloudId(), -102L);
            }
        });
        // Only successMap is passed, so only the media ids found by the second query take part in
        // this update with flag 2 and the current time.
        updateLocalFlagAndPathByMediaIds(supportSQLiteDatabase, 2, null, successMap, System.currentTimeMillis());
        // Only the items found in successMap leave the media cache.
        List deletedCloudIds = batchItems.stream()
                .filter(globalCloudItem -> successMap.keySet().contains(Long.valueOf(globalCloudItem.getMediaStoreFileId())))
                .map(globalCloudItem -> Long.valueOf(globalCloudItem.getCloudId()))
                .collect(Collectors.toList());
        // The empty check avoids building an "_id IN ()" selection; with cloud ids 5 and 9 the
        // selection is "_id IN (5,9)".
        if (!deletedCloudIds.isEmpty()) {
            mediaManager.delete(String.format("%s IN (%s)", "_id", TextUtils.join(",", deletedCloudIds)), null);
        }
        // URIs are built for every batch item, failed ones included, and sent in a single
        // notifyChange call.
        final List trashItemUriList = new ArrayList();
        batchItems.forEach(new Consumer<GlobalCloudItem>() {
            @Override
            public void accept(GlobalCloudItem globalCloudItem) {
                trashItemUriList.add(GalleryContract.AUTHORITY_URI.buildUpon().appendPath("trash_bin").appendQueryParameter("_id", String.valueOf(globalCloudItem.getCloudId())).build());
            }
        });
        GalleryApp.sGetAndroidContext().getContentResolver().notifyChange(trashItemUriList, null, 4);
        // File-handle records exist only for successful items, so the insert is skipped when all
        // failed.
        if (fileHandleRecords.size() > 0) {
            GalleryEntityManager.getInstance().insert(fileHandleRecords);
        }
        // Delete records use the base class's delete reason and, like the cache removal, cover
        // only the items found in successMap.
        List deleteRecords = batchItems.stream()
                .filter(globalCloudItem -> successMap.keySet().contains(Long.valueOf(globalCloudItem.getMediaStoreFileId())))
                .map(globalCloudItem -> new DeleteRecord(this.mDeleteReason, globalCloudItem.getLocalFile(), "GlobalLocalDeleteTask"))
                .collect(Collectors.toList());
        if (deleteRecords.size() > 0) {
            DeleteRecorder.getInstance().record((DeleteRecord[]) deleteRecords.toArray(new DeleteRecord[deleteRecords.size()]));
        }
    }
}
