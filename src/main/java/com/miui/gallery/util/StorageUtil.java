/*
 * Maps the gallery's storage layout onto device paths. The storage roots come from the main or
 * internal card, a mounted external card, the second-space root when it is enabled, and finally
 * the fixed data root. Relative folder paths are joined onto those roots, and absolute paths are
 * cut back to a root-relative form so they can be stored. A path that is exactly a root is stored
 * as KEY_FOR_EMPTY_RELATIVE_PATH, and ensureRelativePath turns that key back into "". Card and
 * volume state comes from Storage and StorageHelper, and the cache and temp folders are built
 * under the main root.
 */
package com.miui.gallery.util;

import android.content.Context;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.util.deprecated.Storage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import miui.os.Environment;

public class StorageUtil {
    public static final String CLOUD_OWNER_DOWNLOAD_FOLDER;
    public static final String CLOUD_OWNER_DOWNLOAD_FOLDER_NAME = "owner";
    public static final String CLOUD_SHARER_DOWNLOAD_FOLDER;
    public static final String CLOUD_SHARER_DOWNLOAD_FOLDER_NAME = "sharer";
    private static final String DATA_SDCARD_ROOT = "/data/sdcard";
    public static final String DEFAULT_NAME_FOR_EMPTY_RELATIVE_PATH = "sdcard";
    public static final String EXTERNAL_VOLUME = "external";
    public static final String FILE_NAME_NO_MEDIA = ".nomedia";
    public static final String INTERNAL_VOLUME = "internal";
    /**
     * A fixed decimal string that stands for "the root itself" when a relative path would be
     * empty; getSdCardRelativePath writes it and ensureRelativePath reads it back as "".
     */
    public static final String KEY_FOR_EMPTY_RELATIVE_PATH = String.valueOf("GallerySDCardRoot".hashCode());
    public static final String LEAF_CAMERA_FILE_PATH = "DCIM/Camera";
    public static final String LEAF_CLOUD_FOLDER = "MIUI/Gallery/cloud";
    public static final String LEAF_CLOUD_SECRET_ALBUM_FILE_FOLDER = "MIUI/Gallery/cloud/.secretAlbum";
    public static final String LEAF_DCIM_FILE_PATH = "DCIM";
    public static final String LEAF_DOWNLOAD_PATH = "Download";
    public static final String LEAF_GALLERY_FOLDER = "MIUI/Gallery";
    private static final String LEAF_ORIGIN_DOWNLOAD_TEMP_FOLDER = "MIUI/Gallery/cloud/.downloadFile";
    public static final String LEAF_PICTURES_PATH = "Pictures";
    public static final String LEAF_SCREEN_SHOT_PATH = "DCIM/Screenshots";
    private static final String LEAF_STEREO_ECHO_TEMP_FOLDER = "MIUI/Gallery/.stereoEcho";
    private static final String LEAF_THUMBNAIL_CACHE = "MIUI/Gallery/cloud/.cache";
    private static final String LEAF_THUMBNAIL_DOWNLOAD_TEMP_FOLDER = "MIUI/Gallery/cloud/.downloadThumbnail";
    public static final String NO_MEDIA_TIP = "nomedia";
    public static final String PREFIX_SCREEN_SHOT = "Screenshot";

    static {
        // Built in the static block from the cloud folder and the sub-folder name, e.g.
        // "MIUI/Gallery/cloud/sharer" where the separator is "/".
        CLOUD_SHARER_DOWNLOAD_FOLDER = LEAF_CLOUD_FOLDER + File.separator + CLOUD_SHARER_DOWNLOAD_FOLDER_NAME;
        CLOUD_OWNER_DOWNLOAD_FOLDER = LEAF_CLOUD_FOLDER + File.separator + CLOUD_OWNER_DOWNLOAD_FOLDER_NAME;
    }

    /**
     * Joins the leaf onto every known root, with the data root last. A non-empty leaf gets a
     * leading separator, so "DCIM" on root "/x" gives "/x/DCIM". An empty leaf leaves the roots as
     * they are, which getSdCardRelativePath and isExternalPath rely on.
     */
    public static String[] getAllSDCardFilePath(Context context, String leaf) {
        if (!TextUtils.isEmpty(leaf) && !leaf.startsWith(File.separator)) {
            leaf = File.separator + leaf;
        }
        List<String> result = getExternalVolumePath(context);
        result.add(getDataSDCardRoot());
        int size = result.size();
        String[] paths = new String[size];
        for (int i = 0; i < size; i++) {
            paths[i] = result.get(i) + leaf;
        }
        return paths;
    }

