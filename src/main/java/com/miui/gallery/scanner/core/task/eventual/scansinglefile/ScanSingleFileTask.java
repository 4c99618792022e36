package com.miui.gallery.scanner.core.task.eventual.scansinglefile;

import android.content.Context;

import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.scanner.core.ScanContracts;
import com.miui.gallery.scanner.core.ScannerEngine;
import com.miui.gallery.scanner.core.task.ScanTaskConfig;
import com.miui.gallery.scanner.core.task.eventual.EventualScanTask;
import com.miui.gallery.scanner.core.task.eventual.ScanResult;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;

/**
 * Scans one file into the gallery's tables through ScannerEngine (album row of its folder, media row with its
 * values; a file that has not changed is skipped). mMediaId is the row that the file is known under, 0 if none.
 */
public class ScanSingleFileTask extends EventualScanTask {
    public final long mMediaId;

    public ScanSingleFileTask(Context context, Path path, ScanTaskConfig config, long mediaId) {
        super(context, config, path);
        mMediaId = mediaId;
    }

    @Override
    public boolean checkBeforeRun() {
        return super.checkBeforeRun() && mPath != null && new File(mPath.toString()).isFile();
    }

    @Override
    public ScanResult doRun(ThreadPool.JobContext jc, List<Throwable> errors) {
        return ScannerEngine.getInstance().scanFile(mContext, mPath.toString(),
                ScanContracts.ScanResultReason.DEFAULT);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ScanSingleFileTask && obj.getClass() == getClass()
                && mHashCode == ((ScanSingleFileTask) obj).mHashCode
                && Objects.equals(((ScanSingleFileTask) obj).mPath, mPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mHashCode, mPath);
    }
}
