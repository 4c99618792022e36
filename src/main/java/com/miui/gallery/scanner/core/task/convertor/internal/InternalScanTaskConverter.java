/*
 * Expands one internal scan task into the semi tasks that do the work, choosing by the scene code
 * in the task's config. Scene codes 21 and 22 yield a CorrectMediaTask, 1 a CancelRunningTask, and
 * 25 a ScanLocalSecretTask for a fixed folder under primary storage. Every other code yields a
 * path scan built from the scan request. Each branch returns at most one task, so the result holds
 * zero or one element.
 */
package com.miui.gallery.scanner.core.task.convertor.internal;

import android.content.Context;

import com.miui.gallery.scanner.core.ScanRequest;
import com.miui.gallery.scanner.core.task.ScanTaskConfig;
import com.miui.gallery.scanner.core.task.ScanTaskConfigFactory;
import com.miui.gallery.scanner.core.task.convertor.IScanTaskConverter;
import com.miui.gallery.scanner.core.task.raw.InternalScanTask;
import com.miui.gallery.scanner.core.task.semi.CancelRunningTask;
import com.miui.gallery.scanner.core.task.semi.CorrectMediaTask;
import com.miui.gallery.scanner.core.task.semi.ScanLocalSecretTask;
import com.miui.gallery.scanner.core.task.semi.ScanPathsTask;
import com.miui.gallery.scanner.core.task.semi.SemiScanTask;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.StorageUtils;

import java.util.Collections;
import java.util.List;

public class InternalScanTaskConverter implements IScanTaskConverter<SemiScanTask> {
    public final Context mContext;
    public final InternalScanTask mTask;

    public InternalScanTaskConverter(Context context, InternalScanTask task) {
        mContext = context;
        mTask = task;
    }

    @Override
    public List<SemiScanTask> convert(List<Throwable> errors) {
        List<SemiScanTask> semiScanTasks;
        int sceneCode = mTask.getConfig().getSceneCode();
        switch (sceneCode) {
            case 21:
            case 22: {
                semiScanTasks = Collections.<SemiScanTask>singletonList(new CorrectMediaTask(mContext, mTask.getConfig()));
                break;
            }
            case 1: {
                semiScanTasks = Collections.singletonList(new CancelRunningTask(mContext));
                break;
            }
            // The path and config here do not come from the wrapped task: the config is fetched
            // fresh from the factory for code 25 and the last argument is 0, the same as
            // SecretItemScanner builds.
            case 25: {
                String path = StorageUtils.getFilePathUnder(StorageUtils.getPrimaryStoragePath(),
                        "MIUI/Gallery/cloud/secretAlbum");
                ScanTaskConfig config = ScanTaskConfigFactory.get(25);
                semiScanTasks = Collections.<SemiScanTask>singletonList(ScanLocalSecretTask.create(mContext, path, config, 0L));
                break;
            }
            default: {
                semiScanTasks = newScanPathsTask(mContext, mTask.getScanRequest(), mTask.getConfig());
            }
        }
        return semiScanTasks;
    }

    /**
     * Also callable without an instance. Returns an empty list, not null, when the request's paths
     * fail isValid or when createByPathList gives back null, so callers can iterate the result
     * directly.
     */
    public static List<SemiScanTask> newScanPathsTask(Context context, ScanRequest request, ScanTaskConfig config) {
        List<String> paths = request.getPaths();
        if (!BaseMiscUtil.isValid(paths)) {
            return Collections.emptyList();
        }
        ScanPathsTask task = ScanPathsTask.createByPathList(context, paths, config);
        if (task == null) {
            return Collections.emptyList();
        }
        return Collections.<SemiScanTask>singletonList(task);
    }
}
