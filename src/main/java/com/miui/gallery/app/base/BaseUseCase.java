package com.miui.gallery.app.base;

import com.miui.gallery.base_optimization.clean.LifecycleUseCase;

import io.reactivex.Flowable;

/**
 * A use case of the album pages: the flowable that {@link #buildUseCaseFlowable} makes, run as a
 * {@link LifecycleUseCase} (on the work executor, delivered on the UI thread, ended with its lifecycle).
 */
public abstract class BaseUseCase<T, Param> extends LifecycleUseCase<T, Param> {

    public abstract Flowable<T> buildUseCaseFlowable(Param param);

    @Override
    public Flowable<T> buildFlowable(Param param) {
        return buildUseCaseFlowable(param);
    }
}
