/*
 * Moves a batch of cloud items that have a local file into the trash by way of MediaStore. The
 * task marks the items as trashed, then queries MediaStore for path and expiry. Items not found
 * there have their MediaStore id looked up again by file path; when a new id is found it is stored
 * and the item is marked again. A second query then decides the outcome. Items it finds are
 * flagged in the cloud table, sent to Google trash sync, removed from the media cache and given
 * file handle and delete records; the rest get result -102. A trash URI is notified for every
 * item.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.delete.task.cloud;

import android.content.Context;
import android.net.Uri;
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
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.FileHandleRecordHelper;
import com.miui.gallery.util.deleterecorder.DeleteRecord;
import com.miui.gallery.util.deleterecorder.DeleteRecorder;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class GlobalCloudWithLocalFileDeleteTask extends GlobalDeleteBaseTask {

    public GlobalCloudWithLocalFileDeleteTask(Context context, List<GlobalCloudItem> itemList, Map<Long, Long> originFileIdWithAlbumIdMap, int deleteReason) {
        super(context, itemList, originFileIdWithAlbumIdMap, deleteReason);
    }

    @Override
    public String getInvokerTag() {
        // Tag passed into each file handle record this task creates.
        return "GlobalCloudWithLocalFileDeleteTask";
    }

    @Override
    public void executeBatch(SupportSQLiteDatabase db, MediaManager mm, List<GlobalCloudItem> batchList) throws Exception {
        // Only positive MediaStore ids take part in the first query; the whole batch is still
        // passed to the trash mark below.
        List<Long> mediaIdList = batchList.stream().filter(cloudItem -> cloudItem.getMediaStoreFileId() > 0).map(cloudItem -> cloudItem.getMediaStoreFileId()).collect(Collectors.toList());
        // mark cloud store trash
        GlobalCloudUtils.markGlobalCloudItemListTrash(batchList, true);
        // Keys of this map are the MediaStore ids the first query found.
        Map<Long, Pair<String, Long>> existMap = MediaStoreUtils.queryMediaFilePathAndDateExpiresTime(mediaIdList);
        // The list is reused to gather the ids for the second query, including any recovered ones.
        mediaIdList.clear();
        List<GlobalCloudItem> needRetryTrashCloudItemList = new ArrayList<>();
        for (int index = 0 ; index < batchList.size(); index++) {
            GlobalCloudItem cloudItem = batchList.get(index);
            // Recovery path: an item stored with id 100 whose file now resolves to id 250 has its
            // cloud row updated by path to 250 and is queued to be marked again.
            if (!existMap.keySet().contains(cloudItem.getMediaStoreFileId())) {
                long newMediaStoreFileId = MediaStoreUtils.queryMediaIdByFilePath(GalleryApp.sGetAndroidContext(), cloudItem.getLocalFile());
                // If the lookup gives the same id or a non-positive one, the item keeps its id and
                // succeeds only if the second query finds it.
                if (cloudItem.getMediaStoreFileId() != newMediaStoreFileId && newMediaStoreFileId > 0) {
                    GlobalCloudUtils.updateMediaStoreIdByLocalFilePath(db, cloudItem.getLocalFile(), newMediaStoreFileId);
                    cloudItem.setMediaStoreFileId(newMediaStoreFileId);
                    needRetryTrashCloudItemList.add(cloudItem);
                }
            }
            // Every positive id goes into the second query, whether the item was recovered or not.
            if (cloudItem.getMediaStoreFileId() > 0) {
                mediaIdList.add(cloudItem.getMediaStoreFileId());
            }
        }
        
        if (BaseMiscUtil.isValid(needRetryTrashCloudItemList)) {
            GlobalCloudUtils.markGlobalCloudItemListTrash(needRetryTrashCloudItemList, true);
        }
        // Only the ids this query finds count as succeeded; the cloud update, cache removal and
        // delete records all use this map.
        Map<Long, Pair<String, Long>> successMap = MediaStoreUtils.queryMediaFilePathAndDateExpiresTime(mediaIdList);
        List<String> syncGoogleMediaIds = new ArrayList<>(batchList.size());
        List fileHandleRecords = new ArrayList<>(batchList.size());
        batchList.stream().forEach(new Consumer<GlobalCloudItem>() {
            @Override
            public void accept(GlobalCloudItem globalItem) {
                if (successMap.keySet().contains(globalItem.getMediaStoreFileId())) {
                    DefaultLogger.v("GlobalCloudWithLocalFileDeleteTask", "del mark delete path success [%s] - %s", globalItem.getCloudId(), globalItem.getLocalFile());
                    // A succeeded item maps its cloud id to itself; a failed one maps to -102.
                    fillResult(globalItem.getCloudId(), globalItem.getCloudId());
                    syncGoogleMediaIds.add(globalItem.getGoogleMediaId());
                    fileHandleRecords.add(createFileHandlerRecord(FileHandleRecordHelper.HandleType.DELETE, getInvokerTag(), globalItem.getLocalFile(), null, globalItem.getCloudId(), 0L, globalItem.getMediaStoreFileId()));
                } else {
                    DefaultLogger.e("GlobalCloudWithLocalFileDeleteTask", "del mark delete path fail [%s] - %s", globalItem.getCloudId(), globalItem.getLocalFile());
                    fillResult(globalItem.getCloudId(), -102L);
                }
            }
        });

        // update cloud local_flag
        updateLocalFlagAndPathByMediaIds(db, 2, "custom", successMap, System.currentTimeMillis());
        // Only succeeded items contributed Google ids, so failed items are not sent to trash sync.
        notifySyncTrash(syncGoogleMediaIds);
        // Cache entries are removed only for the items found in successMap.
        List<?> deletedCloudIds = batchList.stream()
                .filter(cloudItem -> successMap.keySet().contains(cloudItem.getMediaStoreFileId()))
                .map(cloudItem -> cloudItem.getCloudId()).collect(Collectors.toList());
        if (!deletedCloudIds.isEmpty()) {
            // Removes the media cache rows by cloud _id; for example ids 7 and 9 give "_id IN
            // (7,9)".
            mm.delete(String.format("%s IN (%s)",
                    "_id",
                    TextUtils.join(",", deletedCloudIds)), null);
        }

        // URIs are built for every item in the batch, failed ones included, in the form
        // trash_bin?_id=<cloudId>.
        List<Uri> trashItemUriList = new ArrayList<>();
        batchList.forEach(new Consumer<GlobalCloudItem>() {
            @Override
            public void accept(GlobalCloudItem globalCloudItem) {
                Uri uri = GalleryContract.AUTHORITY_URI.buildUpon()
                        .appendPath("trash_bin")
                        .appendQueryParameter("_id", String.valueOf(globalCloudItem.getCloudId()))
                        .build();
                trashItemUriList.add(uri);
            }
        });
        GalleryApp.sGetAndroidContext().getContentResolver().notifyChange(trashItemUriList, null, 4);
        // FileHandleRecord
        if (fileHandleRecords.size() > 0) {
            // All file handle records of the batch go into a single insert.
            GalleryEntityManager.getInstance().insert(fileHandleRecords);
        }

        // Delete records cover only the items found in successMap, like the cache removal above.
        List<DeleteRecord> deleteRecordList = batchList.stream()
                .filter(cloudItem -> successMap.keySet().contains(cloudItem.getMediaStoreFileId()))
                .map(cloudItem -> new DeleteRecord(mDeleteReason, cloudItem.getLocalFile(), "GlobalCloudWithLocalFileDeleteTask"))
                .collect(Collectors.toList());
        if (deleteRecordList.size() > 0) {
            // Runs last, after the database, cache and notification steps.
            DeleteRecorder.getInstance().record(deleteRecordList.toArray(new DeleteRecord[deleteRecordList.size()]));
        }
    }
}
