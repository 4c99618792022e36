/*
 * Turns an outer request to scan one path into at most one ScanPathsTask. doRun wraps mPath in a
 * one-element list for ScanPathsTask.createByPathList, and an empty answer there leaves the
 * manager nothing to run. Equality adds mPath to the base comparison, which lets the manager drop
 * a second request for the same path while the first one runs.
 */
package com.miui.gallery.scanner.core.task.raw;

import android.content.Context;

import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.scanner.core.task.ScanTaskConfig;
import com.miui.gallery.scanner.core.task.semi.ScanPathsTask;
import com.miui.gallery.scanner.core.task.semi.SemiScanTask;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * An outer app's scan (scene 15, ScanRequestConverter.convertToExternalScanTask): the file or folder that it names,
 * scanned as a paths task with the config that names the operator.
 */
public class ExternalScanTask extends RawScanTask {
    public final long mBeginTime;
    public final long mEndTime;
    public final String mPath;
    public final boolean mScanAll;
    public final String mCallerPackageName;
    public final String mOperatorPackageName;
    public final int mFlag;

    public ExternalScanTask(Context context, long beginTime, long endTime, String path, boolean scanAll,
            String callerPackageName, String operatorPackageName, int flag, ScanTaskConfig config) {
        // The operator package is set on a config built from the caller's, and that built config
        // is the one passed to the base class.
        super(context, new ScanTaskConfig.Builder().cloneFrom(config).setOperatorPackageName(operatorPackageName).build());
        mBeginTime = beginTime;
        mEndTime = endTime;
        mPath = path;
        mScanAll = scanAll;
        mCallerPackageName = callerPackageName;
        mOperatorPackageName = operatorPackageName;
        mFlag = flag;
    }

    @Override
    public List<SemiScanTask> doRun(ThreadPool.JobContext jc, List<Throwable> out) {
        ScanPathsTask task = ScanPathsTask.createByPathList(mContext,
                mPath == null ? null : Collections.singletonList(mPath), getConfig());
        // createByPathList answers null when it finds no path, which becomes an empty child list.
        return task == null ? Collections.emptyList() : Collections.singletonList(task);
    }

    @Override
    public boolean equals(Object obj) {
        // Only mPath is added to the base comparison: begin and end times, scanAll, caller and
        // flag do not count, so two requests for one path that differ only in those compare equal
        // whenever the base comparison holds.
        return super.equals(obj) && Objects.equals(mPath, ((ExternalScanTask) obj).mPath);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + Objects.hashCode(mPath);
    }

    @Override
    public String toString() {
        return String.format("-%s %s", getClass().getSimpleName(), mPath);
    }
}
