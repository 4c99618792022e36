/*
 * Deletes cached thumbnail and micro-thumbnail files that no gallery database row points to, and
 * clears database columns that point to missing or empty files. scan() runs the steps in a fixed
 * order: it clears the sets, lists candidate files from the storage folders, and reads four
 * content URIs. Each row that uses a file removes it from the candidate sets, and the id of each
 * row with a bad file is recorded. Remaining candidates are then deleted, and each URI's recorded
 * ids get their columns nulled. The inherited mForceStop flag is checked between steps, so a stop
 * skips everything after it.
 */
package com.miui.gallery.cloud;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.gallery.StorageExplorer.StorageUtils;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.data.DBCloud;
import com.miui.gallery.data.DBImage;
import com.miui.gallery.data.DBOwnerSubUbiImage;
import com.miui.gallery.data.DBShareImage;
import com.miui.gallery.data.DBShareSubUbiImage;
import com.miui.gallery.util.GalleryUtils;

import java.io.File;
import java.util.HashSet;

/**
 * Two path sets are shared by all four tables; the other eight id sets form a micro and full pair
 * for each table. Each set is reused across scan() calls.
 */
class ThumbnailScanner extends ScanWorkerThread.Scanner {
    /**
     * Absolute paths found in the thumbnail folders; after the table walk, the paths left are
     * those no row kept.
     */
    private HashSet<String> mNeedDeleteThumbnail;
    private HashSet<String> mNeedDeleteMicroThumbnail;
    /**
     * Ids of cloud-table rows whose thumbnail file is missing or zero-length; the other id sets do
     * the same for their own table.
     */
    private HashSet<String> mNeedUpdateCloudThumbnailNullId;
    private HashSet<String> mNeedUpdateCloudMicroThumbnailNullId;
    private HashSet<String> mNeedUpdateShareImageThumbnailNullId;
    private HashSet<String> mNeedUpdateShareImageMicroThumbnailNullId;
    private HashSet<String> mNeedUpdateOwnerSubUbiThumbnailNullId;
    private HashSet<String> mNeedUpdateOwnerSubUbiMicroThumbnailNullId;
    private HashSet<String> mNeedUpdateShareSubUbiThumbnailNullId;
    private HashSet<String> mNeedUpdateShareSubUbiMicroThumbnailNullId;

    public ThumbnailScanner() {
        super();
        mNeedDeleteThumbnail = new HashSet<String>(100);
        mNeedDeleteMicroThumbnail = new HashSet<String>(100);
        mNeedUpdateCloudThumbnailNullId = new HashSet<String>(100);
        mNeedUpdateCloudMicroThumbnailNullId = new HashSet<String>(100);
        mNeedUpdateShareImageThumbnailNullId = new HashSet<String>(100);
        mNeedUpdateShareImageMicroThumbnailNullId = new HashSet<String>(100);
        mNeedUpdateOwnerSubUbiThumbnailNullId = new HashSet<String>(100);
        mNeedUpdateOwnerSubUbiMicroThumbnailNullId = new HashSet<String>(100);
        mNeedUpdateShareSubUbiThumbnailNullId = new HashSet<String>(100);
        mNeedUpdateShareSubUbiMicroThumbnailNullId = new HashSet<String>(100);
    }

    @Override
    public void scan() {
        // Clearing first is required because the sets live on the instance, and ids from an
        // earlier run would be nulled again.
        resetAllData();
        if (mForceStop) {
            return;
        }
        scanThumbNailFiles();
        if (mForceStop) return;
        // Deletion must come after scanThumbNailFiles, because only then have all tables removed
        // the paths they use.
        deleteFiles();
        if (mForceStop) return;
        updateDatabase(GalleryCloudUtils.CLOUD_URI, mNeedUpdateCloudMicroThumbnailNullId, mNeedUpdateCloudThumbnailNullId);
        if (mForceStop) return;
        updateDatabase(GalleryCloudUtils.SHARE_IMAGE_URI, mNeedUpdateShareImageMicroThumbnailNullId, mNeedUpdateShareImageThumbnailNullId);
        if (mForceStop) return;
        updateDatabase(GalleryCloudUtils.OWNER_SUB_UBIFOCUS_URI, mNeedUpdateOwnerSubUbiMicroThumbnailNullId, mNeedUpdateOwnerSubUbiThumbnailNullId);
        if (mForceStop) return;
        updateDatabase(GalleryCloudUtils.SHARE_SUB_UBIFOCUS_URI, mNeedUpdateShareSubUbiMicroThumbnailNullId, mNeedUpdateShareSubUbiThumbnailNullId);

        // the thumbnails have been clear
        if (mForceStop || !ScanWorkerThread.shouldScanAfterDeleteAccount()) return;
        ScanWorkerThread.setShouldScanAfterDeleteAccount(false);
    }

