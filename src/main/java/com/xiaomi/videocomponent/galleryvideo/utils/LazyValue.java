package com.xiaomi.videocomponent.galleryvideo.utils;

/**
 * Value for lazy creating and thread safe
 */

public abstract class LazyValue<Param, Value> {
    /**
     * Volatile so a resolved flag set on one thread is seen by other threads.
     */
    public volatile boolean mResolved = false;
}
