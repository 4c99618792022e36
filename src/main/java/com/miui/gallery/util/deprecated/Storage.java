package com.miui.gallery.util.deprecated;

import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The old storage helper (written from its callers): the storage roots and the cloud folders on them, plus the
 * file name helpers of the old sync code. The roots come from {@link StorageUtils}: the main (internal) storage
 * is the primary one, the external SD card the removable volume (null when none is mounted).
 */
public class Storage {
    private static final String LEAF_CLOUD_DOWNLOAD_FOLDER = "MIUI/Gallery/cloud/.downloadFile";

    public static String getMainSDCardRoot() {
        return StorageUtils.getMainSDCardRoot();
    }

    public static String getInternalSDCardRoot() {
        return StorageUtils.getPrimaryStoragePath();
    }

    public static String getExternalSDCardRoot() {
        return StorageUtils.getSecondaryStoragePath();
    }

    /** The root that new files go to by default: the main storage. */
    public static String getDefaultExternalSDCardRoot() {
        return getMainSDCardRoot();
    }

    public static boolean hasTwoSDCard() {
        return StorageUtils.hasTwoSDCard();
    }

    public static boolean isExternalSdcardMounted() {
        return StorageUtils.isExternalSdcardMounted();
    }

    public static String getMainSDCardFilePath(String leaf) {
        return StorageUtils.getPathInPrimaryStorage(leaf);
    }

    /** The cloud folder on the main storage, ending with a separator (callers append file names). */
    public static String getMainSDCardCloudFilePath() {
        return getMainSDCardFilePath(StorageUtils.LEAF_CLOUD_FILE_PATH) + File.separator;
    }

    public static String getMainSDCardCloudMicroThumbnailFilePath() {
        return getMainSDCardFilePath(StorageUtils.LEAF_CLOUD_MICRO_THUMBNAIL_FILE_PATH);
    }

    public static List<String> getCloudMicroThumbnailFilePath() {
        return StorageUtils.getCloudMicroThumbnailFilePath();
    }

    public static List<String> getCloudWaitUploadFilePath() {
        return StorageUtils.getNonDataSDCardFilePath(StorageUtils.LEAF_CLOUD_WAIT_UPLOAD_FILE_PATH);
    }

    public static List<String> getCloudDownloadFolderPath() {
        return StorageUtils.getNonDataSDCardFilePath(LEAF_CLOUD_DOWNLOAD_FOLDER);
    }

    /** The path relative to the storage root that holds it; a path outside every root stays as it is. */
    public static String cutFilePathRoot(String path) {
        String relative = StorageUtils.getRelativePath(GalleryApp.sGetAndroidContext(), path);
        return relative == null ? path : relative;
    }

    /** The folder of a file path, without the last separator; null when the path has no folder. */
    public static String getFolderPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        int index = filePath.lastIndexOf(File.separatorChar);
        return index < 0 ? null : filePath.substring(0, index);
    }

    /** The extension after the last dot of the name, or "" when it has none. */
    public static String getFileExt(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        int slash = fileName.lastIndexOf(File.separatorChar);
        return dot <= slash ? "" : fileName.substring(dot + 1);
    }

    /** The name up to its last dot (the whole name when it has no extension). */
    public static String getFilenameWithoutExt(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        int dot = fileName.lastIndexOf('.');
        int slash = fileName.lastIndexOf(File.separatorChar);
        return dot <= slash ? fileName : fileName.substring(0, dot);
    }

    public static boolean startWithIgnoreCase(String text, String prefix) {
        if (text == null || prefix == null) {
            return false;
        }
        return text.toLowerCase(Locale.ROOT).startsWith(prefix.toLowerCase(Locale.ROOT));
    }
}
