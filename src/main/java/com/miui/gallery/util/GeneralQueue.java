/*
 * A fixed-capacity circular buffer shared between threads under one lock. put adds an element only
 * if it is not already stored, take removes the oldest element and blocks while the buffer is
 * empty, and clear empties it. mPutIndex and mTakeIndex move around the array, wrapping via inc.
 * mCount tells full from empty, since the two indices are equal in both states. insert signals
 * notEmpty so that one thread waiting in take wakes up.
 */
package com.miui.gallery.util;

import com.android.internal.util.ArrayUtils;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class GeneralQueue<T> {
    private final Condition notEmpty;
    final T[] mItems;
    final ReentrantLock mLock;
    int mCount;
    int mPutIndex;
    int mTakeIndex;

    public GeneralQueue(int size) {
        this.mItems = (T[]) new Object[size];
        for (int i = 0; i < this.mItems.length; i++) {
            this.mItems[i] = null;
        }
        this.mLock = new ReentrantLock(false);
        this.notEmpty = this.mLock.newCondition();
    }

    /**
     * Advances an index by one and wraps to the start; with four slots, inc(3) returns 0.
     */
    final int inc(int i) {
        i++;
        return i == this.mItems.length ? 0 : i;
    }

    private void insert(T x) {
        this.mItems[this.mPutIndex] = x;
        this.mPutIndex = inc(this.mPutIndex);
        this.mCount++;
        this.notEmpty.signal();
    }

    private T extract() {
        T x = this.mItems[this.mTakeIndex];
        // Clearing the slot means the contains check in put no longer matches the removed element,
        // so it can be queued again.
        this.mItems[this.mTakeIndex] = null;
        this.mTakeIndex = inc(this.mTakeIndex);
        this.mCount--;
        return x;
    }

    public void put(T e) throws InterruptedException {
        ReentrantLock lock = this.mLock;
        lock.lockInterruptibly();
        try {
            if (!ArrayUtils.contains(this.mItems, e)) {
                // When full, drop the oldest element and retry
                if (this.mCount == this.mItems.length) {
                    // take and the nested put lock mLock again, which ReentrantLock allows for the
                    // thread already holding it. A slot has just been freed, so the nested put
                    // finds room and inserts.
                    take();
                    put(e);
                } else {
                    insert(e);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    public T take() throws InterruptedException {
        ReentrantLock lock = this.mLock;
        lock.lockInterruptibly();
        try {
            // A loop rather than an if, so the count is checked again after each wakeup from
            // await, which releases the lock while waiting.
            while (this.mCount == 0) {
                this.notEmpty.await();
            }
            return extract();
        } finally {
            lock.unlock();
        }
    }

    public void clear() {
        T[] items = this.mItems;
        ReentrantLock lock = this.mLock;
        lock.lock();
        try {
            int i = this.mTakeIndex;
            for (int k = this.mCount; k > 0; k--) {
                items[i] = null;
                i = inc(i);
            }
            this.mCount = 0;
            this.mPutIndex = 0;
            this.mTakeIndex = 0;
        } finally {
            lock.unlock();
        }
    }
}
