package com.miui.gallery.util;

import com.android.internal.util.ArrayUtils;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * the logic of this class is pretty close to that in ArrayBlockingQueue
 * but items here are not declared nullable, and initialized with -1.
 * the array recording items here would not have null element.
 */
public class QueueInt {
    /** The queued items, can't be null */
    final int[] mItems;
    /** items index for next take */
    int mTakeIndex;
    /** items index for next put */
    int mPutIndex;
    /** number of elements in the queue */
    int mCount;

    /**
     * Main lock guarding all access
     */
    final ReentrantLock mLock;
    /** Condition for waiting takes */
    private final Condition notEmpty;

    /**
     * Circularly increment i
     */
    final int inc(int i) {
        // Wraps to slot 0 after the last slot, e.g. with capacity 4, index 3 advances to 0.
        return (++i == mItems.length) ? 0 : i;
    }


    /**
     * Inserts element at current put position, advances, and signals.
     * Call only when holding lock.
     */
    private void insert(int x) {
        mItems[mPutIndex] = x;
        mPutIndex = inc(mPutIndex);
        mCount++;
        notEmpty.signal();
    }

    /**
     * Extracts element at current take position and advances.
     * Call only when holding lock.
     */
    private int extract() {
        final int[] items = mItems;
        int x = items[mTakeIndex];
        // Resetting the slot matters because put scans the whole array, so a removed value left
        // here would still count as queued.
        items[mTakeIndex] = -1;
        mTakeIndex = inc(mTakeIndex);
        mCount--;
        return x;
    }

    public QueueInt(int capacity) {
        mItems = new int[capacity];
        for (int i = 0; i < mItems.length; ++i) {
            mItems[i] = -1;
        }
        mLock = new ReentrantLock(false);
        notEmpty = mLock.newCondition();
    }

    /**
     * Inserts the specified integer at the end of this queue unless it is
     * already queued. If the queue is full, the head is removed first.
     *
     * @param e the integer to add
     */
    public void put(int e) throws InterruptedException {
        final ReentrantLock lock = this.mLock;
        lock.lockInterruptibly();
        try {
            // This checks every slot, not only the live range. Freed slots hold -1, so stale
            // values never match.
            if (ArrayUtils.contains(mItems, e)) {
                return;
            }
            if (mCount != mItems.length) {
                insert(e);
            } else {
                // The lock is reentrant, so take and the recursive put run under the same hold.
                // Take never waits here because the queue is full.
                take();
                put(e);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Retrieves and removes the head of this queue, waiting if necessary
     * until an element becomes available.
     * @return the head of this queue
     * @throws InterruptedException if interrupted while waiting
     */
    public int take() throws InterruptedException {
        final ReentrantLock lock = this.mLock;
        lock.lockInterruptibly();
        try {
            // A loop rather than an if, because await can return spuriously or after another taker
            // has emptied the queue.
            while (mCount == 0) {
                notEmpty.await();
            }

            return extract();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Atomically removes all of the elements from this queue.
     * The queue will be empty after this call returns.
     */
    public void clear() {
        final int[] items =  this.mItems;
        final ReentrantLock lock = this.mLock;
        lock.lock();
        try {
            int i = mTakeIndex;
            int k = mCount;
            while (k > 0) {
                items[i] = -1;
                i = inc(i);
                --k;
            }
            mCount = 0;
            mPutIndex = 0;
            mTakeIndex = 0;
        } finally {
            lock.unlock();
        }
    }
}