    private void resetAllData() {
        mNeedDeleteMicroThumbnail.clear();
        mNeedDeleteThumbnail.clear();
        mNeedUpdateCloudMicroThumbnailNullId.clear();
        mNeedUpdateCloudThumbnailNullId.clear();
        mNeedUpdateShareImageMicroThumbnailNullId.clear();
        mNeedUpdateShareImageThumbnailNullId.clear();
        mNeedUpdateOwnerSubUbiMicroThumbnailNullId.clear();
        mNeedUpdateOwnerSubUbiThumbnailNullId.clear();
        mNeedUpdateShareSubUbiMicroThumbnailNullId.clear();
        mNeedUpdateShareSubUbiThumbnailNullId.clear();
    }

    private void scanThumbNailFiles() {
        // Candidates are listed before any table is read, so a file written after this listing is
        // never a candidate in this run.
        for (String onePath: StorageUtils.getCloudMicroThumbnailFilePath()) {
            putFilesInContainer(onePath, mNeedDeleteMicroThumbnail);
        }
        for (String onePath: StorageUtils.getCloudThumbnailFilePath()) {
            putFilesInContainer(onePath, mNeedDeleteThumbnail);
        }

        // 1. CLOUD_URI
        boolean allScanned = scanAllDBCloudsForThumbnail(GalleryCloudUtils.CLOUD_URI, false, false);

        // 2. SHARE_IMAGE_URI
        allScanned &= scanAllDBCloudsForThumbnail(GalleryCloudUtils.SHARE_IMAGE_URI, true, false);

        // 3. OWNER_SUB_UBIFOCUS_URI
        allScanned &= scanAllDBCloudsForThumbnail(GalleryCloudUtils.OWNER_SUB_UBIFOCUS_URI, false, true);

        // 4. SHARE_SUB_UBIFOCUS_URI
        allScanned &= scanAllDBCloudsForThumbnail(GalleryCloudUtils.SHARE_SUB_UBIFOCUS_URI, true, true);

        // A table that was not read in full may still use any candidate, so none is deleted.
        if (!allScanned) {
            mNeedDeleteMicroThumbnail.clear();
            mNeedDeleteThumbnail.clear();
        }
    }

    /**
     * A folder that does not exist or cannot be listed makes listFiles return null, and then
     * nothing is added. Only files accepted by sNeedDeleteFilter become candidates.
     */
    private static void putFilesInContainer(String folderPath, HashSet<String> container) {
        File folderFile = new File(folderPath);
        File[] folderFiles = folderFile.listFiles(sNeedDeleteFilter);
        if (folderFiles != null) {
            for (File file : folderFiles) {
                container.add(file.getAbsolutePath());
            }
        }
    }

    /**
     * Returns false when the query yields no cursor, or when an exception while reading ends this
     * table's scan; the cursor is closed either way.
     */
    private boolean scanAllDBCloudsForThumbnail(Uri uri, boolean isShare, boolean isSubUbi) {
        sPerfLogEntry.event("verbose", "scanAllDBCloudsForThumbnail() start");
        // The query has a null selection and a "*" projection, so every row of the table is read.
        Cursor dbCursor = GalleryAppImpl.sGetAndroidContext().getContentResolver().query(uri, new String[] {"*"}, null,
                null, null);
        if (dbCursor == null) {
            return false;
        }
        try {
            // If mForceStop ends the loop early, true is still returned; scan() then returns on
            // its own check before any file is deleted.
            while (dbCursor.moveToNext() && !mForceStop) {
                DBImage dbImage;
                if (isShare) {
                    if (isSubUbi) {
                        dbImage = new DBShareSubUbiImage(dbCursor);
                    } else {
                        dbImage = new DBShareImage(dbCursor);
                    }
                } else {
                    if (isSubUbi) {
                        dbImage = new DBOwnerSubUbiImage(dbCursor);
                    } else {
                        dbImage = new DBCloud(dbCursor);
                    }
                }
                // Each table feeds its own null-id sets, since its ids are updated on its own URI.
                scanDBCloudForThumbnail(dbImage,
                        mNeedDeleteMicroThumbnail,
                        mNeedDeleteThumbnail,
                        isSubUbi ? (isShare ? mNeedUpdateShareSubUbiMicroThumbnailNullId : mNeedUpdateOwnerSubUbiMicroThumbnailNullId)
                                : (isShare ? mNeedUpdateShareImageMicroThumbnailNullId : mNeedUpdateCloudMicroThumbnailNullId),
                        isSubUbi ? (isShare ? mNeedUpdateShareSubUbiThumbnailNullId : mNeedUpdateOwnerSubUbiThumbnailNullId)
                                : (isShare ? mNeedUpdateShareImageThumbnailNullId : mNeedUpdateCloudThumbnailNullId));
            }
        } catch (Exception e) {
             e.printStackTrace();
             // Returning false here makes scanThumbNailFiles drop every deletion candidate for
             // this run.
             return false;
        }
        finally {
            if (dbCursor != null) {
                dbCursor.close();
            }
        }
        sPerfLogEntry.event("verbose", "scanAllDBCloudsForThumbnail() end");
        return true;
    }

