/*
 * Reconciles micro-thumbnail files on disk with the microthumbfile column of four tables: cloud,
 * shared image, owner sub-ubifocus and shared sub-ubifocus. Every filtered file in the
 * micro-thumbnail directories starts as a deletion candidate. Each row whose thumbnail exists and
 * is non-empty removes its path from the candidates. Each row pointing to a missing or empty file
 * has that file deleted and its id queued for nulling. Candidates are deleted only if all four
 * tables were read, and then each table's queued ids are cleared in its own table. The sets are
 * instance state reused by each synchronized scan, and mForceStop is checked between steps.
 */
package com.miui.gallery.cloud.temperaturecontrol;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.cloud.GalleryCloudUtils;
import com.miui.gallery.cloud.ScanWorkerThread;
import com.miui.gallery.data.DBCloud;
import com.miui.gallery.data.DBImage;
import com.miui.gallery.data.DBOwnerSubUbiImage;
import com.miui.gallery.data.DBShareImage;
import com.miui.gallery.data.DBShareSubUbiImage;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.MediaFileUtils;
import com.miui.gallery.util.deprecated.Storage;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

public class ThumbnailScanner extends ScanWorkerThread.Scanner {
    private static final String TAG;
    /**
     * Starts as every filtered file in the thumbnail directories and shrinks as rows claim paths,
     * so whatever remains is unreferenced.
     */
    private HashSet<String> mNeedDeleteMicroThumbnail;
    /**
     * This and the next three sets hold row ids, one set per table, whose microthumbfile is to be
     * set null.
     */
    private HashSet<String> mNeedUpdateCloudMicroThumbnailNullId;
    private HashSet<String> mNeedUpdateShareImageMicroThumbnailNullId;
    private HashSet<String> mNeedUpdateOwnerSubUbiMicroThumbnailNullId;
    private HashSet<String> mNeedUpdateShareSubUbiMicroThumbnailNullId;

    static {
        TAG = "ThumbnailScanner";
    }

    public ThumbnailScanner() {
        this.mNeedDeleteMicroThumbnail = new HashSet(100);
        this.mNeedUpdateCloudMicroThumbnailNullId = new HashSet(100);
        this.mNeedUpdateShareImageMicroThumbnailNullId = new HashSet(100);
        this.mNeedUpdateOwnerSubUbiMicroThumbnailNullId = new HashSet(100);
        this.mNeedUpdateShareSubUbiMicroThumbnailNullId = new HashSet(100);
    }

    public synchronized void scan() {
        // Clears results left over from the previous scan before any new work starts.
        resetAllData();
        if (!this.mForceStop) {
            scanThumbNailFiles();
            if (!this.mForceStop) {
                deleteFiles();
                if (!this.mForceStop) {
                    updateDatabase(GalleryCloudUtils.CLOUD_URI, this.mNeedUpdateCloudMicroThumbnailNullId);
                    if (!this.mForceStop) {
                        updateDatabase(GalleryCloudUtils.SHARE_IMAGE_URI, this.mNeedUpdateShareImageMicroThumbnailNullId);
                        if (!this.mForceStop) {
                            updateDatabase(GalleryCloudUtils.OWNER_SUB_UBIFOCUS_URI, this.mNeedUpdateOwnerSubUbiMicroThumbnailNullId);
                        }
                        if (!this.mForceStop) {
                            updateDatabase(GalleryCloudUtils.SHARE_SUB_UBIFOCUS_URI, this.mNeedUpdateShareSubUbiMicroThumbnailNullId);
                        }
                        // The after-delete-account flag is cleared only when the run reaches this
                        // point without mForceStop being set.
                        if (!this.mForceStop && ScanWorkerThread.shouldScanAfterDeleteAccount()) {
                            ScanWorkerThread.setShouldScanAfterDeleteAccount(false);
                        }
                    }
                }
            }
        }
    }

    private void resetAllData() {
        this.mNeedDeleteMicroThumbnail.clear();
        this.mNeedUpdateCloudMicroThumbnailNullId.clear();
        this.mNeedUpdateShareImageMicroThumbnailNullId.clear();
        this.mNeedUpdateOwnerSubUbiMicroThumbnailNullId.clear();
        this.mNeedUpdateShareSubUbiMicroThumbnailNullId.clear();
    }

    private void scanThumbNailFiles() {
        for (String path : Storage.getCloudMicroThumbnailFilePath()) {
            putFilesInContainer(path, this.mNeedDeleteMicroThumbnail);
        }
        // Because &= always evaluates its right side, all four tables are scanned even after one
        // fails, so every table's id set is still filled.
        boolean complete = scanAllDBCloudsForThumbnail(GalleryCloudUtils.CLOUD_URI, false, false);
        complete &= scanAllDBCloudsForThumbnail(GalleryCloudUtils.SHARE_IMAGE_URI, true, false);
        complete &= scanAllDBCloudsForThumbnail(GalleryCloudUtils.OWNER_SUB_UBIFOCUS_URI, false, true);
        complete &= scanAllDBCloudsForThumbnail(GalleryCloudUtils.SHARE_SUB_UBIFOCUS_URI, true, true);
        // If any table could not be read completely, an unseen row might reference a candidate, so
        // no orphan files are deleted in this run.
        if (!complete) {
            this.mNeedDeleteMicroThumbnail.clear();
        }
    }

