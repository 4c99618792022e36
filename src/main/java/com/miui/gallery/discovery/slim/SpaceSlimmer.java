/*
 * Frees storage by replacing the original local images of cloud records with large JPEG thumbnails
 * in the same folder. slim queries the cloud table and filters each row through needBuildThumbnail
 * and a SHA-1 check of the local file. For rows that pass, it calls buildThumbnail, deletes the
 * original when the thumbnail has a different name, and writes the new path through saveToDB.
 * buildThumbnail first writes a hidden temporary file named after the SHA-1, then moves it to its
 * final name. Each row saves its original size minus its thumbnail size, and these savings are
 * summed and returned.
 */
package com.miui.gallery.discovery.slim;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.cloud.CloudUtils;
import com.miui.gallery.cloud.ThumbnailMetaWriter;
import com.miui.gallery.cloudcontrol.CloudControlStrategyHelper;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.ExifUtil;
import com.miui.gallery.util.FileUtils;
import com.miui.gallery.util.GallerySamplingStatHelper;
import com.miui.gallery.util.Log;
import com.miui.gallery.util.MediaFileUtils;
import com.miui.gallery.util.SafeDBUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class SpaceSlimmer {
    private static final String TAG = "SpaceSlimmer";

    /**
     * Column order here must match the INDEX_ constants below, which read the cursor by position.
     */
    private static final String[] PROJECTION = {
            "_id",
            "fileName",
            "sha1",
            "exifOrientation",
            "exifDateTime",
            "exifGPSDateStamp",
            "exifGPSTimeStamp",
            "mixedDateTime",
            "localFile",
            "thumbnailFile",
            "serverType"
    };

    private static final int INDEX_ID = 0;
    private static final int INDEX_FILE_NAME = 1;
    private static final int INDEX_SHA1 = 2;
    private static final int INDEX_ORIENTATION = 3;
    private static final int INDEX_DATETIME = 4;
    private static final int INDEX_GPS_DATESTAMP = 5;
    private static final int INDEX_GPS_TIMESTAMP = 6;
    private static final int INDEX_MIXED_DATETIME = 7;
    private static final int INDEX_LOCAL_FILE = 8;
    private static final int INDEX_THUMBNAIL_FILE = 9;
    private static final int INDEX_SERVER_TYPE = 10;

    /**
     * Receives fractions from 0 to 1: slim calls it before each row on the query's thread, then
     * once more with 1 at the end.
     */
    public interface SlimProgressListener {
        void onProgress(double percent);
    }

    // 执行瘦身，并返回瘦身空间。返回-1表示发生异常。
    public static long slim(final SlimProgressListener progressListener) {
        // The selection template is filled with the current time in milliseconds, so which rows
        // match depends on when slim runs. If the query yields no result, savedSize stays null and
        // -1 is returned.
        Long savedSize = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.Cloud.CLOUD_URI,
                PROJECTION,
                String.format(Locale.US, SlimGuideChecker.CURRENT_SLIM_SIZE_SELECTION, System.currentTimeMillis()), null, null,
                new SafeDBUtil.QueryHandler<Long>() {
                    @Override
                    public Long handle(Cursor cursor) {
                        long totalSavedSize = 0;
                        if (cursor != null) {
                            int count = cursor.getCount();
                            while (cursor.moveToNext()) {
                                if (progressListener != null) {
                                    // The position is zero-based, so with 4 rows this reports 0,
                                    // 0.25, 0.5 and 0.75; the final 1 is sent after the query.
                                    progressListener.onProgress(cursor.getPosition() / (double) count);
                                }
                                int id = cursor.getInt(INDEX_ID);
                                String fileName = cursor.getString(INDEX_FILE_NAME);
                                String sha1 = cursor.getString(INDEX_SHA1);
                                // A null orientation is read as 0, not as a missing value.
                                int orientation = cursor.isNull(INDEX_ORIENTATION) ? 0 : cursor.getInt(INDEX_ORIENTATION);
                                String datetime = cursor.getString(INDEX_DATETIME);
                                String gpsStamp = cursor.getString(INDEX_GPS_DATESTAMP);
                                String gpsTimeStamp = cursor.getString(INDEX_GPS_TIMESTAMP);
                                long mixedDateTime = cursor.getLong(INDEX_MIXED_DATETIME);
                                String localFile = cursor.getString(INDEX_LOCAL_FILE);
                                String thumbnailFile = cursor.getString(INDEX_THUMBNAIL_FILE);
                                int serverType = cursor.getInt(INDEX_SERVER_TYPE);

                                if (!needBuildThumbnail(sha1, localFile, thumbnailFile)) {
                                    Log.d(TAG, "skip %s", localFile);
                                    continue;
                                }

                                // check the sha1 of localFile before building thumbnail
                                if(!TextUtils.equals(FileUtils.getSha1(localFile), sha1)){
                                    // The local file no longer has the recorded SHA-1, so no
                                    // thumbnail is built. Only the record changes: localFile is
                                    // cleared, the existing thumbnail path is kept, and nothing is
                                    // deleted from disk.
                                    saveToDB(id, thumbnailFile, null);
                                    continue;
                                }

                                File localFileHandler = new File(localFile);

                                // The size is read before building because, when the thumbnail
                                // takes the original's own name, the move overwrites the original
                                // and its length can no longer be read.
                                long localFileSize = localFileHandler.length();
                                File thumbFileHandler = buildThumbnail(fileName, sha1, localFile, serverType,
                                        new ThumbnailMetaWriter(sha1, fileName, orientation, mixedDateTime, datetime, gpsStamp, gpsTimeStamp)
                                );
                                if (thumbFileHandler != null) {
                                    // Names are compared without case. If they match, the
                                    // thumbnail has already replaced the original, and deleting
                                    // here would remove the thumbnail itself.
                                    if (!thumbFileHandler.getName().equalsIgnoreCase(localFileHandler.getName())) {
                                        MediaFileUtils.deleteFileType(MediaFileUtils.FileType.ORIGINAL, localFileHandler);
                                        Log.i(TAG, "delete localFile: %s", localFile);
                                    }
                                    thumbnailFile = thumbFileHandler.getAbsolutePath();
                                    Log.i(TAG, "successfully slim %s to %s", localFile, thumbnailFile);
                                    saveToDB(id, thumbnailFile, null);
                                    MediaFileUtils.triggerMediaScan(thumbFileHandler, true);
                                    long thumbnailFileSize = thumbFileHandler.length();
                                    // For example, a 4,000,000-byte original and a 600,000-byte
                                    // thumbnail add 3,400,000 to the total.
                                    totalSavedSize += (localFileSize - thumbnailFileSize);
                                }
                            }
                        }
                        return totalSavedSize;
                    }
                });
        if (progressListener != null){
            progressListener.onProgress(1f);
        }
        return savedSize != null ? savedSize : -1;

    }

    /**
     * Writes the given thumbnail path and sets localFile to newLocalFile. Every caller passes
     * null, so afterwards the row points only at its thumbnail.
     */
    private static void saveToDB(int id, String newThumbnailFile, String newLocalFile) {
        ContentValues cv = new ContentValues();
        cv.put("thumbnailFile", newThumbnailFile);
        cv.put("localFile", newLocalFile);
        SafeDBUtil.safeUpdate(GalleryApp.sGetAndroidContext(), GalleryContract.Cloud.CLOUD_URI,
                cv, "_id = " + id, null);
    }

    /**
     * Returns true only when the thumbnail's EXIF SHA-1 differs from the record and the local file
     * is older than the cloud-controlled getLifeBeforeSlimmed age, in milliseconds. A missing
     * local file has lastModified 0, so it passes the age test.
     */
    private static boolean needBuildThumbnail(String sha1, String localFile, String thumbnailFile) {
        if (!TextUtils.equals(CloudUtils.readSha1FromExif(thumbnailFile), sha1)) {
            File localFileHandler = new File(localFile);
            if (System.currentTimeMillis() - localFileHandler.lastModified() > CloudControlStrategyHelper
                    .getCloudGuideStrategy()
                    .getLifeBeforeSlimmed()) {
                return true;
            }
        }
        return false;
    }

    // 瘦身图片成功，返回缩略图文件；失败，返回null
    private static File buildThumbnail(String fileName, String sha1, String localFilePath, int serverType, ThumbnailMetaWriter metaWriter) {
        // check arguments
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(sha1) || TextUtils.isEmpty(localFilePath)) {
            Log.w(TAG, "illegal args: fileName=%s, sha1=%s, localFilePath=%s", fileName, sha1, localFilePath);
            return null;
        }

        // check existence of localFile
        File localFile = new File(localFilePath);
        if (!localFile.isFile()) {
            Log.w(TAG, "file not exists: %s", localFilePath);
            return null;
        }

        // check existence and sha1 of final thumbnail file
        String thumbnailFileName = FileUtils.getFileTitle(fileName) + ".jpg";
        // The thumbnail goes in the local file's folder, named with the title of fileName and a
        // .jpg extension.
        File thumbnailFileHandler = new File(localFile.getParent(), thumbnailFileName);
        if (thumbnailFileHandler.isFile()) {
            String sha1InThumbnail = null;
            // Any exception while reading the existing file's EXIF makes the whole build return
            // null, so the row is left unchanged.
            try {
                ExifUtil.UserCommentData data = ExifUtil.getUserCommentData(thumbnailFileHandler.getAbsolutePath());
                sha1InThumbnail = data != null ? data.getSha1() : null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // An existing file with the same SHA-1 is a thumbnail from an earlier run and is
            // returned as the result without building again.
            if (TextUtils.equals(sha1, sha1InThumbnail)) {
                return thumbnailFileHandler;
            } else {
                // Another file holds the name. If it is not the original, a timestamped name such
                // as title_<millis>.jpg is used so that file is not overwritten. If it is the
                // original, the name is kept and the move below replaces the original.
                if (!thumbnailFileHandler.getName().equalsIgnoreCase(localFile.getName())) {
                    thumbnailFileName = FileUtils.getFileTitle(fileName) + "_" + System.currentTimeMillis() + ".jpg";
                    thumbnailFileHandler = new File(localFile.getParent(), thumbnailFileName);
                }
            }
        }

        // build thumbnail
        String tempThumbnailName = "." + sha1;
        // The temporary file is hidden by its dot prefix and named by SHA-1. Only serverType 1
        // gets a thumbnail; for any other type the path stays null and null is returned.
        String tempThumbnailPath = null;
        if (serverType == 1) {
            tempThumbnailPath = CloudUtils.buildBigThumbnailForImage(localFilePath, sha1, localFile.getParent(), tempThumbnailName, metaWriter);
        }
        if (TextUtils.isEmpty(tempThumbnailPath)) {
            Log.e(TAG, "fail to build thumbnail. args: fileName=%s, sha1=%s, localFilePath=%s", fileName, sha1, localFilePath);
            return null;
        }

        // rename thumbnail file
        File tempThumbnailFile = new File(tempThumbnailPath);
        // A failed move is logged, its temp file is deleted, and the failure is reported.
        // move_part is true when the original's SHA-1 has changed (the target was the original) or
        // when a file exists at the target (a different name), marking a move that left something
        // behind.
        if (!FileUtils.move(tempThumbnailFile, thumbnailFileHandler)) {
            Log.e(TAG, "fail to rename %s to %s!",
                    tempThumbnailFile.getAbsoluteFile(), thumbnailFileHandler.getAbsoluteFile());
            MediaFileUtils.deleteFileType(MediaFileUtils.FileType.TEMP, tempThumbnailFile);
            HashMap<String, String> params = new HashMap<String, String>();
            boolean movePart;
            if (thumbnailFileHandler.getName().equalsIgnoreCase(localFile.getName())) {
                movePart = !TextUtils.equals(FileUtils.getSha1(localFilePath), sha1);
            } else {
                movePart = FileUtils.isFileExist(thumbnailFileHandler.getAbsolutePath());
            }
            params.put("move_part", String.valueOf(movePart));
            GallerySamplingStatHelper.recordErrorEvent("slim", "slim_error", params);
            return null;
        }

        // successfully
        return thumbnailFileHandler;

    }

}
