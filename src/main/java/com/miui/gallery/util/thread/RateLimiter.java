/*
 * Collapses concurrent get calls into one call to doGet: the caller that takes the single
 * semaphore permit computes the value into mCache, while callers arriving meanwhile wait on a
 * barrier and then return mCache. get() always recomputes; get(true) lets the permit holder reuse
 * a non-null cache.
 */
package com.miui.gallery.util.thread;

import com.miui.gallery.util.logger.DefaultLogger;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class RateLimiter<T> {

    public final Semaphore mRealGetter = new Semaphore(1);
    /**
     * With Integer.MAX_VALUE parties the barrier never trips by count; waiters leave only when
     * reset breaks it, which reaches them as BrokenBarrierException.
     */
    public final CyclicBarrier mWaiter = new CyclicBarrier(Integer.MAX_VALUE);
    public final AtomicInteger mWaiterCount = new AtomicInteger(0);
    public volatile T mCache = null;

    public RateLimiter() {

    }

    public final T get(boolean useCache) {
        if (mRealGetter.tryAcquire()) {
            try {
                if (mCache == null || !useCache) {
                    mCache = doGet();
                } else {
                    DefaultLogger.d("Scan_RateLimiter", "cache not null");
                }
            } finally {
                mRealGetter.release();
                // wait until every waiter has reached the barrier before releasing them
                while (mWaiterCount.get() != mWaiter.getNumberWaiting()) {

                }
                // Resetting breaks the barrier, so every parked waiter exits through the
                // BrokenBarrierException branch and reads mCache.
                if (mWaiterCount.get() > 0) {
                    mWaiter.reset();
                }
            }
        } else {
            mWaiterCount.incrementAndGet();
            // A free permit means the getter has already finished, so this caller undoes its count
            // and returns the current cache without parking.
            if (mRealGetter.availablePermits() > 0) {
                mWaiterCount.decrementAndGet();
            } else {
                try {
                    mWaiter.await();
                } catch (BrokenBarrierException e) {
                    e.printStackTrace();
                    mWaiterCount.decrementAndGet();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    mWaiterCount.decrementAndGet();
                    // An interrupted waiter removes itself from the count, then rethrows the
                    // interruption as an unchecked exception.
                    throw new RuntimeException(e);
                }
            }
        }
        return mCache;
    }

    public final T get() {
        return get(false);
    }

    public abstract T doGet();
}
