/*
 * Renames cached cloud files (original, thumbnail and micro thumbnail) to names built from their
 * SHA-1, moving them into the base cache folders, then deletes the Camera and Screenshots
 * subfolders under each base. initialize must run first: it queries the cloud table for rows with
 * localFlag 0 and serverStatus "custom" and stores them in a static array. execute takes and
 * clears that array under the class lock, so each loaded batch is processed at most once, and it
 * returns false when nothing is waiting.
 */
package com.miui.gallery.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.TextUtils;

import com.miui.gallery.cloud.CloudUtils;
import com.miui.gallery.util.deprecated.Storage;

import java.io.File;

import miui.os.ExtraFileUtils;

public class RenameBySHA1 {
    /**
     * The base folders are computed once, when the class is loaded, from the main SD card cloud
     * path.
     */
    private static final String DOWNLOAD_FILE_PATH = Storage.getMainSDCardCloudFilePath() + ".downloadFile";
    private static final String THUMBNAIL_FILE_PATH = Storage.getMainSDCardCloudFilePath() + ".thumbnailFile";
    private static final String MICRO_THUMBNAIL_FILE_PATH = Storage.getMainSDCardCloudFilePath() + ".microthumbnailFile";

    private static final String DOWNLOAD_FILE_PATH_CAMERA = DOWNLOAD_FILE_PATH + "/Camera";
    private static final String DOWNLOAD_FILE_PATH_SCREENSHOTS = DOWNLOAD_FILE_PATH + "/Screenshots";

    private static final String THUMBNAIL_FILE_PATH_CAMERA = THUMBNAIL_FILE_PATH + "/Camera";
    private static final String THUMBNAIL_FILE_PATH_SCREENSHOTS = THUMBNAIL_FILE_PATH + "/Screenshots";

    private static final String MICRO_THUMBNAIL_FILE_PATH_CAMERA = MICRO_THUMBNAIL_FILE_PATH + "/Camera";
    private static final String MICRO_THUMBNAIL_FILE_PATH_SCREENSHOTS = MICRO_THUMBNAIL_FILE_PATH + "/Screenshots";

    private static final String TAG = "RenameBySHA1";

    /**
     * Hands the batch from initialize to execute; it is only read or written while holding the
     * RenameBySHA1 class monitor.
     */
    private static CloudFileElement[] sElementsToBeRename;

    private static class CloudFileElement {

        public final String mSHA1;
        public final String mPathDownload;
        public final String mPathThumbnail;
        public final String mPathMicroThumbnail;

        public CloudFileElement(String sha1, String pathDownload, String pathThumbnail, String pathMiroThumbnail) {
            mSHA1 = sha1;
            mPathDownload = pathDownload;
            mPathThumbnail = pathThumbnail;
            mPathMicroThumbnail = pathMiroThumbnail;
        }
    }

    public static void initialize(SQLiteDatabase db) {
        final Cursor cursor = db.query("cloud", new String[]
                        { "sha1" , "downloadFile", "thumbnailFile", "microthumbfile"},
                    String.format("(%s=?) AND (%s=?)",  "localFlag", "serverStatus"),
                    new String[] {String.valueOf(0), "custom"},
                    null, null, null);

        if (cursor != null) {
            try {
                // The array is sized from getCount and filled in row order, and any slot that is
                // never filled stays null and is skipped in execute.
                final CloudFileElement[] renameElement = new CloudFileElement[cursor.getCount()];
                for (int i = 0 ; cursor.moveToNext() ; ++i) {
                    final CloudFileElement ele = new CloudFileElement(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3));
                    renameElement[i] = ele;
                }
                synchronized (RenameBySHA1.class) {
                    sElementsToBeRename = renameElement;
                }
            } finally {
                cursor.close();
            }
        }

    }

    public static boolean execute() {
        final CloudFileElement[] renameElement;
        synchronized (RenameBySHA1.class) {
            renameElement = sElementsToBeRename;
            // Clearing the field makes a second execute without a new initialize return false.
            sElementsToBeRename = null;
        }
        if (renameElement == null) {
            return false;
        }

        Log.d(TAG, "rename start");

        final long s = SystemClock.uptimeMillis();
        for (CloudFileElement ele : renameElement) {
            if (ele != null) {
                convert(ele);
            }
        }
        // The deletes run after all conversions, so any file left in these subfolders is removed
        // with them, for example after a failed move, a null SHA-1 or a path outside the base.
        ExtraFileUtils.deleteDir(new File(DOWNLOAD_FILE_PATH_CAMERA));
        ExtraFileUtils.deleteDir(new File(DOWNLOAD_FILE_PATH_SCREENSHOTS));

        ExtraFileUtils.deleteDir(new File(THUMBNAIL_FILE_PATH_CAMERA));
        ExtraFileUtils.deleteDir(new File(THUMBNAIL_FILE_PATH_SCREENSHOTS));

        ExtraFileUtils.deleteDir(new File(MICRO_THUMBNAIL_FILE_PATH_CAMERA));
        ExtraFileUtils.deleteDir(new File(MICRO_THUMBNAIL_FILE_PATH_SCREENSHOTS));
        Log.d(TAG, "rename end, cost=" + (SystemClock.uptimeMillis() - s));
        return true;
    }

    private static void convert(CloudFileElement element) {
        final String sha1 = element.mSHA1;
        if (sha1 == null) {
            return;
        }

        boolean thumbnailSuccess = rename(element.mPathThumbnail, sha1, THUMBNAIL_FILE_PATH);
        boolean microFileSuccess = rename(element.mPathMicroThumbnail, sha1, MICRO_THUMBNAIL_FILE_PATH);

        // If either thumbnail could not be moved and the original is in the download cache,
        // thumbnails are rebuilt from the original for this SHA-1. This has to happen before the
        // original is moved below, because buildThumbnails is given the original's current path.
        if (!thumbnailSuccess || !microFileSuccess) {
            if (Storage.startWithIgnoreCase(element.mPathDownload, DOWNLOAD_FILE_PATH)) {
                CloudUtils.buildThumbnails(element.mPathDownload, sha1);
            }
        }

        rename(element.mPathDownload, sha1, DOWNLOAD_FILE_PATH);
    }

    private static boolean rename(String old, final String sha1, final String newParent) {
        // Only files already under the target base folder are moved, matched by case-insensitive
        // prefix. For example, .thumbnailFile/Camera/x.jpg goes to .thumbnailFile/<sha1>.jpg.
        if (old == null || !Storage.startWithIgnoreCase(old, newParent)) {
            return false;
        }
        final File from = new File(old);
        if (!from.exists()) {
            return false;
        }
        final String fileExtension = ExtraFileUtils.getExtension(from);
        String fileName = sha1;
        // The old extension is kept: SHA-1 "ab12" with "IMG.jpg" gives "ab12.jpg", and a file with
        // no extension gives just "ab12".
        if (!TextUtils.isEmpty(fileExtension)) {
            fileName += "." + fileExtension;
        }
        final File to = new File(newParent, fileName);

        Log.d(TAG, "rename: from=" + from.getAbsolutePath() + "  to=" + to.getAbsolutePath());

        return FileUtils.move(from, to);
    }
}
