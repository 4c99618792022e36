package com.miui.gallery.util;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Debug helpers for bug reports: event timing in the file log and the face-cluster file list. */
public class DebugUtil {
    private static final String TAG = "DebugUtil";
    /** Where the face clustering keeps its files, under the app's files directory. */
    public static final String CLUSTER_DIR = "cluster";

    public static void logEventTime(String tag, String event, boolean toFile) {
        if (toFile) {
            DefaultLogger.fd(tag, "%s at %d", event, System.currentTimeMillis());
        } else {
            DefaultLogger.d(tag, "%s at %d", event, System.currentTimeMillis());
        }
    }

    /** Writes the names, sizes and times of the face-cluster files into clusterFileList.txt in {@code dir}. */
    public static void exportClusterFileList(File dir) throws IOException {
        File clusterDir = new File(GalleryApp.sGetAndroidContext().getFilesDir(), CLUSTER_DIR);
        File[] files = clusterDir.listFiles();
        try (FileWriter writer = new FileWriter(new File(dir, "clusterFileList.txt"))) {
            if (files != null) {
                for (File f : files) {
                    writer.write(f.getName() + "\t" + f.length() + "\t" + f.lastModified() + "\n");
                }
            }
        }
        DefaultLogger.d(TAG, "exported cluster file list of %s", clusterDir);
    }
}
