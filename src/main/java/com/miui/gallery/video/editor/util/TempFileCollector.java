/*
 * Keeps a process-wide list of temporary file paths that callers register with add, then passes
 * all of them to CloudUtils.delete in one batch when deleteAllTempFile runs.
 */
package com.miui.gallery.video.editor.util;

import android.content.Context;

import com.miui.gallery.provider.CloudUtils;

import java.util.LinkedList;

public class TempFileCollector {

    private static LinkedList<String> tempFilePaths = new LinkedList<String>();

    public static void add(String path) {
        tempFilePaths.add(path);
    }

    public static void deleteAllTempFile(Context context) {
        if (tempFilePaths.size() > 0) {
            String[] paths = new String[tempFilePaths.size()];
            tempFilePaths.toArray(paths);
            // The list is emptied before deleting, so a later call never passes the same paths
            // again.
            tempFilePaths.clear();
            CloudUtils.delete(context, paths);
        }
    }
}
