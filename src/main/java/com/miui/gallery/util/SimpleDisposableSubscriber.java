/*
 * Base RxJava subscriber that only logs errors through DefaultLogger and ignores completion, so
 * subclasses need implement only onNext.
 */
package com.miui.gallery.util;

import com.miui.gallery.util.logger.DefaultLogger;

import io.reactivex.subscribers.DisposableSubscriber;

public abstract class SimpleDisposableSubscriber<T> extends DisposableSubscriber<T> {
    @Override
    public void onError(Throwable t) {
        DefaultLogger.fd("SimpleDisposableSubscriber", t);
    }

    @Override
    public void onComplete() {

    }
}