    /**
     * Does the same as getAllSDCardFilePath but without the data root.
     */
    public static String[] getAllExternalSDCardFilePath(Context context, String path) {
        int i = 0;
        if (!TextUtils.isEmpty(path) && !path.startsWith(File.separator)) {
            path = File.separator + path;
        }
        List<String> result = getExternalVolumePath(context);
        int size = result.size();
        if (size <= 0) {
            return result.toArray(new String[0]);
        }
        String[] paths = new String[size];
        while (i < size) {
            paths[i] = result.get(i) + path;
            i++;
        }
        return paths;
    }

    private static boolean isExternalSdcardMounted() {
        return Storage.isExternalSdcardMounted();
    }

    /**
     * True as soon as one root reported by getExternalVolumePath has the volume state "mounted".
     */
    public static boolean hasExternalStorageMounted(Context context) {
        for (String mountPoint : getExternalVolumePath(context)) {
            if ("mounted".equals(StorageHelper.getInstance().getVolumeState(mountPoint))) {
                return true;
            }
        }
        return false;
    }

    /**
     * With two cards and the external one mounted, the list holds the internal root and then the
     * external root if it is non-empty; otherwise it holds the main root only. The second-space
     * root is appended last when it is available. This order decides which root
     * getSdCardRelativePath matches first.
     */
    public static List<String> getExternalVolumePath(Context context) {
        List<String> strings = new ArrayList();
        if (hasTwoSDCard() && isExternalSdcardMounted()) {
            strings.add(getInternalSDCardRoot());
            String external = getExternalSDCardRoot();
            if (!TextUtils.isEmpty(external)) {
                strings.add(external);
            }
        } else {
            strings.add(getMainSDCardRoot());
        }
        String xSpacePath = getXSpaceSDCardRoot(context);
        if (!TextUtils.isEmpty(xSpacePath)) {
            strings.add(xSpacePath);
        }
        return strings;
    }

    /**
     * The fixed data root plus the "media" folder under the root directory that Environment
     * reports.
     */
    public static List<String> getInternalVolumePath() {
        List<String> paths = new ArrayList();
        paths.add(getDataSDCardRoot());
        paths.add(Environment.getRootDirectory() + "/media");
        return paths;
    }

    /**
     * Both cache folders use the same leaf, but this one sits under the main root while
     * getTileBlobCacheDir sits under the default external root.
     */
    public static String getImageDiskCacheDir() {
        return Storage.getMainSDCardFilePath(LEAF_THUMBNAIL_CACHE);
    }

    public static String getTileBlobCacheDir() {
        return FileUtils.concat(Storage.getDefaultExternalSDCardRoot(), LEAF_THUMBNAIL_CACHE);
    }

    public static boolean hasTwoSDCard() {
        return Storage.hasTwoSDCard();
    }

    public static String getDataSDCardRoot() {
        return DATA_SDCARD_ROOT;
    }

    /**
     * Non-null only when second space is enabled and its storage root exists and can be read.
     */
    public static String getXSpaceSDCardRoot(Context context) {
        String result = null;
        if (StorageHelper.isXSpaceEnable(context)) {
            File xSpaceRoot = StorageHelper.getExternalStorageDirectory(StorageHelper.XSPACE_USER_ID);
            if (xSpaceRoot != null && xSpaceRoot.exists() && xSpaceRoot.canRead()) {
                result = xSpaceRoot.getAbsolutePath();
            }
        }
        return result;
    }

    public static String getMainSDCardRoot() {
        return Storage.getMainSDCardRoot();
    }

    public static String getExternalSDCardRoot() {
        return Storage.getExternalSDCardRoot();
    }

    public static String getInternalSDCardRoot() {
        return Storage.getInternalSDCardRoot();
    }

    public static String cutFilePathRoot(String path) {
        return Storage.cutFilePathRoot(path);
    }

    /**
     * The name plus ".jpg" inside the micro-thumbnail folder; null for a null or empty name.
     */
    public static String getMicroThumbPath(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return getMicroThumbFolder() + File.separator + name + ".jpg";
    }

    public static String getMicroThumbFolder() {
        return Storage.getMainSDCardCloudMicroThumbnailFilePath();
    }

    public static String getMainSDCardFilePath(String leafPath) {
        return FileUtils.concat(getMainSDCardRoot(), leafPath);
    }

    /**
     * Compares lower-cased copies of both strings, and returns false if either one is null.
     */
    public static boolean startsWithIgnoreCase(String string, String prefix) {
        if (string == null || prefix == null) {
            return false;
        }
        return string.toLowerCase().startsWith(prefix.toLowerCase());
    }

