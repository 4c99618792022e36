package com.miui.gallery.util;

/**
 * Lazy value load.<br/>
 *
 */
public abstract class LazyValue<Param, Value> {
    public volatile Value mValue;
    public volatile boolean mResolved;

    public LazyValue() {
        mResolved = false;
    }

    /**
     * Subclass implement this method to create instance.<br/>
     * Only call by {@link #get}, after calling {@link #get},
     * the returned value will be cached, and this method will not be called
     * again, unless calling {@link #reset}.
     * @param param The param passed by {@link #get}.
     * @return Wrapped instance.
     */
    public abstract Value onInit(Param param);

    public final synchronized void init(Param param) {
        // Checked again under the lock so that callers racing past get's check run onInit only
        // once.
        if (mResolved) {
            return;
        }
        mValue = onInit(param);
        mResolved = true;
    }

    /**
     * Get cached value, if value hasn't cached, perform {@link #onInit} to create
     * and cache it.
     * @param param Pass to {@link #onInit}.
     * @return Cached value.
     */
    public final Value get(Param param) {
        // Fast path without the lock. init writes mValue before setting the volatile mResolved, so
        // a caller that reads true here also sees the stored value.
        if (!mResolved) {
            init(param);
        }
        return mValue;
    }

    /**
     * Check if cached value has populated.
     * @return true if and only if cached value has populated.
     */
    public boolean hasResolved() {
        return mResolved;
    }

    /**
     * Reset the lazy load variable, next call to {@link #get}
     * will recreate the value.
     */
    public synchronized void reset() {
        // Only clears the flag. The old value stays referenced until the next get replaces it.
        mResolved = false;
    }
}
