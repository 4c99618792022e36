package com.miui.gallery.util;

/*
 * A callback class for {@link Future}.
 */
public interface FutureListener<T> {
    /**
     * Invoked with the future whose work has finished.
     */
    public void onFutureDone(Future<T> future);
}
