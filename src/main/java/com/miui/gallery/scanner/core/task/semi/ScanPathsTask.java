/*
 * Scans a list of paths by turning each into ScanSingleFileTasks: a file that ScannerEngine takes
 * as media becomes one task, and a folder is walked depth first in sorted order. PathsConverter
 * gives a flow, and TaskEmitter registers each task with this task as it is made.
 * SemiScanTask.doRun collects the flow into the list that the manager runs. The walk checks
 * isCancelled between paths and on entering each folder, so a cancel stops it early and keeps the
 * tasks found so far.
 */
package com.miui.gallery.scanner.core.task.semi;

import android.content.Context;

import com.miui.gallery.scanner.core.ScannerEngine;
import com.miui.gallery.scanner.core.task.ScanTaskConfig;
import com.miui.gallery.scanner.core.task.convertor.IScanTaskConverter;
import com.miui.gallery.scanner.core.task.convertor.scanpaths.TaskEmitter;
import com.miui.gallery.scanner.core.task.eventual.EventualScanTask;
import com.miui.gallery.scanner.core.task.eventual.scansinglefile.ScanSingleFileTask;
import com.miui.gallery.util.BaseMiscUtil;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Scans the given paths: a file is scanned itself, a folder with every media file in it and its sub-folders
 * (hidden folders and folders with a .nomedia file are skipped, as ScannerEngine does).
 */
public class ScanPathsTask extends SemiScanTask {
    public final List<String> mPaths;

    protected ScanPathsTask(Context context, List<String> paths, ScanTaskConfig config) {
        super(context, config);
        // The paths are copied and wrapped unmodifiable, so later changes to the caller's list
        // change neither what is scanned nor the equals and hashCode that use it.
        mPaths = Collections.unmodifiableList(new ArrayList<>(paths));
        mSemiScanTaskConverter = new PathsConverter();
    }

    /** Null when there is no path to scan. */
    public static ScanPathsTask createByPathList(Context context, List<String> paths, ScanTaskConfig config) {
        if (!BaseMiscUtil.isValid(paths)) {
            return null;
        }
        return new ScanPathsTask(context, paths, config);
    }

    @Override
    public boolean equals(Object obj) {
        // The order of the paths counts: [a, b] and [b, a] make unequal tasks.
        return super.equals(obj) && mPaths.equals(((ScanPathsTask) obj).mPaths);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + mPaths.hashCode();
    }

    @Override
    public String toString() {
        return String.format("-%s %s", getClass().getSimpleName(), mPaths);
    }

    private class PathsConverter implements IScanTaskConverter<EventualScanTask> {
        @Override
        public Observable<EventualScanTask> convertFlow(List<Throwable> errors) {
            return Observable.create(emitter -> {
                TaskEmitter taskEmitter = new TaskEmitter(ScanPathsTask.this, emitter);
                for (String path : mPaths) {
                    if (isCancelled()) {
                        break;
                    }
                    File file = new File(path);
                    if (file.isDirectory()) {
                        walk(file, taskEmitter);
                    } else if (ScannerEngine.isMediaFile(file)) {
                        // A file given directly is scanned only if it is media; media id 0 means
                        // no known row.
                        taskEmitter.registerAndEmit(new ScanSingleFileTask(mContext, file.toPath(), mConfig, 0L));
                    }
                }
                // onComplete also runs after a cancel, so the tasks found before it are still
                // handed on.
                emitter.onComplete();
            });
        }

        private void walk(File folder, TaskEmitter taskEmitter) {
            // A folder that fails isScannableFolder is left before its children are listed, so
            // none of its sub-folders is scanned either.
            if (!ScannerEngine.isScannableFolder(folder) || isCancelled()) {
                return;
            }
            File[] children = folder.listFiles();
            // listFiles answers null when the folder cannot be listed, and such a folder is
            // treated as empty.
            if (children == null) {
                return;
            }
            // File's natural order compares path names, so the tasks come out in the same order
            // from run to run.
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory()) {
                    walk(child, taskEmitter);
                } else if (ScannerEngine.isMediaFile(child)) {
                    taskEmitter.registerAndEmit(new ScanSingleFileTask(mContext, child.toPath(), mConfig, 0L));
                }
            }
        }
    }
}
