package com.miui.gallery.editor;

import android.content.Context;

import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;

/**
 * Cleans a folder of temporary files some time after they were made (written from its caller, the share sheet's
 * preview files): the files stay while the receiving app may still read them, then go. Scheduling the same tag
 * again puts its clean off to the full delay from then.
 */
public final class CleanScheduler {
    private static final String TAG = "CleanScheduler";
    /** How long the files stay after the last schedule of their tag. */
    static final long CLEAN_DELAY_MS = 60 * 60 * 1000L;

    private CleanScheduler() {
    }

    public static void schedule(Context context, String tag, String folderPath) {
        ThreadManager.getWorkHandler().removeCallbacksAndMessages(tag);
        ThreadManager.getWorkHandler().postDelayed(() -> clean(tag, folderPath), tag, CLEAN_DELAY_MS);
    }

    /** Deletes the files of the folder (not the folder itself, nor its subfolders). */
    static void clean(String tag, String folderPath) {
        File[] files = new File(folderPath).listFiles(File::isFile);
        int deleted = 0;
        if (files != null) {
            for (File file : files) {
                if (file.delete()) {
                    deleted++;
                }
            }
        }
        DefaultLogger.d(TAG, "%s: deleted %d files of %s", tag, deleted, folderPath);
    }
}
