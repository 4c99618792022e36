package miui.os;

import java.io.File;

/**
 * Stand-in for the vendor SDK's file helpers (miui.os.ExtraFileUtils): the members that the gallery calls, on
 * java.io.File.
 */
public class ExtraFileUtils {
    private ExtraFileUtils() {
    }

    /** The text after the name's last dot, or "" when it has none. */
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        String name = getFileName(fileName);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** The last part of a path. */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf(File.separatorChar);
        return slash < 0 ? path : path.substring(slash + 1);
    }

    /** Deletes the directory with all it holds; true when nothing of it is left. */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }
}
