/*
 * Null-tolerant helpers to test for and delete files, plus a fixed set of video file extensions.
 */
package com.xiaomi.videocomponent.framework.utils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class FileUtils {
    public static final String[] VIDEO_EXTENSIONS = {"3g2", "3gp", "3gp2", "3gpp", "3gpp2", "avi", "avb", "asf", "asx", "avs", "box", "divx", "flv", "f4v", "m2v", "m4v", "mkv", "mov", "mp4", "mpg", "mpeg", "ndivx", "ra", "rm", "ram", "rmvb", "ts", "v8", "vob", "wmv", "xvid", "webm"};
    /**
     * Lowercase extensions without dots; HashSet lookups are case-sensitive, so "MP4" does not
     * match.
     */
    public static final HashSet<String> mHashVideo = new HashSet<>(Arrays.asList(VIDEO_EXTENSIONS));

    public static boolean existsFile(File file) {
        if (file == null) {
            return false;
        }
        return file.exists();
    }

    public static boolean deleteFile(String path) {
        if (TxtUtils.isEmpty(path)) {
            return false;
        }
        return deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        // A null, missing or directory target gives false without deleting; delete runs only after
        // both checks pass.
        return existsFile(file) && !file.isDirectory() && file.delete();
    }
}
