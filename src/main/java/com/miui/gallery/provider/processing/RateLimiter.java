/*
 * Lets one caller at a time run doGet while concurrent callers wait and then share its result. The
 * caller that wins the single semaphore permit stores the value in mCache, releases the permit,
 * spins until every counted waiter is parked on the barrier, then resets it to free them.
 */
package com.miui.gallery.provider.processing;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class RateLimiter<T> {
    // 控制获取实例方法的调用者进行实际工作
    public final Semaphore mRealGetter = new Semaphore(1);
    // 用于阻塞实例获取方法调用者
    public final CyclicBarrier mWaiter = new CyclicBarrier(Integer.MAX_VALUE);
    /**
     * Callers that lost the permit and have not yet returned.
     */
    public final AtomicInteger mWaiterCount = new AtomicInteger(0);
    public volatile T mCache;

    public RateLimiter() {
    }

    public final T get() {
        if (mRealGetter.tryAcquire()) {
            try {
                mCache = doGet();
            } finally {
                mRealGetter.release();
                while (true) {
                    if (mWaiterCount.get() == mWaiter.getNumberWaiting()) {
                        break;
                    }
                }
                // The barrier's party count is never reached, so this reset is what frees waiters:
                // each gets BrokenBarrierException, decrements the count and returns mCache.
                mWaiter.reset();
            }
        } else {
            mWaiterCount.incrementAndGet();
            if (mRealGetter.availablePermits() > 0) {
                mWaiterCount.decrementAndGet();
                return mCache;
            }
            try {
                mWaiter.await();
            } catch (BrokenBarrierException e) {
                e.printStackTrace();
                mWaiterCount.decrementAndGet();
            } catch (InterruptedException e) {
                e.printStackTrace();
                mWaiterCount.decrementAndGet();
                throw new RuntimeException(e);
            }
        }
        return mCache;
    }

    public abstract T doGet();
}
