/*
 * Removes an account's synced data from the gallery by deleting everything in the external cache
 * directory and then cleaning the cloud table rows in three passes. processSyncedItems reads
 * synced rows outside the trash states and resets rows whose local file still exists. Of the
 * remaining rows it marks those with a thumbnail as cleanLocal, deletes the rest outright and logs
 * a FileHandleRecord for each of them. AccountTrashUtils then handles trash rows, and
 * resetAllItemsGoogleInfo finally clears serverId and the Google ids on every row. Both row scans
 * select by non-empty serverId, so they must run before that final clear.
 */
package com.miui.gallery.account;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.miui.gallery.cloud.utils.GalleryCloudUtils;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.cloudmanager.handleFile.FileHandleRecord;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.FileHandleRecordHelper;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.StaticContext;
import com.miui.gallery.util.SyncLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountUtils {
    public static boolean deleteSyncedFile(Context context) {
        return true;
    }

    /**
     * Returns false if any cache file fails to delete, but keeps deleting the others and still
     * runs the database passes.
     */
    public static boolean deleteHiddenFiles(Context context) {
        SyncLogger.d("DeleteDataUtil_AccountUtils", "delete hidden files");
        boolean success = true;
        File dir;
        // When getExternalCacheDir returns null, the NullPointerException is caught and the method
        // returns true at once, skipping all three database passes below.
        try {
            dir = new File(StaticContext.sGetAndroidContext().getExternalCacheDir().getAbsolutePath());
        } catch (NullPointerException ex) {
            SyncLogger.d("DeleteDataUtil_AccountUtils", TextUtils.join("\n", ex.getStackTrace()));
            return true;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            try (FileOperation operation = FileOperation.begin("DeleteDataUtil_AccountUtils", "deleteHiddenFiles")) {
                for (File file : files) {
                    // success is ANDed, so a single false result makes the final return false.
                    boolean delete = operation.deleteAction(file.getAbsolutePath()).run();
                    success = delete && success;
                    SyncLogger.d("DeleteDataUtil_AccountUtils", "delete %s result %s", file.getName(), Boolean.valueOf(delete));
                }
            }
        }
        // processSyncedItems excludes localFlag 2, which the trash pass covers, so the two passes
        // do not overlap on that flag.
        processSyncedItems();
        AccountTrashUtils.processTrashItems();
        resetAllItemsGoogleInfo();
        return success;
    }

    public static void processSyncedItems() {
        List<Long> deleteFileIds = new ArrayList<>(1000);
        List<Long> deleteIds = new ArrayList<>(1000);
        List<Long> resetCloudIds = new ArrayList<>(1000);
        Map<Long, String> allDeleteNames = new HashMap<>(1000);
        // Selects synced rows whose localFlag is null or not one of 11, 0, -1, 2 or 15, plus rows
        // with localFlag 0 whose serverStatus is 'custom' or 'recovery'; columns 0 to 4 are
        // microthumbfile, thumbnailFile, localFile, _id and title.
        GalleryUtils.safeQuery(GalleryCloudUtils.CLOUD_URI, new String[]{"microthumbfile", "thumbnailFile", "localFile", "_id", "title"}, "serverId != '' AND serverId IS NOT NULL AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery')))", null, null, cursor -> {
            if (cursor != null) {
                // Set when any row that is not reset has a micro thumbnail, then stored once as a
                // sync preference after the scan instead of per row.
                boolean needCleanMicroThumb = false;
                try (FileOperation operation = FileOperation.begin("DeleteDataUtil_AccountUtils", "AccountUtils_deleteFileByUri")) {
                    while (cursor.moveToNext()) {
                        String microThumbFile = cursor.getString(0);
                        String thumbnailFile = cursor.getString(1);
                        String localFile = cursor.getString(2);
                        long id = cursor.getLong(3);
                        String title = cursor.getString(4);
                        // Rows whose local file still exists are reset and skip the thumbnail
                        // checks; if the file is missing, the row falls through like one with no
                        // localFile.
                        if (!TextUtils.isEmpty(localFile)) {
                            // Items whose local file still exists are reset instead of deleted
                            DocumentFile documentFile = operation.getDocumentFile(localFile, IStoragePermissionStrategy.Permission.QUERY);
                            if (documentFile != null && documentFile.exists()) {
                                resetCloudIds.add(Long.valueOf(id));
                                continue;
                            }
                        }
                        if (!TextUtils.isEmpty(microThumbFile)) {
                            needCleanMicroThumb = true;
                        }
                        // Example: a row with thumbnailFile set goes to deleteFileIds, named by
                        // the thumbnail path, and is kept as a cleanLocal row; a row without one
                        // goes to deleteIds, named by its title, and is deleted from the table.
                        if (!TextUtils.isEmpty(thumbnailFile)) {
                            deleteFileIds.add(Long.valueOf(id));
                            allDeleteNames.put(id, thumbnailFile);
                            continue;
                        }
                        deleteIds.add(Long.valueOf(id));
                        allDeleteNames.put(id, title);
                    }
                }
                if (needCleanMicroThumb) {
                    GalleryPreferences.Sync.setNeedCleanMicroThumb(true);
                }
            }
            return null;
        });
        SyncLogger.d("DeleteDataUtil_AccountUtils", "processSyncedItems deletefile(%s) - reset(%s) - delete(%s)", Integer.valueOf(deleteFileIds.size()), Integer.valueOf(resetCloudIds.size()), Integer.valueOf(deleteIds.size()));
        deleteFileFromDBByIds(deleteFileIds);
        resetSyncCloudByIds(resetCloudIds);
        deleteFromDBByIds(deleteIds);
        List<FileHandleRecord> toInsert = new ArrayList<>(Math.min(deleteFileIds.size() + deleteIds.size(), 1));
        if (deleteFileIds.size() > 0) {
            // Both lists that are not reset produce ACCOUNT_RESET_CLOUD records, thumbnail rows
            // first, each named with the value captured during the scan.
            deleteFileIds.forEach(id -> toInsert.add(createFileHandlerRecord(FileHandleRecordHelper.HandleType.ACCOUNT_RESET_CLOUD, "DeleteDataUtil_AccountUtils", allDeleteNames.get(id), null, id.longValue(), 0L, 0L)));
        }
        if (deleteIds.size() > 0) {
            deleteIds.forEach(id -> toInsert.add(createFileHandlerRecord(FileHandleRecordHelper.HandleType.ACCOUNT_RESET_CLOUD, "DeleteDataUtil_AccountUtils", allDeleteNames.get(id), null, id.longValue(), 0L, 0L)));
        }
        if (toInsert.size() > 0) {
            GalleryEntityManager.getInstance().insert(toInsert);
        }
    }

    /**
     * Passes no selection, so serverId and the Google ids are cleared on every row of the cloud
     * table, not only on the rows touched above.
     */
    public static void resetAllItemsGoogleInfo() {
        ContentValues values = new ContentValues();
        values.putNull("google_media_id");
        values.putNull("google_cloud_key");
        values.putNull("serverId");
        int affectRow = GalleryUtils.safeUpdate(GalleryCloudUtils.CLOUD_URI, values, null, null);
        SyncLogger.d("DeleteDataUtil_AccountUtils", "resetAllItemsGoogleInfo %s", Integer.valueOf(affectRow));
    }

    /**
     * Unlike the trash variant, this sets localFlag to 8 and serverStatus to 'custom' after
     * nulling the server and Google sync fields; ids [3, 5] give "_id IN (3,5)".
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
        values.put("localFlag", (Integer) 8);
        values.put("serverStatus", "custom");
        int affectRow = GalleryUtils.safeUpdate(GalleryCloudUtils.CLOUD_URI, values, String.format("%s IN (%s)", "_id", TextUtils.join(",", ids)), null);
        SyncLogger.d("DeleteDataUtil_AccountUtils", "reset %s-%s rows with cloudIDs %s", Integer.valueOf(ids.size()), Integer.valueOf(affectRow), TextUtils.join(",", ids));
    }

    /**
     * Keeps the rows but sets localFlag to -1, serverStatus to 'cleanLocal' and localGroupId to -1
     * after clearing the server and Google fields.
     */
    public static void deleteFileFromDBByIds(List<Long> ids) {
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
        int affectRow = GalleryUtils.safeUpdate(GalleryCloudUtils.CLOUD_URI, values, String.format("%s IN (%s)", "_id", TextUtils.join(",", ids)), null);
        SyncLogger.d("DeleteDataUtil_AccountUtils", "deleteFile %s-%s rows with cloudIDs %s", Integer.valueOf(ids.size()), Integer.valueOf(affectRow), TextUtils.join(",", ids));
    }

    /**
     * Removes the rows with safeDelete, the only pass here that deletes rather than updates; an
     * invalid list returns early.
     */
    public static void deleteFromDBByIds(List<Long> ids) {
        if (!BaseMiscUtil.isValid(ids)) {
            return;
        }
        int affectRow = GalleryUtils.safeDelete(GalleryCloudUtils.CLOUD_URI, String.format("%s IN (%s)", "_id", TextUtils.join(",", ids)), null);
        SyncLogger.d("DeleteDataUtil_AccountUtils", "delete %s-%s rows with cloudIDs %s", Integer.valueOf(ids.size()), Integer.valueOf(affectRow), TextUtils.join(",", ids));
    }

    /**
     * Builds one FileHandleRecord from the arguments, storing the handle type's value and its
     * name.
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
