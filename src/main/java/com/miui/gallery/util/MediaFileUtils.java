package com.miui.gallery.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;

/**
 * Deletes the gallery's files by kind and asks the system's media scanner to look at a file again (written from
 * its callers). The kind says what is deleted, for the log; a folder is deleted only when it is empty.
 */
public class MediaFileUtils {
    private static final String TAG = "MediaFileUtils";

    public enum FileType {
        NORMAL, ORIGINAL, THUMBNAIL, MICRO_THUMBNAIL, TEMP, FOLDER, UBI_SUB_FILE
    }

    public static boolean deleteFileType(FileType type, String path) {
        return path != null && deleteFileType(type, new File(path));
    }

    public static boolean deleteFileType(FileType type, File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        boolean deleted = file.delete();
        DefaultLogger.d(TAG, "delete %s %s: %b", type, file.getAbsolutePath(), deleted);
        return deleted;
    }

    /**
     * Has the system's media scanner scan the file, so that the media store follows a new, changed or removed
     * file. Every caller passes true as the flag, and none tells what false would mean; the scan is requested
     * either way.
     */
    public static void triggerMediaScan(File file, boolean flag) {
        if (file == null) {
            return;
        }
        Context context = GalleryApp.sGetAndroidContext();
        DefaultLogger.d(TAG, "triggerMediaScan %s", file.getAbsolutePath());
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
