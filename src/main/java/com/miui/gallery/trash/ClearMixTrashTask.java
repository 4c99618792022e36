/*
 * Purges mixed local trash rows from the Cloud table: rows with localFlag 2, no positive
 * media_store_file_id and no google_media_id. cleanNoFileTrash drops such rows whose file path is
 * empty or no longer resolves to an existing file. clearExpireTrash deletes both the files and the
 * rows of such entries once they pass the age cutoff. Both methods do nothing once the preference
 * global_trash_mix_purge_cleanfinished is 1, and only cleanNoFileTrash sets it, when its query
 * finds no rows. After deleting rows, each method notifies one trash_bin content URI per removed
 * _id with NOTIFY_DELETE.
 */
package com.miui.gallery.trash;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.preference.PreferenceHelper;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;
import com.miui.gallery.util.FileHandleRecordHelper;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class ClearMixTrashTask {

    /**
     * Column order matters: the handlers read _id at index 0 and localFile at index 1.
     */
    public static final String[] PROJECTION = {"_id", "localFile"};

    public static void cleanNoFileTrash() {
        int needClean = PreferenceHelper.getInt("global_trash_mix_purge_cleanfinished", 0);
        // Nothing in this class resets the flag, so once it is 1 both purges return at once on
        // every later call.
        if (needClean == 1) {
            return;
        }

        List<Long> ids = SafeDBUtil.safeQuery(
                GalleryApp.sGetAndroidContext(),
                GalleryContract.Cloud.CLOUD_URI,
                PROJECTION,
                "localFlag = 2 AND (media_store_file_id <= 0 OR media_store_file_id IS NULL) AND google_media_id IS NULL",
                null,
                null,
                new SafeDBUtil.QueryHandler<List<Long>>() {

                    @Override
                    public List<Long> handle(Cursor cursor) {
                        // An empty result marks the purge as finished, which also turns
                        // clearExpireTrash into a no-op.
                        if (cursor == null || cursor.getCount() == 0) {
                            PreferenceHelper.putInt("global_trash_mix_purge_cleanfinished", 1);
                            return null;
                        }

                        List<Long> ids = new ArrayList<>();
                        // One FileOperation spans the whole scan and is closed by
                        // try-with-resources when the loop ends or throws.
                        try (FileOperation fo = FileOperation.begin("ClearMixTrashTask", "cleanNoFileTrash")) {
                            // The non-zero count checked above guarantees a first row, so the
                            // do-while visits each row exactly once.
                            cursor.moveToFirst();
                            do {
                                String path = cursor.getString(1);
                                long id = cursor.getLong(0);
                                // A row without a path cannot be checked on disk, so it is purged
                                // directly.
                                if (TextUtils.isEmpty(path)) {
                                    ids.add(id);
                                    FileHandleRecordHelper.recordFilePurge(path, "cleanNoFileTrash", id, 0L, 0L);
                                } else {
                                    // Only QUERY permission is requested because this pass removes
                                    // rows, never files.
                                    DocumentFile f = fo.getDocumentFile(path, IStoragePermissionStrategy.Permission.QUERY);
                                    if ((f == null) || !f.exists()) {
                                        DefaultLogger.w("ClearMixTrashTask", "mix trash not exist - %s", path);
                                        ids.add(id);
                                        FileHandleRecordHelper.recordFilePurge(path, "cleanNoFileTrash", id, 0L, 0L);
                                    }
                                }
                            } while (cursor.moveToNext());
                        }
                        // The list is empty when every file still exists, and the caller then
                        // deletes nothing.
                        return ids;
                    }
                });

        if (ids != null && ids.size() > 0) {
            // For ids [12, 15] this builds _id IN ('12','15'); the values are longs, so only
            // digits appear inside the quotes.
            String selection = String.format("%s IN ('%s')", "_id", TextUtils.join("','", ids));
            SafeDBUtil.safeDelete(
                    GalleryApp.sGetAndroidContext(),
                    GalleryContract.Cloud.CLOUD_URI,
                    selection,
                    null);
            List<Uri> trashItemUriList = new ArrayList<>();
            ids.forEach(new Consumer<Long>() {
                @Override
                public void accept(Long cloudId) {
                    Uri uri = GalleryContract.AUTHORITY_URI.buildUpon()
                            .appendPath("trash_bin")
                            .appendQueryParameter("_id", String.valueOf(cloudId))
                            .build();
                    trashItemUriList.add(uri);
                }
            });
            // A single batched notification covers all removed rows and is sent after the delete.
            GalleryApp.sGetAndroidContext().getContentResolver().notifyChange(trashItemUriList, null, ContentResolver.NOTIFY_DELETE);
        }
    }

    /**
     * Does nothing.
     */
    public static void cleanInvalidTrashFile() {}

    public static void clearExpireTrash() {
        int needClean = PreferenceHelper.getInt("global_trash_mix_purge_cleanfinished", 0);
        if (needClean == 1) {
            return;
        }

        // Items deleted more than 30 days ago
        String selection = "localFlag = 2 AND (media_store_file_id <= 0 OR media_store_file_id IS NULL) AND google_media_id IS NULL AND delete_time <= "
                + (System.currentTimeMillis() - 2592000000L);
        // Maps each expired row's _id to its localFile path.
        Map<Long, String> deleteTrashCloudIDs = SafeDBUtil.safeQuery(
                GalleryApp.sGetAndroidContext(),
                GalleryContract.Cloud.CLOUD_URI,
                PROJECTION,
                selection,
                null,
                null,
                new SafeDBUtil.QueryHandler<Map<Long, String>>() {
                    @Override
                    public Map<Long, String> handle(Cursor cursor) {
                        // Unlike cleanNoFileTrash, an empty result here does not set the finished
                        // flag.
                        if (cursor == null || cursor.getCount() == 0) {
                            return null;
                        }
                        Map<Long, String> deleteTrashCloudIDs = new HashMap<>();
                        cursor.moveToFirst();
                        do {
                            deleteTrashCloudIDs.put(cursor.getLong(0), cursor.getString(1));
                        } while (cursor.moveToNext());
                        return deleteTrashCloudIDs;
                    }
                });

        if (deleteTrashCloudIDs != null && deleteTrashCloudIDs.size() > 0) {

            try (FileOperation fo = FileOperation.begin("ClearMixTrashTask", "clearExpireTrash")) {
                deleteTrashCloudIDs.keySet().forEach(new Consumer<Long>() {
                    @Override
                    public void accept(Long cloudId) {
                        String path = deleteTrashCloudIDs.get(cloudId);
                        // Requests DELETE permission; if the file is null or missing, no file is
                        // deleted, but the purge is still recorded and the row is still removed
                        // below.
                        DocumentFile f = fo.getDocumentFile(path, IStoragePermissionStrategy.Permission.DELETE);
                        if ((f != null) && f.exists()) {
                            // The delete result is only logged; the row is removed below even when
                            // the file delete returns false.
                            DefaultLogger.e("ClearMixTrashTask", "deleteFile [%s - %s] result[%s]",
                                    cloudId, path, f.delete());
                        }
                        FileHandleRecordHelper.recordFilePurge(path, "ClearMixTrashTask",
                                cloudId, 0L, 0L);
                    }
                });

            }
            // Rows are deleted only after the file loop, when the FileOperation has already been
            // closed.
            String cleanSelection = String.format("%s IN ('%s')", "_id",
                    TextUtils.join("','", deleteTrashCloudIDs.keySet()));
            SafeDBUtil.safeDelete(
                    GalleryApp.sGetAndroidContext(),
                    GalleryContract.Cloud.CLOUD_URI,
                    cleanSelection,
                    null);
            List<Uri> trashItemUriList = new ArrayList<>();
            deleteTrashCloudIDs.keySet().forEach(new Consumer<Long>() {
                @Override
                public void accept(Long cloudId) {
                    Uri uri = GalleryContract.AUTHORITY_URI.buildUpon()
                            .appendPath("trash_bin")
                            .appendQueryParameter("_id", String.valueOf(cloudId))
                            .build();
                    trashItemUriList.add(uri);
                }
            });
            GalleryApp.sGetAndroidContext().getContentResolver().notifyChange(trashItemUriList, null, ContentResolver.NOTIFY_DELETE);
        }
    }
}
