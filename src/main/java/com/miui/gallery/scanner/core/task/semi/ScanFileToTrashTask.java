package com.miui.gallery.scanner.core.task.semi;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.gallery.scanner.core.task.ScanTaskConfig;
import com.miui.gallery.scanner.core.task.convertor.ScanFileToTrashTaskConverter;

/**
 * Puts files into the trash bin: a file that another app deleted (scene 23, the file itself) or every file of the
 * global trash folder (scene 24), each through a ScanTrashImageTask (ScanFileToTrashTaskConverter).
 */
public class ScanFileToTrashTask extends SemiScanTask {
    public final String mPath;

    private ScanFileToTrashTask(Context context, String path, ScanTaskConfig config) {
        super(context, config);
        mPath = path;
    }

    /** Null when there is no path. */
    public static ScanFileToTrashTask create(Context context, String path, ScanTaskConfig config, Bundle params) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        ScanFileToTrashTask task = new ScanFileToTrashTask(context, path, config);
        task.mSemiScanTaskConverter = new ScanFileToTrashTaskConverter(context, path, task, params);
        return task;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && mPath.equalsIgnoreCase(((ScanFileToTrashTask) obj).mPath);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return String.format("-%s %s", getClass().getSimpleName(), mPath);
    }
}
