/*
 * Runs a full scan by collecting scan tasks from a fixed series of scanners and passing each one
 * to the inherited consumer as soon as it is emitted. doRun subscribes to the flow from
 * convertFlow, which wraps the RxJava emitter in a TaskEmitter and calls newClassicalScanTask.
 * With no scheduler given, RxJava runs that body during subscribe, so every task is emitted before
 * doRun returns. Failures from the consumer or the flow are added to the caller's list rather than
 * thrown. When all child tasks are done, location generation starts in the background.
 */
package com.miui.gallery.scanner.core.task.raw;

import android.content.Context;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.data.LocationGenerator;
import com.miui.gallery.permission.core.PermissionUtils;
import com.miui.gallery.scanner.core.ScanRequest;
import com.miui.gallery.scanner.core.task.ScanTaskConfig;
import com.miui.gallery.scanner.core.task.convertor.internal.base.CorrectMediaTaskScanner;
import com.miui.gallery.scanner.core.task.convertor.internal.base.FasterScanner;
import com.miui.gallery.scanner.core.task.convertor.internal.base.IScanner;
import com.miui.gallery.scanner.core.task.convertor.internal.base.SecretItemScanner;
import com.miui.gallery.scanner.core.task.convertor.internal.base.ShareAlbumScanner;
import com.miui.gallery.scanner.core.task.convertor.internal.base.TaskEmitter;
import com.miui.gallery.scanner.core.task.convertor.internal.base.TrashAlbumScanner;
import com.miui.gallery.scanner.core.task.convertor.internal.base.TrashBinItemScanner;
import com.miui.gallery.scanner.core.task.convertor.internal.base.UnhandledScanTaskRecordScanner;
import com.miui.gallery.scanner.core.task.semi.SemiScanTask;
import com.miui.gallery.util.logger.DefaultLogger;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClassicalScanTask extends RawScanTask {
    public ScanRequest mScanRequest;
    /**
     * This is set by each newClassicalScanTask call that passes the context and permission checks,
     * and stays null otherwise.
     */
    public FasterScanner mFasterScanner = null;


    public ClassicalScanTask(Context context, ScanRequest request, ScanTaskConfig config) {
        super(context, config);
        mScanRequest = request;
    }

    @Override
    public List<SemiScanTask> doRun(ThreadPool.JobContext jc, List<Throwable> out) {
        Observable<SemiScanTask> scanTasksFlow = convertFlow(out);
        scanTasksFlow.subscribe(new Observer<SemiScanTask>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(SemiScanTask scanTask) {
                try {
                    // Each task goes to the consumer as soon as it is emitted; if one task fails,
                    // the failure is recorded and later tasks still go through.
                    mConsumer.accept(scanTask);
                } catch (Exception e) {
                    out.add(e);
                }
            }

            @Override
            public void onError(Throwable e) {
                out.add(e);
            }

            @Override
            public void onComplete() {

            }
        });
        // The tasks have already been handed to the consumer, so none are returned to the caller.
        return Collections.emptyList();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ClassicalScanTask
                && mScanRequest.equals(((ClassicalScanTask) obj).mScanRequest)
                && super.equals(obj);
    }

    @Override
    public int hashCode() {
        return (mScanRequest == null ? 17 : (527 + mScanRequest.hashCode())) * 31 + super.hashCode();
    }

    @Override
    public String toString() {
        return String.format("-%s %s", getClass().getSimpleName(), getConfig().getSceneCode());
    }

    public final Observable<SemiScanTask> convertFlow(final List<Throwable> results) {
        return Observable.create(e -> {
            TaskEmitter emitter = new TaskEmitter(ClassicalScanTask.this, e);
            newClassicalScanTask(emitter, mScanRequest.isMediaStoreSupportGalleryScan(), mScanRequest.isColdStart());
        });
    }

    @Override
    public void doOnAllChildrenTaskDone() {
        super.doOnAllChildrenTaskDone();
        // This uses the application context rather than mContext, and runs after the parent's
        // completion handling.
        LocationGenerator.Companion.getInstance().generateAsync(GalleryApp.sGetAndroidContext());
    }


    public final void newClassicalScanTask(TaskEmitter emitter, boolean isMediaStoreSupportGalleryScan, boolean isColdStart) {
        // Both of these checks end the scan with a warning and emit no tasks.
        if (mContext == null) {
            DefaultLogger.w(ClassicalScanTask.class.getSimpleName(), "Context should not be null");
            return;
        }
        if (!PermissionUtils.checkStoragePermission(mContext)) {
            DefaultLogger.w(ClassicalScanTask.class.getSimpleName(), "checkStoragePermission failed.");
            return;
        }

        // Leftover task records are emitted first, ahead of the media provider and album tasks.
        emitter.emit(new UnhandledScanTaskRecordScanner().createTasks(mContext));
        mFasterScanner = new FasterScanner();
        emitter.registerAndEmit(mFasterScanner.createMediaProviderTask(mContext));
        emitter.registerAndEmit(mFasterScanner.createAlbumTask(mContext));

        List<IScanner> scanners = new ArrayList<>();
        scanners.add(new ShareAlbumScanner());
        scanners.add(new TrashAlbumScanner());
        // The share album and trash album scanners always run; the trash bin, secret item and
        // media correction scanners are added only on a cold start, so a warm start emits two
        // scanner batches here and a cold start emits five.
        if (isColdStart) {
            scanners.add(new TrashBinItemScanner());
            scanners.add(new SecretItemScanner());
            scanners.add(new CorrectMediaTaskScanner());
        }

        for (IScanner scanner : scanners) {
            emitter.emit(scanner.createTasks(mContext));
        }
    }
}
