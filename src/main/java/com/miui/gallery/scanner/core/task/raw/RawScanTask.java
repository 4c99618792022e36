package com.miui.gallery.scanner.core.task.raw;

import android.content.Context;

import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.scanner.core.task.BaseScanTask;
import com.miui.gallery.scanner.core.task.ScanTaskConfig;
import com.miui.gallery.scanner.core.task.convertor.IScanTaskConverter;
import com.miui.gallery.scanner.core.task.semi.SemiScanTask;

import io.reactivex.functions.Consumer;

import java.util.Collections;
import java.util.List;

/**
 * The first stage: a request that its converter turns into semi tasks. A task that emits its children while it
 * runs hands them to mConsumer (set by the manager), which runs them at once.
 */
public abstract class RawScanTask extends BaseScanTask<List<SemiScanTask>> {
    public IScanTaskConverter<SemiScanTask> mRawScanTaskConverter;
    public Consumer<SemiScanTask> mConsumer;

    public RawScanTask(Context context, ScanTaskConfig config) {
        super(context, config);
    }

    public void setConsumer(Consumer<SemiScanTask> consumer) {
        mConsumer = consumer;
    }

    @Override
    public List<SemiScanTask> doRun(ThreadPool.JobContext jc, List<Throwable> out) {
        if (mRawScanTaskConverter == null) {
            return Collections.emptyList();
        }
        return mRawScanTaskConverter.convert(out);
    }
}