    /**
     * The micro and full paths are handled the same way. An empty path is skipped. A path whose
     * file is missing or zero-length has delete() called on it, and the row id is recorded for
     * nulling. Otherwise the path leaves the candidate set if it starts with one of the storage
     * folders. For example, a stored path of folder + "/a.jpg" with a non-empty file stays on disk
     * after deleteFiles. A non-empty file outside those folders is left alone and never was a
     * candidate.
     */
    private static void scanDBCloudForThumbnail(DBImage dbImage,
                                                HashSet<String> needDeleteMicroThumbnail,
                                                HashSet<String> needDeleteThumbnail,
                                                HashSet<String> needUpdateMicroThumbnailNullId,
                                                HashSet<String> needUpdateThumbnailNullId) {
        String microFilePath = dbImage.getMicroThumbnailFile();
        if (!TextUtils.isEmpty(microFilePath)) {
            File microThumbnailFile = new File(microFilePath);
            // File.length() is 0 for a file that does not exist, so the second test alone also
            // catches missing files; delete() on a missing file just returns false.
            if (!microThumbnailFile.exists() || microThumbnailFile.length() <= 0) {
                microThumbnailFile.delete();
                needUpdateMicroThumbnailNullId.add(dbImage.getId());
            } else {
                for (String onePath : StorageUtils.getCloudMicroThumbnailFilePath()) {
                    if (microFilePath.startsWith(onePath)) {
                        // Removal matches the exact string, and candidates were stored with
                        // getAbsolutePath, so the stored path must be in that same form to protect
                        // the file.
                        needDeleteMicroThumbnail.remove(microFilePath);
                    }
                }
            }
        }
        String thumbFilePath = dbImage.getThumbnailFile();
        if (!TextUtils.isEmpty(thumbFilePath)) {
            File thumbThumbnailFile = new File(thumbFilePath);
            if (!thumbThumbnailFile.exists() || thumbThumbnailFile.length() <= 0) {
                thumbThumbnailFile.delete();
                needUpdateThumbnailNullId.add(dbImage.getId());
            } else {
                for (String onePath : StorageUtils.getCloudThumbnailFilePath()) {
                    if (thumbFilePath.startsWith(onePath)) {
                        needDeleteThumbnail.remove(thumbFilePath);
                    }
                }
            }
        }
    }

    /**
     * Every path still in either set was under a storage folder and was not claimed by any row of
     * the four tables.
     */
    private void deleteFiles() {
        for (String filePath : mNeedDeleteMicroThumbnail) {
            GalleryUtils.deleteFile(filePath);
        }
        for (String filePath : mNeedDeleteThumbnail) {
            GalleryUtils.deleteFile(filePath);
        }
    }

    /**
     * Nulls the thumbnail columns of the uri's rows whose ids the uri's own sets hold.
     */
    private void updateDatabase(Uri uri, HashSet<String> needUpdateMicroThumbnailNullId,
                                HashSet<String> needUpdateThumbnailNullId) {
        // Each id set is joined into one string that follows "_id IN " as the whole list; an empty
        // string means nothing to update, and then no update is issued for that column.
        String microThumbnailIds = concatForIntElement(needUpdateMicroThumbnailNullId);
        String thumbnailIds = concatForIntElement(needUpdateThumbnailNullId);
        if (!TextUtils.isEmpty(microThumbnailIds)) {
            ContentValues microNullValues = new ContentValues();
            // The micro and full columns are nulled in separate updates, since a row can be in one
            // id set and not the other.
            microNullValues.putNull("microthumbfile");
            GalleryUtils.safeUpdate(uri, microNullValues, "_id IN " + microThumbnailIds, null);
        }
        if (!TextUtils.isEmpty(thumbnailIds)) {
            ContentValues thumbnailNullValues = new ContentValues();
            thumbnailNullValues.putNull("thumbnailFile");
            GalleryUtils.safeUpdate(uri, thumbnailNullValues, "_id IN " + thumbnailIds, null);
        }
    }
}
