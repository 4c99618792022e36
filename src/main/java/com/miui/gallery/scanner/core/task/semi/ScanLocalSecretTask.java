package com.miui.gallery.scanner.core.task.semi;

import android.content.Context;

import com.miui.gallery.scanner.core.task.ScanTaskConfig;
import com.miui.gallery.scanner.core.task.convertor.ScanLocalSecretTaskConverter;

/**
 * Scans the local secret album's folder: each locally encrypted file that the cloud table does not hold yet
 * becomes a secret media row (ScanLocalSecretTaskConverter).
 */
public class ScanLocalSecretTask extends SemiScanTask {
    public final String mPath;

    private ScanLocalSecretTask(Context context, String path, ScanTaskConfig config) {
        super(context, config);
        mPath = path;
    }

    public static ScanLocalSecretTask create(Context context, String path, ScanTaskConfig config, long lastDateTaken) {
        ScanLocalSecretTask task = new ScanLocalSecretTask(context, path, config);
        task.mSemiScanTaskConverter = new ScanLocalSecretTaskConverter(context, path, task, lastDateTaken);
        return task;
    }
}
