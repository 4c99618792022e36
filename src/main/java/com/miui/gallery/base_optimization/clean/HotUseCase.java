package com.miui.gallery.base_optimization.clean;

import com.miui.gallery.util.thread.RxGalleryExecutors;

import java.util.concurrent.Executor;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

/**
 * A use case whose flowable stays subscribed and goes on emitting (the repositories' queries emit
 * again when their data change). The flowable that {@link #buildFlowable} makes runs on the work
 * executor and its results reach the subscriber on the post executor; a new execution replaces the
 * one before, and {@link #onDestroy} ends it.
 */
public abstract class HotUseCase<T, Param> {
    private final Executor mWorkExecutor;
    private final Executor mPostExecutor;
    private DisposableSubscriber<T> mSubscriber;

    public HotUseCase() {
        this(RxGalleryExecutors.getInstance().getUserThreadExecutor(), RxGalleryExecutors.getInstance().getUiThreadExecutor());
    }

    public HotUseCase(Executor workExecutor, Executor postExecutor) {
        mWorkExecutor = workExecutor;
        mPostExecutor = postExecutor;
    }

    public abstract Flowable<T> buildFlowable(Param param);

    public synchronized void executeWith(DisposableSubscriber<T> subscriber, Param param) {
        dispose();
        mSubscriber = subscriber;
        buildFlowable(param)
                .subscribeOn(Schedulers.from(mWorkExecutor))
                .observeOn(Schedulers.from(mPostExecutor))
                .subscribe(subscriber);
    }

    /** Whether no execution is live: none began, or the last one was disposed. */
    public synchronized boolean isDispose() {
        return mSubscriber == null || mSubscriber.isDisposed();
    }

    public synchronized void dispose() {
        if (mSubscriber != null && !mSubscriber.isDisposed()) {
            mSubscriber.dispose();
        }
        mSubscriber = null;
    }

    public void onDestroy() {
        dispose();
    }
}
