package com.miui.gallery.scanner.core.task.convertor.internal.base;

import com.miui.gallery.scanner.core.task.BaseScanTask;
import com.miui.gallery.scanner.core.task.semi.SemiScanTask;

import io.reactivex.ObservableEmitter;

/**
 * Hands a raw task's semi tasks on as its scanners make them. registerAndEmit also registers them with the raw
 * task, which waits for them (and cancels them with it); emit hands them on alone. A null array is nothing.
 */
public class TaskEmitter {
    private final BaseScanTask<?> mParent;
    private final ObservableEmitter<SemiScanTask> mEmitter;

    public TaskEmitter(BaseScanTask<?> parent, ObservableEmitter<SemiScanTask> emitter) {
        mParent = parent;
        mEmitter = emitter;
    }

    public void emit(SemiScanTask[] tasks) {
        emit(tasks, false);
    }

    public void registerAndEmit(SemiScanTask[] tasks) {
        emit(tasks, true);
    }

    private void emit(SemiScanTask[] tasks, boolean register) {
        if (tasks == null) {
            return;
        }
        for (SemiScanTask task : tasks) {
            if (task == null || mEmitter.isDisposed()) {
                continue;
            }
            if (register) {
                mParent.registerChild(task);
            }
            mEmitter.onNext(task);
        }
    }
}
