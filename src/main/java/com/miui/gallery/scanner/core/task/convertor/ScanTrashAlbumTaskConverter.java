/*
 * Turns a trash-album scan task into a lazy stream holding one follow-up task: each subscription
 * to the Observable from convertFlow builds a CleanTrashFileTask from the wrapped task's config,
 * emits it and completes.
 */
package com.miui.gallery.scanner.core.task.convertor;

import android.content.Context;

import com.miui.gallery.scanner.core.task.ScanTaskConfig;
import com.miui.gallery.scanner.core.task.eventual.CleanTrashFileTask;
import com.miui.gallery.scanner.core.task.eventual.EventualScanTask;
import com.miui.gallery.scanner.core.task.semi.ScanTrashAlbumTask;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.List;

public class ScanTrashAlbumTaskConverter implements IScanTaskConverter<EventualScanTask> {
    public ScanTrashAlbumTask mTask;
    public Context mContext;

    public ScanTrashAlbumTaskConverter(Context context, ScanTrashAlbumTask task) {
        mContext = context;
        mTask = task;
    }

    @Override
    public Observable<EventualScanTask> convertFlow(List<Throwable> errors) {
        // Nothing runs until subscription, so every subscriber gets its own new task, and an
        // exception thrown inside the lambda reaches subscribers through onError.
        return Observable.<EventualScanTask>create(emitter -> {
            convertToEventualScanTask(mContext, mTask.getConfig(), emitter);
        });
    }

    private void convertToEventualScanTask(Context context, ScanTaskConfig config, ObservableEmitter<EventualScanTask> emitter) {
        EventualScanTask task = new CleanTrashFileTask(context, config);
        emitter.onNext(task);
        emitter.onComplete();
    }

}