    private static void putFilesInContainer(String path, HashSet<String> container) {
        // Only entries passing sNeedDeleteFilter become candidates, and a null listing, such as
        // for a missing directory, adds nothing.
        File[] files = new File(path).listFiles(sNeedDeleteFilter);
        if (files != null) {
            for (File f : files) {
                container.add(f.getAbsolutePath());
            }
        }
    }

    private boolean scanAllDBCloudsForThumbnail(Uri uri, boolean isShare, boolean isSubUbi) {
        // Projects every column because the DBImage subclasses build themselves from the full
        // cursor row.
        Cursor cursor = GalleryApp.sGetAndroidContext().getContentResolver().query(uri, new String[]{"*"}, null, null, null);
        if (cursor == null) {
            return false;
        }
        try {
            // A force stop ends the loop early, yet the method still returns true; scan's own
            // mForceStop check then skips the deletions.
            while (cursor.moveToNext() && !this.mForceStop) {
                DBImage cloud;
                // The isShare and isSubUbi flags choose the row type: share with sub-ubi gives
                // DBShareSubUbiImage, share alone gives DBShareImage, sub-ubi alone gives
                // DBOwnerSubUbiImage, and neither gives DBCloud.
                if (isShare) {
                    if (isSubUbi) {
                        cloud = new DBShareSubUbiImage(cursor);
                    } else {
                        cloud = new DBShareImage(cursor);
                    }
                } else if (isSubUbi) {
                    cloud = new DBOwnerSubUbiImage(cursor);
                } else {
                    cloud = new DBCloud(cursor);
                }
                // Each table's rows go to their own id set because each table is updated on its
                // own URI.
                scanDBCloudForThumbnail(cloud, this.mNeedDeleteMicroThumbnail, isSubUbi
                        ? (isShare ? this.mNeedUpdateShareSubUbiMicroThumbnailNullId : this.mNeedUpdateOwnerSubUbiMicroThumbnailNullId)
                        : (isShare ? this.mNeedUpdateShareImageMicroThumbnailNullId : this.mNeedUpdateCloudMicroThumbnailNullId));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            return false;
        } catch (Throwable error) {
            if (cursor != null) {
                cursor.close();
            }
            throw error;
        }
        return true;
    }

    /**
     * An empty path does nothing, and an existing non-empty file is kept. Any other path is
     * treated as a broken reference: its file is deleted and the row id is queued so the column
     * can be cleared.
     */
    private static void scanDBCloudForThumbnail(DBImage dbImage, HashSet<String> needDeleteMicroThumbnail, HashSet<String> needUpdateMicroThumbnailNullId) {
        String microThumbnailPath = dbImage.getMicroThumbnailFile();
        if (!TextUtils.isEmpty(microThumbnailPath)) {
            File file = new File(microThumbnailPath);
            if (file.exists() && file.length() > 0) {
                for (String thumbnailDir : Storage.getCloudMicroThumbnailFilePath()) {
                    // A path outside the thumbnail directories was never a candidate. For example,
                    // "/t/a.jpg" under directory "/t" is removed from the candidates, so the file
                    // survives deleteFiles.
                    if (microThumbnailPath.startsWith(thumbnailDir)) {
                        needDeleteMicroThumbnail.remove(microThumbnailPath);
                    }
                }
                return;
            }
            // Reached when the referenced file is missing or zero bytes long.
            MediaFileUtils.deleteFileType(MediaFileUtils.FileType.MICRO_THUMBNAIL, file);
            needUpdateMicroThumbnailNullId.add(dbImage.getId());
        }
    }

    private void deleteFiles() {
        Iterator<String> iterator = this.mNeedDeleteMicroThumbnail.iterator();
        while (iterator.hasNext()) {
            MediaFileUtils.deleteFileType(MediaFileUtils.FileType.MICRO_THUMBNAIL, iterator.next());
        }
    }

    private void updateDatabase(Uri uri, HashSet<String> needUpdateMicroThumbnailNullId) {
        // When the id set yields an empty clause, no update is issued at all.
        String clause = concatForIntElement(needUpdateMicroThumbnailNullId);
        if (!TextUtils.isEmpty(clause)) {
            ContentValues values = new ContentValues();
            // Nulling the column makes the row have no micro-thumbnail, which matches the file
            // that was just deleted.
            values.putNull("microthumbfile");
            GalleryUtils.safeUpdate(uri, values, "_id IN " + clause, null);
        }
    }
}
