/*
 * Clears cloud-sync state from gallery cloud rows that are in the trash or marked deleted on the
 * server. processTrashItemInner selects synced rows whose localFlag is 2 or whose serverStatus is
 * 'deleted' or 'toBePurged'. It checks each row's local file through one FileOperation and sorts
 * the ids into a reset list and a delete list. The delete list is marked cleanLocal and the reset
 * list is detached from the server, then one FileHandleRecord is stored per deleted id.
 * processTrashItems runs this and then notifies trash-bin observers.
 */
package com.miui.gallery.account;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cloudmanager.handleFile.FileHandleRecord;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.FileHandleRecordHelper;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.SyncLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountTrashUtils {
    public static void onAccountDelete(int userId) {
    }

    /**
     * Exceptions from the scan and the updates are only printed, so the trash-bin change
     * notification below still goes out when processing stops part-way.
     */
    public static void processTrashItems() {
        try {
            processTrashItemInner();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        GalleryApp.sGetAndroidContext().getContentResolver().notifyChange(GalleryContract.TrashBin.TRASH_BIN_URI, null, 32768);
    }

    public static void processTrashItemInner() {
        List<Long> itemDeleteIds = new ArrayList<>(1000);
        List<Long> itemResetIds = new ArrayList<>(1000);
        Map<Long, String> allDeleteNames = new HashMap<>(1000);
        // Only rows that still carry a non-empty serverId are read; column indexes 2, 3 and 4
        // below map to localFile, _id and title.
        GalleryUtils.safeQuery(GalleryContract.Cloud.CLOUD_URI, new String[]{"microthumbfile", "thumbnailFile", "localFile", "_id", "title"}, "serverId != '' AND serverId IS NOT NULL AND (localFlag = 2 OR serverStatus = 'deleted' OR serverStatus = 'toBePurged')", null, null, cursor -> {
            if (cursor != null) {
                try (FileOperation operation = FileOperation.begin("DeleteDataUtil_AccountUtils", "AccountUtils_deleteFileByUri")) {
                    while (cursor.moveToNext()) {
                        String localFile = cursor.getString(2);
                        long id = cursor.getLong(3);
                        String title = cursor.getString(4);
                        // Example: id 7 whose localFile exists goes to itemResetIds; id 8 whose
                        // localFile is gone goes to itemDeleteIds with the path as its name; id 9
                        // with an empty localFile goes to itemDeleteIds with its title as the
                        // name.
                        if (!TextUtils.isEmpty(localFile)) {
                            // Items whose local file still exists are reset instead of deleted
                            DocumentFile documentFile = operation.getDocumentFile(localFile, IStoragePermissionStrategy.Permission.QUERY);
                            if (documentFile != null && documentFile.exists()) {
                                itemResetIds.add(Long.valueOf(id));
                                continue;
                            }
                            itemDeleteIds.add(Long.valueOf(id));
                            allDeleteNames.put(id, localFile);
                            continue;
                        }
                        itemDeleteIds.add(Long.valueOf(id));
                        allDeleteNames.put(id, title);
                    }
                }
            }
            return null;
        });
        SyncLogger.d("DeleteDataUtil_AccountUtils", "processTrashItems delete(%s) - reset(%s)", Integer.valueOf(itemDeleteIds.size()), Integer.valueOf(itemResetIds.size()));
        // Both updates run before any record is built, and a failure inside them propagates out of
        // this method to processTrashItems.
        deleteFromDBByIds(itemDeleteIds);
        resetSyncCloudByIds(itemResetIds);
        List<FileHandleRecord> toInsert = new ArrayList<>(Math.min(itemDeleteIds.size(), 1));
        if (itemDeleteIds.size() > 0) {
            // Each deleted id yields one ACCOUNT_RESET_TRASH record whose fromPath is the name
            // collected during the scan, with no target path and zero trash and media-store ids.
            itemDeleteIds.forEach(id -> toInsert.add(createFileHandlerRecord(FileHandleRecordHelper.HandleType.ACCOUNT_RESET_TRASH, "DeleteDataUtil_AccountUtils", allDeleteNames.get(id), null, id.longValue(), 0L, 0L)));
        }
        if (toInsert.size() > 0) {
            GalleryEntityManager.getInstance().insert(toInsert);
        }
    }

    /**
     * Nulls the server and Google sync fields and serverStatus and sets localFlag to 2; ids [3, 5]
     * give the selection "_id IN (3,5)". Returns early when BaseMiscUtil.isValid rejects the list.
     */
    public static void resetSyncCloudByIds(List<Long> ids) {
        if (!BaseMiscUtil.isValid(ids)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.putNull("serverId");
        values.putNull("serverTag");
        values.putNull("google_cloud_key");
        values.putNull("google_media_id");
        values.putNull("google_backup_state");
        values.putNull("serverStatus");
        values.put("localFlag", (Integer) 2);
        int affectRow = GalleryUtils.safeUpdate(GalleryContract.Cloud.CLOUD_URI, values, String.format("%s IN (%s)", "_id", TextUtils.join(",", ids)), null);
        SyncLogger.d("DeleteDataUtil_AccountUtils", "resetSyncTrashByIds %s-%s rows with cloudIDs %s", Integer.valueOf(ids.size()), Integer.valueOf(affectRow), TextUtils.join(",", ids));
    }

    /**
     * Updates rather than removes rows: it nulls the server and Google fields and sets localFlag
     * to -1, serverStatus to 'cleanLocal' and localGroupId to -1, using the same _id IN selection
     * as resetSyncCloudByIds.
     */
    public static void deleteFromDBByIds(List<Long> ids) {
        if (!BaseMiscUtil.isValid(ids)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.putNull("serverId");
        values.putNull("serverTag");
        values.putNull("google_cloud_key");
        values.putNull("google_media_id");
        values.putNull("google_backup_state");
        values.put("localFlag", (Integer) (-1));
        values.put("serverStatus", "cleanLocal");
        values.put("localGroupId", (Long) (-1L));
        int affectRow = GalleryUtils.safeUpdate(GalleryContract.Cloud.CLOUD_URI, values, String.format("%s IN (%s)", "_id", TextUtils.join(",", ids)), null);
        SyncLogger.d("DeleteDataUtil_AccountUtils", "deleteTrashFromDBByIds %s-%s rows with cloudIDs %s", Integer.valueOf(ids.size()), Integer.valueOf(affectRow), TextUtils.join(",", ids));
    }

    /**
     * Copies the arguments into a new FileHandleRecord and stores both the numeric value and the
     * name of the handle type.
     */
    public static FileHandleRecord createFileHandlerRecord(FileHandleRecordHelper.HandleType type, String tag, String fromPath, String filePath, long cloudId, long trashId, long mediaStoreFileId) {
        FileHandleRecord record = new FileHandleRecord();
        record.setTag(tag);
        record.setFromPath(fromPath);
        record.setFilePath(filePath);
        record.setCloudId(cloudId);
        record.setTrashId(trashId);
        record.setMediaStoreFileId(mediaStoreFileId);
        record.setHandleType(type.value());
        record.setHandleTypeName(type.typeName());
        return record;
    }
}
