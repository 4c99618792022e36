package com.miui.gallery.scanner.core.task.eventual;

import android.content.Context;

import com.miui.gallery.scanner.core.task.BaseScanTask;
import com.miui.gallery.scanner.core.task.ScanTaskConfig;

import java.nio.file.Path;
import java.util.Objects;

/** The last stage: one file (or one job) that doRun scans, answering its ScanResult. */
public abstract class EventualScanTask extends BaseScanTask<ScanResult> {
    public final Path mPath;
    /** The scene of the task, compared by the file tasks' equals. */
    public final int mHashCode;

    public EventualScanTask(Context context, ScanTaskConfig config, Path path) {
        super(context, config);
        mPath = path;
        mHashCode = config.getSceneCode();
    }

    public Path getPath() {
        return mPath;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Objects.equals(((EventualScanTask) obj).mPath, mPath);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + Objects.hashCode(mPath);
    }
}