    /**
     * Tries the roots in getExternalVolumePath order, then the data root, and strips the first
     * root that is a case-insensitive prefix. E.g. root "/r" with "/r/DCIM/Camera/" gives
     * "/DCIM/Camera/", then begin 1 and end 12 give "DCIM/Camera". A path that is not absolute, or
     * that no root matches, comes back unchanged.
     */
    public static String getSdCardRelativePath(Context context, String absolutePath) {
        if (isAbsolutePath(absolutePath)) {
            String[] sdCards = getAllSDCardFilePath(context, "");
            if (sdCards != null) {
                for (String sdPath : sdCards) {
                    if (startsWithIgnoreCase(absolutePath, sdPath)) {
                        int begin = 0;
                        int end = sdPath.length();
                        String relativePath;
                        if (end < absolutePath.length()) {
                            relativePath = absolutePath.substring(end);
                            end = relativePath.length();
                            if (relativePath.startsWith(File.separator)) {
                                begin = 1;
                            }
                            if (relativePath.endsWith(File.separator)) {
                                end--;
                            }
                            if (begin < end) {
                                return relativePath.substring(begin, end);
                            }
                        }
                        // Reached when the path is the root itself or only adds separators, e.g.
                        // "/r" or "/r/".
                        relativePath = KEY_FOR_EMPTY_RELATIVE_PATH;
                        return relativePath;
                    }
                }
            }
        }
        return absolutePath;
    }

    /**
     * An absolute path is returned alone. Otherwise the relative path, with the empty-root key
     * turned back into "", is expanded onto every root.
     */
    public static String[] getAbsolutePath(Context context, String sdCardRelativePath) {
        if (isAbsolutePath(sdCardRelativePath)) {
            return new String[]{sdCardRelativePath};
        }
        return getAllSDCardFilePath(context, ensureRelativePath(sdCardRelativePath));
    }

    /**
     * Like getAbsolutePath, but resolves a relative path against the main root only.
     */
    public static String getMainSDAbsolutePath(String sdCardRelativePath) {
        return isAbsolutePath(sdCardRelativePath) ? sdCardRelativePath : getMainSDCardFilePath(ensureRelativePath(sdCardRelativePath));
    }

    private static String ensureRelativePath(String relativePath) {
        if (KEY_FOR_EMPTY_RELATIVE_PATH.equalsIgnoreCase(relativePath)) {
            return "";
        }
        return relativePath;
    }

    /**
     * Here "absolute" means non-empty and starting with the file separator.
     */
    private static boolean isAbsolutePath(String path) {
        return !TextUtils.isEmpty(path) && path.startsWith(File.separator);
    }

    /**
     * True only when external storage reports "mounted" and its DCIM folder is, or can be made, a
     * writable directory.
     */
    public static boolean hasMainSDCard() {
        return "mounted".equals(Environment.getExternalStorageState()) && checkFsWritable();
    }

    /**
     * Creates DCIM when it is not already a directory, and then judges the whole file system by
     * whether that folder can be written.
     */
    private static boolean checkFsWritable() {
        String directoryName = Environment.getExternalStorageDirectory().toString() + "/DCIM";
        File directory = new File(directoryName);
        if (directory.isDirectory() || GalleryUtils.createFolder(directory, false)) {
            return directory.canWrite();
        }
        return false;
    }

    /**
     * Returns true only when this call created the folder. An existing folder or a failed mkdirs
     * gives false, and in both cases no ".nomedia" file is written. A failure to create ".nomedia"
     * is printed and does not change the result.
     */
    private static boolean ensureFolderExist(String folder, boolean needNoMediaFile) {
        File file = new File(folder);
        if (file.exists() || !file.mkdirs()) {
            return false;
        }
        if (needNoMediaFile) {
            try {
                new File(folder, FILE_NAME_NO_MEDIA).createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Always returns the path, whether or not the folder was created, and it gets a ".nomedia"
     * file when it is first made.
     */
    public static String getStereoEchoTempFolder() {
        String path = getMainSDCardFilePath(LEAF_STEREO_ECHO_TEMP_FOLDER);
        ensureFolderExist(path, true);
        return path;
    }

    /**
     * Matches against every root, including the data root, so a path under "/data/sdcard" also
     * counts; null or empty gives false.
     */
    public static boolean isExternalPath(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String[] externalCardPaths = getAllSDCardFilePath(context, "");
        if (externalCardPaths != null) {
            for (String externalCardPath : externalCardPaths) {
                if (startsWithIgnoreCase(path, externalCardPath)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the app's external cache directory when storage is mounted, and falls back to the
     * internal cache directory when it is not or when the external lookup gives null.
     */
    public static File getNetworkCacheDirectory() {
        File cachePath = null;
        if ("mounted".equals(Environment.getExternalStorageState())) {
            cachePath = GalleryApp.sGetAndroidContext().getExternalCacheDir();
        }
        if (cachePath == null) {
            return GalleryApp.sGetAndroidContext().getCacheDir();
        }
        return cachePath;
    }

    public static String getOriginDownloadTempFolderPath() {
        return getMainSDCardFilePath(LEAF_ORIGIN_DOWNLOAD_TEMP_FOLDER);
    }

    public static String getThumbnailDownloadTempFolderPath() {
        return getMainSDCardFilePath(LEAF_THUMBNAIL_DOWNLOAD_TEMP_FOLDER);
    }
}
