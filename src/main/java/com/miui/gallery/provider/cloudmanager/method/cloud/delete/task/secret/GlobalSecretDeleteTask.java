/*
 * Moves a batch of secret-album items into the trash by copying each file to a hidden ".TRASHED_"
 * sibling and deleting the original. For each item, inside its own FileOperation, the file is
 * looked up with query permission; missing files and failed copies get a negative result code and
 * are left alone. On a successful copy the cloud row is rewritten to local flag 2, the current
 * delete time, an expire time of 0 and the copy's path, then the original is deleted. Each copied
 * item gets a file-delete record and is queued for cache removal and trash-bin notification. After
 * the loop the queued ids leave the media cache, trash-bin observers are notified and a trash
 * count check is posted.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.delete.task.secret;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.bus.GalleryForegroundEventHelper;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalCloudItem;
import com.miui.gallery.provider.cloudmanager.method.cloud.delete.task.base.GlobalDeleteBaseTask;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;
import com.miui.gallery.util.FileHandleRecordHelper;
import com.miui.gallery.util.deleterecorder.DeleteRecord;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class GlobalSecretDeleteTask extends GlobalDeleteBaseTask {
    public GlobalSecretDeleteTask(Context context, List<GlobalCloudItem> list, Map<Long, Long> map, int deleteReason) {
        super(context, list, map, deleteReason);
    }

    @Override
    public String getInvokerTag() {
        return "GlobalSecretDeleteTask";
    }

    @Override
    public void executeBatch(SupportSQLiteDatabase supportSQLiteDatabase, MediaManager mediaManager, List<GlobalCloudItem> list) throws Exception {
        // A null or empty list returns without logging, notifying or posting anything.
        if (list != null && !list.isEmpty()) {
            final List deleteRecords = new ArrayList(list.size());
            final List delCloudIds = new ArrayList(list.size());
            final List trashItemUriList = new ArrayList();
            list.forEach(new Consumer<GlobalCloudItem>() {
                @Override
                public void accept(GlobalCloudItem globalCloudItem) {
                    // Try-with-resources closes each item's FileOperation before the next item
                    // starts, even when a step inside fails.
                    try (FileOperation begin = FileOperation.begin("GlobalSecretDeleteTask", "secretDelete")) {
                        DocumentFile documentFile = begin.getDocumentFile(globalCloudItem.getLocalFile(), IStoragePermissionStrategy.Permission.QUERY);
                        // A missing path, an absent file or a directory all count as no local file
                        // and get result -128.
                        if (documentFile == null || !documentFile.exists() || !documentFile.isFile()) {
                            DefaultLogger.e("GlobalSecretDeleteTask", "Delete secret no localfile : %d - %s", Long.valueOf(globalCloudItem.getCloudId()), globalCloudItem.getLocalFile());
                            fillResult(globalCloudItem.getCloudId(), -128L);
                        } else {
                            // Keep a ".TRASHED_" copy beside the original so it can be restored from trash
                            String trashedName = ".TRASHED_" + documentFile.getName();
                            // The copy sits in the original's parent directory: for "/a/b/x.jpg"
                            // with document name "x.jpg" the target is "/a/b/.TRASHED_x.jpg".
                            String absolutePath = new File(new File(globalCloudItem.getLocalFile()).getParent(), trashedName).getAbsolutePath();
                            // The row is changed only after the copy succeeds; on failure the item
                            // gets -101 and keeps its original file and row.
                            if (!begin.copyAction(globalCloudItem.getLocalFile(), absolutePath).run()) {
                                DefaultLogger.e("GlobalSecretDeleteTask", "del secret File [%s] to [%s] fail.", globalCloudItem.getLocalFile(), absolutePath);
                                fillResult(globalCloudItem.getCloudId(), -101L);
                            } else {
                                DefaultLogger.d("GlobalSecretDeleteTask", "del secret File [%s] to [%s] success.", globalCloudItem.getLocalFile(), absolutePath);
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("localFlag", (Integer) 2);
                                contentValues.put("delete_time", Long.valueOf(System.currentTimeMillis()));
                                contentValues.put("expire_time", (Integer) 0);
                                contentValues.put("localFile", absolutePath);
                                // The row is matched by its cloud id in _id and now points
                                // localFile at the trashed copy.
                                supportSQLiteDatabase.update("cloud", SQLiteDatabase.CONFLICT_NONE, contentValues, "_id=?", new String[]{String.valueOf(globalCloudItem.getCloudId())});
                                // A failed delete of the original is only logged; the item is
                                // still recorded and queued because its row already points at the
                                // copy.
                                if (!documentFile.delete()) {
                                    DefaultLogger.e("GlobalSecretDeleteTask", "del secret origin File fail [%s]", globalCloudItem.getLocalFile());
                                } else {
                                    DefaultLogger.e("GlobalSecretDeleteTask", "del secret success cloudId[%s] - %s", Long.valueOf(globalCloudItem.getCloudId()), globalCloudItem.getLocalFile());
                                }
                                FileHandleRecordHelper.recordFileDelete(globalCloudItem.getLocalFile(), GlobalSecretDeleteTask.this.getInvokerTag(), globalCloudItem.getCloudId(), 0L, globalCloudItem.getMediaStoreFileId());
                                deleteRecords.add(new DeleteRecord(mDeleteReason, globalCloudItem.getLocalFile(), "GlobalSecretDeleteTask"));
                                delCloudIds.add(Long.valueOf(globalCloudItem.getCloudId()));
                                trashItemUriList.add(GalleryContract.AUTHORITY_URI.buildUpon().appendPath("trash_bin").appendQueryParameter("_id", String.valueOf(globalCloudItem.getCloudId())).build());
                            }
                        }
                    }
                }
            });
            // The cache selection lists only the cloud ids of items whose copy succeeded.
            mediaManager.delete(String.format("%s IN (%s)", "_id", TextUtils.join(",", delCloudIds)), null);
            // Every trash-bin URI collected in the loop is sent in one notifyChange call.
            GalleryApp.sGetAndroidContext().getContentResolver().notifyChange(trashItemUriList, null, 4);
            GalleryForegroundEventHelper.postCheckIfTrashCountChange();
        }
    }
}
