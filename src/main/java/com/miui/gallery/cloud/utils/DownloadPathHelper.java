package com.miui.gallery.cloud.utils;

import android.text.TextUtils;

/**
 * File names for files that the gallery downloads, copies or moves into a folder. Written from its
 * callers (the cloud manager's delete, recovery and secret tasks, the trash): only the member that
 * the build uses so far.
 */
public class DownloadPathHelper {

    /**
     * Puts a postfix between a file name's stem and its extension, so that a name that is taken
     * gets a free one: ("IMG_1.jpg", "17") gives "IMG_1_17.jpg", (".IMG_1.jpg", "17") gives
     * ".IMG_1_17.jpg" and ("IMG_1", "17") gives "IMG_1_17". An empty postfix keeps the name.
     */
    public static String addPostfixToFileName(String fileName, String postfix) {
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(postfix)) {
            return fileName;
        }
        int dot = fileName.lastIndexOf('.');
        if (dot <= 0) {
            return fileName + "_" + postfix;
        }
        return fileName.substring(0, dot) + "_" + postfix + fileName.substring(dot);
    }

    /**
     * The name of a file that the gallery prepares for the system share sheet (a preview, a decrypted copy) in its
     * temporary share folder: the shared file's name with the kind of file as postfix, so that each shared file
     * has one file of each kind there.
     */
    public static String addPostfixToFileNameForSystemShare(String fileName, String postfix) {
        return addPostfixToFileName(fileName, postfix);
    }

    /**
     * Whether a relative path (to the storage's root) lies in the folder of the media that the gallery downloads
     * from albums that others share with the user ({@link com.miui.gallery.util.StorageUtil#CLOUD_SHARER_DOWNLOAD_FOLDER}).
     */
    public static boolean isShareFolderRelativePath(String relativePath) {
        if (TextUtils.isEmpty(relativePath)) {
            return false;
        }
        String folder = com.miui.gallery.util.StorageUtil.CLOUD_SHARER_DOWNLOAD_FOLDER;
        return relativePath.equalsIgnoreCase(folder) || relativePath.toLowerCase().startsWith(folder.toLowerCase() + "/");
    }
}
