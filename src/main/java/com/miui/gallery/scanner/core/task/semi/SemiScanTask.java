package com.miui.gallery.scanner.core.task.semi;

import android.content.Context;

import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.scanner.core.task.BaseScanTask;
import com.miui.gallery.scanner.core.task.ScanTaskConfig;
import com.miui.gallery.scanner.core.task.convertor.IScanTaskConverter;
import com.miui.gallery.scanner.core.task.eventual.EventualScanTask;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The second stage: a set of paths, a folder or an album that its converter turns into eventual tasks, one a
 * file. A converter with a flow emits them as it walks; the flow runs on the calling thread.
 */
public abstract class SemiScanTask extends BaseScanTask<List<EventualScanTask>> {
    public IScanTaskConverter<EventualScanTask> mSemiScanTaskConverter;

    public SemiScanTask(Context context, ScanTaskConfig config) {
        super(context, config);
    }

    @Override
    public List<EventualScanTask> doRun(ThreadPool.JobContext jc, List<Throwable> errors) {
        if (mSemiScanTaskConverter == null) {
            return Collections.emptyList();
        }
        Observable<EventualScanTask> flow = mSemiScanTaskConverter.convertFlow(errors);
        if (flow == null) {
            return mSemiScanTaskConverter.convert(errors);
        }
        List<EventualScanTask> tasks = new ArrayList<>();
        flow.subscribe(tasks::add, errors::add);
        return tasks;
    }
}
