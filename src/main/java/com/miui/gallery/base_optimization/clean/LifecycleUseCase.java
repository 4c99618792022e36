/*
 * Ties a hot use case's execution to a lifecycle. A lifecycle that is already destroyed starts
 * nothing. Otherwise the execution starts, and an observer disposes its subscriber once the
 * lifecycle is destroyed.
 */
package com.miui.gallery.base_optimization.clean;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.Executor;

import io.reactivex.subscribers.DisposableSubscriber;

/**
 * A {@link HotUseCase} whose execution ends when the lifecycle that it is bound to is destroyed.
 */
public abstract class LifecycleUseCase<T, Param> extends HotUseCase<T, Param> {

    public LifecycleUseCase() {
        super();
    }

    public LifecycleUseCase(Executor workExecutor, Executor postExecutor) {
        super(workExecutor, postExecutor);
    }

    public void executeWith(DisposableSubscriber<T> subscriber, Param param, Lifecycle lifecycle) {
        // Returning here means the flowable is never built and the subscriber is never subscribed.
        if (lifecycle != null && lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        executeWith(subscriber, param);
        if (lifecycle != null) {
            lifecycle.addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onDestroy(LifecycleOwner owner) {
                    // The observer removes itself first, so the lifecycle stops holding the
                    // subscriber. Disposing the subscriber also makes isDispose report true.
                    owner.getLifecycle().removeObserver(this);
                    if (!subscriber.isDisposed()) {
                        subscriber.dispose();
                    }
                }
            });
        }
    }
}
