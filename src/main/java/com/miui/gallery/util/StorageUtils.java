/*
 * Builds absolute paths by joining a storage root with a relative path, and maps absolute paths
 * back to relative ones by matching them against the roots. The primary root comes from
 * Environment's external storage directory. The secondary root is looked up afresh from
 * StorageManager on every call, so results follow an SD card being inserted or removed.
 * getAllRoots lists the primary root first and then the secondary one if present, and the
 * list-returning helpers and getRelativePath walk the roots in that order. Prefix checks ignore
 * case and require a slash boundary, so a sibling folder whose name merely begins with a root's
 * name is not matched.
 */
package com.miui.gallery.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.miui.gallery.GalleryApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Where things are on the device's storage: the primary (internal) storage, an optional secondary (SD card)
 * volume, and the gallery's well-known folders (camera, screenshots, cloud files and thumbnails) on each.
 * Relative paths are relative to a storage root, without a leading slash.
 */
public class StorageUtils {
    public static final String LEAF_CAMERA_FILE_PATH = "DCIM/Camera";
    public static final String LEAF_SCREENSHOTS_FILE_PATH = "DCIM/Screenshots";
    public static final String LEAF_CLOUD_FILE_PATH = "MIUI/Gallery/cloud";
    public static final String LEAF_CLOUD_THUMBNAIL_FILE_PATH = "MIUI/Gallery/cloud/.cache/thumbnail";
    public static final String LEAF_CLOUD_MICRO_THUMBNAIL_FILE_PATH = "MIUI/Gallery/cloud/.cache/microthumbnail";
    public static final String LEAF_CLOUD_WAIT_UPLOAD_FILE_PATH = "MIUI/Gallery/cloud/.waitupload";

    /**
     * The application context; getSecondaryStoragePath treats a null one as meaning there is no
     * secondary volume.
     */
    private static Context context() {
        return GalleryApp.sGetAndroidContext();
    }

    public static String getPrimaryStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getMainSDCardRoot() {
        return getPrimaryStoragePath();
    }

    /** The root of the data volume (the internal storage). */
    public static String getDataSDCardRoot() {
        return StorageUtil.getDataSDCardRoot();
    }

