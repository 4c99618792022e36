package miuix.core.util;

import java.io.File;

/**
 * Stand-in for the miuix core library's file helpers (not served by a registry): the members that the gallery calls.
 */
public class FileUtils {

    /** The directory's path ending in one separator, as "a/b" becomes "a/b/". */
    public static String normalizeDirectoryName(String directory) {
        if (directory == null || directory.isEmpty() || directory.endsWith(File.separator)) {
            return directory;
        }
        return directory + File.separator;
    }
}
