/*
 * Closes streams, cursors and descriptors without raising errors by handing each one to
 * BaseMiscUtil.closeSilently, and extracts a zip archive into a folder. Unzipping reads the
 * entries in order and resolves each one against the folder's canonical path. Any entry whose path
 * escapes that folder is skipped. File entries are streamed through one shared 8 KB buffer. Any
 * IOException stops the extraction and returns false, and files already written are left in place.
 */
package com.miui.gallery.util;

import android.os.ParcelFileDescriptor;

import com.miui.gallery.util.logger.DefaultLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Closing streams, cursors and descriptors quietly, and unzipping. */
public class IoUtils {
    private static final String TAG = "IoUtils";

    public static void close(AutoCloseable closeable) {
        BaseMiscUtil.closeSilently(closeable);
    }

    public static void closeQuietly(AutoCloseable closeable) {
        BaseMiscUtil.closeSilently(closeable);
    }

    public static void releaseParcelFileDescriptor(ParcelFileDescriptor pfd) {
        BaseMiscUtil.closeSilently(pfd);
    }

    /** Unzips the archive into the folder; entries that would land outside it are skipped. */
    public static boolean unzip(File src, File dst) {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(src))) {
            // The trailing separator keeps a sibling folder from passing the prefix check: with
            // root "/data/out/", entry "../out2/a" resolves to "/data/out2/a" and is skipped.
            String root = dst.getCanonicalPath() + File.separator;
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(dst, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    DefaultLogger.w(TAG, "skip entry outside target: %s", entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A file entry may arrive before its folder's entry, or with none at all, so its
                // parents are made here.
                out.getParentFile().mkdirs();
                try (OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
                    int n;
                    // Reading stops at the end of the current entry, and getNextEntry then moves
                    // to the next one.
                    while ((n = zip.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            DefaultLogger.w(TAG, "unzip %s failed: %s", src, e);
            return false;
        }
    }

    public static boolean unzip(String src, String dst) {
        return unzip(new File(src), new File(dst));
    }
}
