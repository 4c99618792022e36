package com.miui.gallery.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File operations of the gallery on top of the path helpers of BaseFileUtils: content digests, moving, creating
 * and deleting.
 */
public class FileUtils extends BaseFileUtils {
    private FileUtils() {
    }

    /** The SHA-1 of the file's content in lower-case hex, or null when it can't be read. */
    public static String getSha1(String path) {
        return digest(path, "SHA-1");
    }

    /** The SHA-256 of the file's content in lower-case hex, or null when it can't be read. */
    public static String getSha256(String path) {
        return digest(path, "SHA-256");
    }

    private static String digest(String path, String algorithm) {
        if (path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                md.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /** Renames the file to the target, replacing a target that is there. */
    public static boolean move(File from, File to) {
        if (from == null || to == null || !from.exists()) {
            return false;
        }
        if (to.isDirectory() && !to.delete()) {
            return false;
        }
        File backup = null;
        if (to.exists()) {
            backup = forceCreate(to.getParent(), to.getName() + ".bak", 0);
            if (!to.renameTo(backup)) {
                return false;
            }
        }
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (from.renameTo(to)) {
            if (backup != null) {
                backup.delete();
            }
            return true;
        }
        if (backup != null) {
            backup.renameTo(to);
        }
        return false;
    }

    /** Makes the folder, with its missing parents when withParents is true. */
    public static boolean createFolder(File folder, boolean withParents) {
        if (folder == null) {
            return false;
        }
        return folder.isDirectory() || (withParents ? folder.mkdirs() : folder.mkdir());
    }

    /** Deletes the file, or the folder with all it holds; true when nothing of it is left. */
    public static boolean deletes(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            deleteChildren(file.getAbsolutePath());
        }
        return file.delete();
    }

    /** Deletes what the folder holds and keeps the folder. */
    public static void deleteChildren(String folderPath) {
        File[] children = folderPath == null ? null : new File(folderPath).listFiles();
        if (children != null) {
            for (File child : children) {
                deletes(child);
            }
        }
    }

    /** The path of a file in the folder (the first that it lists), or null when it holds none. */
    public static String getChildFileNameByPath(String folderPath) {
        if (folderPath == null) {
            return null;
        }
        File[] children = new File(folderPath).listFiles(File::isFile);
        return children == null || children.length == 0 ? null : children[0].getAbsolutePath();
    }

    /**
     * A file in the folder under this name that isn't taken: the name itself from {@code index} 0, else the name
     * with the first free number from {@code index} on (IMG_1_1.jpg, IMG_1_2.jpg, ...). The file isn't created.
     */
    public static File forceCreate(String folder, String fileName, int index) {
        for (int i = index; ; i++) {
            File file = new File(folder, i == 0 ? fileName
                    : com.miui.gallery.cloud.utils.DownloadPathHelper.addPostfixToFileName(fileName, String.valueOf(i)));
            if (!file.exists()) {
                return file;
            }
        }
    }

    /**
     * Whether the file is in a folder of the downloaded cloud thumbnails (a video's thumbnail is one: it is no file
     * of an album).
     */
    public static boolean isFileInVideoThumbnailDir(String path) {
        if (path == null) {
            return false;
        }
        String parent = new File(path).getParent();
        for (String folder : StorageUtils.getCloudThumbnailFilePath()) {
            if (folder != null && new File(folder).getPath().equalsIgnoreCase(parent)) {
                return true;
            }
        }
        return false;
    }
}
