/*
 * Moves cloud items with no local file into the trash without touching MediaStore. Every item in
 * the batch counts as succeeded: its result maps its cloud id to itself, and its Google id and
 * file handle record are collected. A single SQL statement then flags all the rows. After that
 * come the Google trash request, the media cache removal, the trash URI notifications, the
 * trash-count check and the file handle and delete records, in that order.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.delete.task.cloud;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.bus.GalleryForegroundEventHelper;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalCloudItem;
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

public class GlobalCloudWithoutLocalFileDeleteTask extends GlobalDeleteBaseTask {

    public GlobalCloudWithoutLocalFileDeleteTask(Context context, List<GlobalCloudItem> itemList, Map<Long, Long> originFileIdWithAlbumIdMap, int deleteReason) {
        super(context, itemList, originFileIdWithAlbumIdMap, deleteReason);
    }

    @Override
    public String getInvokerTag() {
        return "GlobalCloudWithoutLocalFileDeleteTask";
    }

    @Override
    public void executeBatch(SupportSQLiteDatabase db, MediaManager mm, List<GlobalCloudItem> batchList) throws Exception {
        List<String> syncGoogleMediaIds = new ArrayList<>(batchList.size());
        List fileHandleRecords = new ArrayList<>(batchList.size());
        batchList.stream().forEach(new Consumer<GlobalCloudItem>() {
            @Override
            public void accept(GlobalCloudItem globalItem) {
                // There is no per-item check here, so this task never reports -102.
                fillResult(globalItem.getCloudId(), globalItem.getCloudId());
                syncGoogleMediaIds.add(globalItem.getGoogleMediaId());
                fileHandleRecords.add(createFileHandlerRecord(FileHandleRecordHelper.HandleType.DELETE, getInvokerTag(), globalItem.getLocalFile(), null, globalItem.getCloudId(), 0L, globalItem.getMediaStoreFileId()));
            }
        });
        // update cloud local_flag
        updateLocalFlagByCloudIds(db, batchList, System.currentTimeMillis());
        // Runs only after the cloud update returns; an exception from updateLocalFlagByCloudIds
        // stops the rest of executeBatch.
        notifySyncTrash(syncGoogleMediaIds);
        // For example, cloud ids 7 and 9 give "_id IN (7,9)" for the media cache removal.
        mm.delete(String.format("%s IN (%s)",
                "_id",
                TextUtils.join(",", batchList.stream().map(cloudItem -> cloudItem.getCloudId()).collect(Collectors.toList()))), null);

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
        // Posted on every run; the base class method instead posts only when its update succeeds.
        GalleryForegroundEventHelper.postCheckIfTrashCountChange();
        // FileHandleRecord
        if (fileHandleRecords.size() > 0) {
            GalleryEntityManager.getInstance().insert(fileHandleRecords);
        }

        // Every item in the batch gets a delete record with this task's tag and the given reason.
        List<DeleteRecord> deleteRecordList = batchList.stream()
                .map(cloudItem -> new DeleteRecord(mDeleteReason, cloudItem.getLocalFile(), "GlobalCloudWithoutLocalFileDeleteTask"))
                .collect(Collectors.toList());
        if (deleteRecordList.size() > 0) {
            DeleteRecorder.getInstance().record(deleteRecordList.toArray(new DeleteRecord[deleteRecordList.size()]));
        }
    }

    /**
     * In one statement, sets localFlag 2 and delete_time, clears localFile and resets
     * media_store_file_id to 0. A null or empty list does nothing. SQL errors are logged and
     * rethrown, so executeBatch stops.
     */
    public final void updateLocalFlagByCloudIds(SupportSQLiteDatabase db, List<GlobalCloudItem> cloudItemList, Long deleteTime) {
        if (!BaseMiscUtil.isValid(cloudItemList)) {
            return;
        }
        try {
            List<Long> cloudIds = new ArrayList<>(cloudItemList.size());
            cloudItemList.forEach(cloudItem -> cloudIds.add(cloudItem.getCloudId()));
            // For example, deleteTime 5000 and cloud ids 3 and 8 give "... delete_time = 5000 ...
            // WHERE _id in (3,8)".
            db.execSQL(new StringBuilder().append(String.format("UPDATE cloud SET localFlag = 2, delete_time = %s, localFile = null, media_store_file_id = 0 WHERE _id in (%s)",
                    deleteTime, TextUtils.join(",", cloudIds)
            )).toString());
        } catch (Exception e) {
            DefaultLogger.e("GlobalCloudWithoutLocalFileDeleteTask", "sqlite error：" + e.getMessage());
            throw e;
        }
    }
}
