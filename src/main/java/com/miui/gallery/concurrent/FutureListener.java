package com.miui.gallery.concurrent;

/** Hears that a submitted job is done, on the thread that ran it. */
public interface FutureListener<T> {
    void onFutureDone(Future<T> future);
}
