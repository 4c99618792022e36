package com.miui.gallery.util;

import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

/** Path-string helpers: names, titles, extensions, parents, joining and bucket ids. */
public class BaseFileUtils {
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

    /** The file name without its extension. */
    public static String getFileTitle(String path) {
        String name = getFileName(path);
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot <= 0 ? name : name.substring(0, dot);
    }

    public static String getFileNameWithoutExtension(String path) {
        return getFileTitle(path);
    }

    /** The extension without the dot, or "" when there is none. */
    public static String getExtension(String path) {
        String name = getFileName(path);
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot <= 0 ? "" : name.substring(dot + 1);
    }

    /** The extension with its dot, or "" when there is none. */
    public static String getExtensionWithFileName(String fileName) {
        String ext = getExtension(fileName);
        return ext.isEmpty() ? "" : "." + ext;
    }

    public static String getParentFolderPath(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash < 0 ? null : (slash == 0 ? "/" : path.substring(0, slash));
    }

    public static String concat(String folder, String name) {
        if (TextUtils.isEmpty(folder)) {
            return name;
        }
        if (TextUtils.isEmpty(name)) {
            return folder;
        }
        return folder.endsWith("/") ? folder + name : folder + "/" + name;
    }

    /** Whether {@code path} is {@code folder} or lies under it, ignoring case. */
    public static boolean contains(String folder, String path) {
        if (folder == null || path == null) {
            return false;
        }
        String f = folder.toLowerCase(Locale.ROOT);
        String p = path.toLowerCase(Locale.ROOT);
        return p.equals(f) || p.startsWith(f.endsWith("/") ? f : f + "/");
    }

    /** The path with doubled slashes collapsed and no trailing slash. */
    public static String regularizationPath(String path) {
        if (path == null) {
            return null;
        }
        String p = path.replaceAll("/+", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    public static long getFileSize(String path) {
        return path == null ? 0 : new File(path).length();
    }

    /** The MediaStore bucket id of the folder: the hash of its lower-cased path. */
    public static int getBucketID(String folderPath) {
        return folderPath == null ? 0 : folderPath.toLowerCase(Locale.ROOT).hashCode();
    }
}
