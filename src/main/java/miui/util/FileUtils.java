/*
 * Static helpers for paths and directories. They strip the directory and extension from a path,
 * make sure a directory exists and is writable or has given mode bits, and trim a directory down
 * to its newest entries. Each method works only on its arguments, and no state is shared.
 */
package miui.util;

import android.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * 获取不带扩展名的文件名
     *
     * @param path 路径
     * @return 文件名
     */
    public static String getName(String path) {
        // Example: "/x/y.txt" gives sep 2 and dot 4, so the result is "y". "archive.tar.gz" strips
        // only the last extension and gives "archive.tar".
        if ((path != null) && (path.length() != 0)) {
            int sep = path.lastIndexOf(File.separatorChar);
            if (sep < 0) {
                sep = -1;
            }
            int dot = path.lastIndexOf(".");
            // a dot before the last separator belongs to a directory, not an extension
            if (dot < 0 || dot < sep) {
                return path.substring(sep + 1);
            }
            return path.substring(sep + 1, dot);
        } else {
            return "";
        }
    }

    public static boolean ensureDirExistAndWritable(File dirFile) {
        // Short-circuit order means mkdirs is tried only when the path is missing. A path that
        // exists as a plain file still counts as existing here.
        return (dirFile.exists() || dirFile.mkdirs()) && dirFile.canWrite();
    }

    public static boolean ensureDirExistAndWritable(String dir) {
        return ensureDirExistAndWritable(new File(dir));
    }

    // first check exists and create dir, then set permissions
    public static boolean ensureDirExistAndPermission(String dir, int permission) {
        File fileObj = new File(dir);
        if (!fileObj.exists() && !fileObj.mkdirs()) {
            Log.e(TAG, "Failed to create dir " + dir);
            return false;
        }

        return setPermissions(dir, permission);
    }

    public static boolean setPermissions(String file, int permissions) {
        // The owner arguments of -1 leave uid and gid unchanged. The result is true only when the
        // platform call returns 0.
        return android.os.FileUtils.setPermissions(file, permissions, -1, -1) == 0;
    }

    public static void deleteOldFiles(String dir, int maxCount) {
        try {
            File memleakDir = new File(dir);
            File[] files = memleakDir.listFiles();
            if (files == null || files.length <= maxCount) {
                return;
            }

            // Sorting by modification time puts the oldest entries first, and the loop deletes the
            // oldest length minus maxCount of them. With 7 entries and maxCount 5, the two oldest
            // go. Subdirectories are counted too; deleting a non-empty one fails and is only
            // logged.
            Arrays.sort(files, Comparator.comparingLong(File::lastModified));
            for (int i = 0; i < files.length - maxCount; i++) {
                if (!files[i].delete()) {
                    Log.w(TAG, "Failed to delete log file: " + files[i]);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to delete old log files", e);
        }
    }
}
