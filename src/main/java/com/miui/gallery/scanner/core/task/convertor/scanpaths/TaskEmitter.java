package com.miui.gallery.scanner.core.task.convertor.scanpaths;

import com.miui.gallery.scanner.core.task.BaseScanTask;
import com.miui.gallery.scanner.core.task.eventual.EventualScanTask;

import io.reactivex.ObservableEmitter;

/** Hands a semi task's file tasks on as a converter finds them, registered with the semi task. */
public class TaskEmitter {
    private final BaseScanTask<?> mParent;
    private final ObservableEmitter<EventualScanTask> mEmitter;

    public TaskEmitter(BaseScanTask<?> parent, ObservableEmitter<EventualScanTask> emitter) {
        mParent = parent;
        mEmitter = emitter;
    }

    public void registerAndEmit(EventualScanTask task) {
        if (task == null || mEmitter.isDisposed()) {
            return;
        }
        mParent.registerChild(task);
        mEmitter.onNext(task);
    }
}