    /** The removable volume's root, or null when there is none. */
    public static String getSecondaryStoragePath() {
        Context context = context();
        if (context == null) {
            return null;
        }
        StorageManager sm = context.getSystemService(StorageManager.class);
        if (sm == null) {
            return null;
        }
        // Volumes are tried in the order StorageManager lists them, and the first one that is
        // removable, in the MEDIA_MOUNTED state and has a directory wins; nothing is cached
        // between calls.
        for (StorageVolume volume : sm.getStorageVolumes()) {
            if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState()) && volume.getDirectory() != null) {
                return volume.getDirectory().getAbsolutePath();
            }
        }
        return null;
    }

    public static boolean hasMainSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasExternalSDCard(Context context) {
        return getSecondaryStoragePath() != null;
    }

    public static boolean hasTwoSDCard() {
        return hasMainSDCard() && getSecondaryStoragePath() != null;
    }

    public static boolean isExternalSdcardMounted() {
        return getSecondaryStoragePath() != null;
    }

    public static boolean isSecondaryStorageReadOnly(Context context) {
        String secondary = getSecondaryStoragePath();
        // With no secondary volume this is false; otherwise it depends on File.canWrite for the
        // root folder itself.
        return secondary != null && !new File(secondary).canWrite();
    }

    /** The absolute path of {@code relative} under {@code root}. */
    public static String getFilePathUnder(String root, String relative) {
        // An empty root gives null, which also covers a missing secondary storage, and an empty
        // relative part gives the root itself. Example: root /storage/emulated/0 with relative
        // /DCIM/Camera/ trims to DCIM/Camera and yields /storage/emulated/0/DCIM/Camera.
        if (TextUtils.isEmpty(root)) {
            return null;
        }
        if (TextUtils.isEmpty(relative)) {
            return root;
        }
        return new File(root, trimSlashes(relative)).getAbsolutePath();
    }

    public static String getPathInPrimaryStorage(String relative) {
        return getFilePathUnder(getPrimaryStoragePath(), relative);
    }

    public static String getPathInSecondaryStorage(String relative) {
        return getFilePathUnder(getSecondaryStoragePath(), relative);
    }

    /** The path under the storage the gallery prefers for new files: the primary storage. */
    public static String getPathInPriorStorage(String relative) {
        return getPathInPrimaryStorage(relative);
    }

    /** The path relative to the storage root that holds {@code path}, or null when no root holds it. */
    public static String getRelativePath(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // The primary root is tried first. The root's length is cut from the front of the path and
        // the rest is trimmed, so /storage/emulated/0/DCIM/Camera/a.jpg gives DCIM/Camera/a.jpg.
        for (String root : getAllRoots()) {
            if (startsWithFilePath(root, path)) {
                return trimSlashes(path.substring(root.length()));
            }
        }
        return null;
    }

    /** The relative path with no slash at either end, in the case the caller gave. */
    public static String ensureCommonRelativePath(String path) {
        return path == null ? null : trimSlashes(path);
    }

    /** The relative path under each storage root. */
    public static String[] getAbsolutePath(Context context, String relativePath) {
        // There is one entry per root: the primary root at index 0, and the secondary root at
        // index 1 only while a secondary volume is mounted.
        List<String> roots = getAllRoots();
        String[] result = new String[roots.size()];
        for (int i = 0; i < roots.size(); i++) {
            result[i] = getFilePathUnder(roots.get(i), relativePath);
        }
        return result;
    }

    /**
     * The roots are read anew on each call, and the primary root always comes first, so callers
     * that take the first match favour internal storage.
     */
    private static List<String> getAllRoots() {
        List<String> roots = new ArrayList<>();
        roots.add(getPrimaryStoragePath());
        String secondary = getSecondaryStoragePath();
        if (secondary != null) {
            roots.add(secondary);
        }
        return roots;
    }

    /**
     * Removes every leading and trailing slash but keeps the inner ones: //DCIM/Camera// becomes
     * DCIM/Camera, and a string made only of slashes becomes empty. The path must not be null.
     */
    private static String trimSlashes(String path) {
        int start = 0;
        int end = path.length();
        while (start < end && path.charAt(start) == '/') {
            start++;
        }
        while (end > start && path.charAt(end - 1) == '/') {
            end--;
        }
        return path.substring(start, end);
    }

    /** The relative path under every storage root except the app-private data directory. */
    public static ArrayList<String> getNonDataSDCardFilePath(String relative) {
        // The entries follow getAllRoots' order: one path under internal storage, plus one under
        // the SD card when a card is mounted.
        ArrayList<String> paths = new ArrayList<>();
        for (String root : getAllRoots()) {
            paths.add(getFilePathUnder(root, relative));
        }
        return paths;
    }

    public static ArrayList<String> getNonDataSDCardCameraFilePath() {
        return getNonDataSDCardFilePath(LEAF_CAMERA_FILE_PATH);
    }

    public static ArrayList<String> getNonDataSDCardScreenshotsFilePath() {
        return getNonDataSDCardFilePath(LEAF_SCREENSHOTS_FILE_PATH);
    }

    public static ArrayList<String> getAllSDCardCameraFilePath() {
        // Gives the same list as the non-data variant; the two names return identical results.
        return getNonDataSDCardCameraFilePath();
    }

    public static ArrayList<String> getAllSDCardScreenshotsFilePath() {
        return getNonDataSDCardScreenshotsFilePath();
    }

    public static String getMainSDCardCameraFilePath() {
        return getPathInPrimaryStorage(LEAF_CAMERA_FILE_PATH);
    }

    public static String getMainSDCardScreenshotsFilePath() {
        return getPathInPrimaryStorage(LEAF_SCREENSHOTS_FILE_PATH);
    }

    public static String getInternalSDCardCameraFilePath() {
        return getMainSDCardCameraFilePath();
    }

    public static String getInternalSDCardScreenshotsFilePath() {
        return getMainSDCardScreenshotsFilePath();
    }

    public static String getExternalSDCardCameraFilePath() {
        return getPathInSecondaryStorage(LEAF_CAMERA_FILE_PATH);
    }

    public static String getExternalSDCardScreenshotsFilePath() {
        return getPathInSecondaryStorage(LEAF_SCREENSHOTS_FILE_PATH);
    }

    public static String getMainSDCardCloudWaitUploadFilePath() {
        return getPathInPrimaryStorage(LEAF_CLOUD_WAIT_UPLOAD_FILE_PATH);
    }

    public static ArrayList<String> getCloudFilePath() {
        return getNonDataSDCardFilePath(LEAF_CLOUD_FILE_PATH);
    }

    public static ArrayList<String> getCloudThumbnailFilePath() {
        return getNonDataSDCardFilePath(LEAF_CLOUD_THUMBNAIL_FILE_PATH);
    }

    public static ArrayList<String> getCloudMicroThumbnailFilePath() {
        return getNonDataSDCardFilePath(LEAF_CLOUD_MICRO_THUMBNAIL_FILE_PATH);
    }

    /** The micro thumbnail file of the item with this SHA-1, in the prior storage. */
    public static String getSafePriorMicroThumbnailPath(String sha1) {
        // An empty hash gives null rather than a path to a file named .jpg. Otherwise, for
        // example, sha1 abc gives the primary root followed by
        // MIUI/Gallery/cloud/.cache/microthumbnail/abc.jpg.
        if (TextUtils.isEmpty(sha1)) {
            return null;
        }
        return getPathInPriorStorage(LEAF_CLOUD_MICRO_THUMBNAIL_FILE_PATH + "/" + sha1 + ".jpg");
    }

    /** Whether {@code path} is {@code dir} or lies under it. */
    public static boolean startsWithFilePath(String dir, String path) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(path)) {
            return false;
        }
        // One trailing slash is dropped from dir, then the path must equal dir or continue it with
        // a slash, ignoring case in both checks. So /sdcard/DCIM matches /sdcard/dcim/a.jpg but
        // not /sdcard/DCIM2/a.jpg. Locale.ROOT keeps the lowercasing independent of the device
        // language.
        String d = dir.endsWith("/") ? dir.substring(0, dir.length() - 1) : dir;
        return path.equalsIgnoreCase(d) || path.toLowerCase(Locale.ROOT).startsWith(d.toLowerCase(Locale.ROOT) + "/");
    }

    /**
     * Returns true at the first directory that holds the path; a null list holds nothing.
     */
    public static boolean startsWithFilePath(List<String> dirs, String path) {
        if (dirs != null) {
            for (String dir : dirs) {
                if (startsWithFilePath(dir, path)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the folder of {@code filePath} is one of {@code dirs}. */
    public static boolean containsFilePath(List<String> dirs, String filePath) {
        if (dirs == null || TextUtils.isEmpty(filePath)) {
            return false;
        }
        // Only the direct parent counts, compared as text while ignoring case. A file in a
        // subfolder of a listed directory does not match, and neither does a directory listed with
        // a trailing slash.
        String parent = new File(filePath).getParent();
        for (String dir : dirs) {
            if (dir != null && dir.equalsIgnoreCase(parent)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInternal(String path) {
        return startsWithFilePath(getPrimaryStoragePath(), path);
    }

    public static boolean isInSecondaryStorage(String path) {
        return startsWithFilePath(getSecondaryStoragePath(), path);
    }

    public static boolean isInExternalStorage(Context context, String path) {
        return isInSecondaryStorage(path);
    }

    /** A file on a mounted storage can be renamed; one on a read-only SD card can't. */
    public static boolean isSupportRename(String path) {
        // Renaming is refused only for a path on the secondary volume while that volume's root is
        // not writable; primary paths and paths outside every root are allowed.
        return !(isInSecondaryStorage(path) && isSecondaryStorageReadOnly(context()));
    }

    public static String getFileExt(String path) {
        if (path == null) {
            return "";
        }
        // The extension is taken from the last name segment only, so a dot in a folder name is
        // ignored. a.tar.gz gives gz, a name without a dot gives an empty string, and .nomedia
        // gives nomedia.
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String getFileExt(File file) {
        return file == null ? "" : getFileExt(file.getName());
    }

    public static String getMimeType(String path) {
        String ext = getFileExt(path).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? "*/*" : type;
    }

    public static boolean isImageFromFilePath(String path) {
        return getMimeType(path).startsWith("image/");
    }

    public static boolean isVideoFromFilePath(String path) {
        return getMimeType(path).startsWith("video/");
    }

    public static long getAvailableBytes(String path) {
        try {
            // StatFs throws IllegalArgumentException for a path it cannot stat, and that case is
            // reported as 0 bytes free; any other exception still propagates.
            return new StatFs(path).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** The MediaStore volume that holds the file: "external_primary" or the SD card's volume name. */
    public static String getMediaStoreVolumeName(Context context, String filePath) {
        // Only a path under the secondary root asks StorageManager for its volume. If that lookup
        // finds no volume or no MediaStore name, or the path is elsewhere, the primary volume name
        // is used.
        if (isInSecondaryStorage(filePath)) {
            StorageManager sm = context.getSystemService(StorageManager.class);
            StorageVolume volume = sm == null ? null : sm.getStorageVolume(new File(filePath));
            if (volume != null && volume.getMediaStoreVolumeName() != null) {
                return volume.getMediaStoreVolumeName();
            }
        }
        return MediaStore.VOLUME_EXTERNAL_PRIMARY;
    }
}
