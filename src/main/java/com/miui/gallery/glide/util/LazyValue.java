/*
 * Computes a value once, on the first get, and reuses it after that. The check runs without a
 * lock, and the computation runs under the object's lock. reset clears only the flag, so the next
 * get computes the value again.
 */
package com.miui.gallery.glide.util;

public abstract class LazyValue<Param,Value> {
    public volatile boolean mResolved = false;
    public volatile Value mValue;

    public final synchronized void init(Param p) {
        if (!mResolved) {
            mValue = onInit(p);
            mResolved = true;
        }
    }

    public final Value get(Param p) {
        // mResolved is volatile, so once it is set, a caller skips the lock and reads the stored
        // value.
        if (!mResolved) {
            init(p);
        }
        return mValue;
    }

    public synchronized void reset() {
        mResolved = false;
    }

    public abstract Value onInit(Param p);
}
