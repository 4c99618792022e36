/*
 * Removes leftover ubifocus data in two phases. First it collects sub-image files under cloud
 * download folders whose outer file is missing. It spares any belonging to cloud or share records
 * with sub-images and download status 1 or 2, then deletes the rest. Next it collects
 * localUbifocus rows whose data path is empty or missing and deletes them with a single SQL
 * statement. Both sets are cleared at the start of each scan, and the stop flag is checked between
 * steps.
 */
package com.miui.gallery.cloud;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.data.DBCloud;
import com.miui.gallery.data.DBImage;
import com.miui.gallery.data.DBShareImage;
import com.miui.gallery.data.LocalUbifocus;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.Log;
import com.miui.gallery.util.MediaFileUtils;
import com.miui.gallery.util.deprecated.Storage;

import java.io.File;
import java.util.HashSet;
import java.util.List;

class UbifocusGarbageScanner extends ScanWorkerThread.Scanner {
    private static final String TAG = "UbifocusGarbageScanner";
    /**
     * Paths of sub-image files queued for deletion.
     */
    private HashSet<String> mSubUbiGarbage;
    /**
     * data values of localUbifocus rows queued for deletion.
     */
    private HashSet<String> mDirtyRecords;

    public UbifocusGarbageScanner() {
        mSubUbiGarbage = new HashSet<String>(DEFAULT_DATA_SIZE);
        mDirtyRecords = new HashSet<String>(DEFAULT_DATA_SIZE);
    }

    private void resetAllData() {
        mSubUbiGarbage.clear();
        mDirtyRecords.clear();
    }

    @Override
    public void scan() {
        // Clearing first keeps results from an earlier scan out of this one.
        resetAllData();
        scanSubUbiGarbage();
        scanDirtyRecords();
    }

    private void scanSubUbiGarbage() {
        if (!mForceStop) {
            collectSubUbiFilesWithoutMainFile();
        }
        // Collect, then prune, then delete: deleting before both prune queries would remove
        // sub-files of records still being downloaded.
        if (!mForceStop) {
            scanDBCloudForDownloadingUbi(GalleryCloudUtils.CLOUD_URI);
        }
        if (!mForceStop) {
            scanDBCloudForDownloadingUbi(GalleryCloudUtils.SHARE_IMAGE_URI);
        }
        if (!mForceStop) {
            deleteGarbage();
        }
    }

    private void scanDirtyRecords() {
        if (!mForceStop) {
            collectDirtyRecords();
        }
        if (!mForceStop) {
            deleteDirtyRecords();
        }
    }

    /**
     * Only subdirectories directly under each download folder are examined; plain files there are
     * ignored.
     */
    private void collectSubUbiFilesWithoutMainFile() {
        List<String> downloadFolderPaths = Storage.getCloudDownloadFolderPath();
        for (String path : downloadFolderPaths) {
            File[] children = new File(path).listFiles(sNeedDeleteFilter);
            if (children == null) {
                continue;
            }
            for (File child : children) {
                if (child.isDirectory()) {
                    collectSubUbiFilesWithoutMainFile(child);
                }
            }
        }
    }

    /**
     * A sub-file counts as garbage when no outer path can be derived from it or that path does not
     * exist.
     */
    private void collectSubUbiFilesWithoutMainFile(File folder) {
        String subUbiFolder = LocalUbifocus.getSubUbiFolder(folder.getAbsolutePath());
        File[] children = new File(subUbiFolder).listFiles(sNeedDeleteFilter);
        if (children == null) {
            return;
        }
        for (File child : children) {
            String subUbiPath = child.getAbsolutePath();
            String outerFilePath = LocalUbifocus.getOuterFilePath(subUbiPath);
            if (TextUtils.isEmpty(outerFilePath) || !(new File(outerFilePath).exists())) {
                mSubUbiGarbage.add(subUbiPath);
            }
        }
    }

    /**
     * On a null cursor or an exception the candidate set is cleared, so nothing is deleted. A stop
     * mid-loop leaves the set partly pruned, but the mForceStop check before deleteGarbage then
     * skips deletion.
     */
    private void scanDBCloudForDownloadingUbi(Uri uri) {
        ContentResolver resolver = GalleryApp.sGetAndroidContext().getContentResolver();
        String selection = "ubiSubImageCount > 0 AND (downloadFileStatus = ? OR downloadFileStatus = ?)";
        Cursor cursor = resolver.query(uri, new String[]{"*"}, selection,
                new String[]{String.valueOf(1), String.valueOf(2)}, null);
        if (cursor != null) {
            boolean isShare = CloudUtils.isShareUri(uri);
            try {
                while (cursor.moveToNext() && !mForceStop) {
                    // Share rows are wrapped as DBShareImage and other rows as DBCloud.
                    DBImage dbImage = isShare ? new DBShareImage(cursor) : new DBCloud(cursor);
                    scanDBCloudForSubUbi(dbImage);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mSubUbiGarbage.clear();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            mSubUbiGarbage.clear();
        }
    }

    private void scanDBCloudForSubUbi(DBImage dbImage) {
        String mainFilePath = RequestCloudItem.getDownloadOriginalFilePath(dbImage);
        // One more than the stored sub-image count is passed, e.g. a count of 3 asks for 4
        // possible paths.
        List<String> subUbiFilePaths = LocalUbifocus.getPossibleSubUbiFilePathsWithoutCheck(
                mainFilePath, dbImage.getSubUbiImageCount() + 1);
        for (String path : subUbiFilePaths) {
            mSubUbiGarbage.remove(path);
        }
    }

    private void deleteGarbage() {
        for (String path : mSubUbiGarbage) {
            // Deletes every remaining candidate in the set.
            MediaFileUtils.deleteFileType(MediaFileUtils.FileType.UBI_SUB_FILE, path);
            Log.i(TAG, "delete sububifocus image: " + path);
        }
    }

    private void collectDirtyRecords() {
        GalleryUtils.safeQuery("localUbifocus", new String[] { "data" },
                null, null, null, new GalleryUtils.QueryHandler<Integer>() {
                    @Override
                    public Integer handle(Cursor cursor) {
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String path = cursor.getString(0);
                                // Rows with an empty data value are collected too, alongside paths
                                // whose file no longer exists.
                                if (TextUtils.isEmpty(path) || !(new File(path)).exists()) {
                                    mDirtyRecords.add(path);
                                }
                            }
                        }
                        return null;
                    }
                });
    }

    private void deleteDirtyRecords() {
        // The empty check avoids running a statement with an empty "()" list.
        if (!mDirtyRecords.isEmpty()) {
            // Example: two dirty paths give delete from localUbifocus where data in ('/a','/b').
            String sql = String.format("delete from %s where %s in %s", "localUbifocus",
                    "data", concatForStringElement(mDirtyRecords));
            GalleryUtils.safeExec(sql);
        }
    }
}
