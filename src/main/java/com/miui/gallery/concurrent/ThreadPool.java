/*
 * Each submitted job is wrapped in one Worker that serves as the executor's Runnable, the caller's
 * Future and the job's JobContext, so all three share its cancel flag, result and done flag. The
 * worker thread runs the job, then stores the result under the worker's lock and wakes any waiting
 * get. Only after that does it call the listener. Cancelling sets the flag and calls the job's
 * cancel listener, but it never interrupts the thread, so a long job must poll isCancelled itself.
 */
package com.miui.gallery.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A pool that runs {@link Job}s on a {@link ThreadPoolExecutor} and hands back a {@link Future} that the
 * caller can wait on or cancel; the job sees the cancellation through its {@link JobContext}. A
 * {@link FutureListener} given at submit time hears when the job is done, on the worker thread.
 */
public class ThreadPool {
    public interface Job<T> {
        T run(JobContext jc);
    }

    public interface CancelListener {
        void onCancel();
    }

    public interface JobContext {
        boolean isCancelled();

        void setCancelListener(CancelListener listener);
    }

    private final ThreadPoolExecutor mExecutor;

    public ThreadPool(String name, int coreSize, int maxSize) {
        // The queue has no bound, so once coreSize threads are busy, new jobs wait in the queue
        // instead of starting threads up to maxSize. Idle threads, core ones included, end after
        // 10 seconds.
        mExecutor = new ThreadPoolExecutor(coreSize, maxSize, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), new NamedThreadFactory(name));
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public ThreadPool(int coreSize, int maxSize) {
        this("thread-pool", coreSize, maxSize);
    }

    public ThreadPool(int coreSize, int maxSize, String name) {
        this(name, coreSize, maxSize);
    }

    public <T> Future<T> submit(Job<T> job) {
        return submit(job, null);
    }

    public <T> Future<T> submit(Job<T> job, FutureListener<T> listener) {
        Worker<T> worker = new Worker<>(job, listener);
        mExecutor.execute(worker);
        return worker;
    }

    /** Lets idle core threads end after the keep-alive time too. */
    public void allowCoreThreadTimeOut(boolean value) {
        mExecutor.allowCoreThreadTimeOut(value);
    }

    /** Takes no new jobs, drops the queued ones and interrupts the running ones. */
    public void shutdownNow() {
        mExecutor.shutdownNow();
    }

    /** Runs the submitted jobs and takes no new ones. */
    public void shutdown() {
        mExecutor.shutdown();
    }

    public boolean isShutdown() {
        return mExecutor.isShutdown();
    }

    public ExecutorService asExecutorService() {
        return mExecutor;
    }

    private static class Worker<T> implements Runnable, Future<T>, JobContext {
        private final Job<T> mJob;
        private final FutureListener<T> mListener;
        private CancelListener mCancelListener;
        /**
         * Volatile because the job reads it on the worker thread without taking the lock.
         */
        private volatile boolean mIsCancelled;
        /**
         * The done flag and the result are written and read only under the worker's monitor.
         */
        private boolean mIsDone;
        private T mResult;

        Worker(Job<T> job, FutureListener<T> listener) {
            mJob = job;
            mListener = listener;
        }

        @Override
        public void run() {
            T result = null;
            // A job cancelled before it starts never runs, and its future yields null.
            if (!mIsCancelled) {
                try {
                    result = mJob.run(this);
                } catch (Throwable t) {
                    // A throwing job is logged and finishes with a null result, so waiting get
                    // calls still return.
                    com.miui.gallery.util.logger.DefaultLogger.w("ThreadPool", "Exception in running a job", t);
                }
            }
            synchronized (this) {
                mResult = result;
                mIsDone = true;
                notifyAll();
            }
            if (mListener != null) {
                // Called outside the lock on the worker thread, and for cancelled and failed jobs
                // too.
                mListener.onFutureDone(this);
            }
        }

        @Override
        public synchronized void cancel() {
            // A repeated cancel does nothing, so the cancel listener hears at most one cancel from
            // here.
            if (mIsCancelled) {
                return;
            }
            mIsCancelled = true;
            if (mCancelListener != null) {
                mCancelListener.onCancel();
            }
        }

        @Override
        public boolean isCancelled() {
            return mIsCancelled;
        }

        @Override
        public synchronized boolean isDone() {
            return mIsDone;
        }

        @Override
        public synchronized T get() {
            while (!mIsDone) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // Keeps the interrupt and returns the result so far, which is null while the
                    // job is not done.
                    Thread.currentThread().interrupt();
                    return mResult;
                }
            }
            return mResult;
        }

        @Override
        public void waitDone() {
            get();
        }

        @Override
        public synchronized void setCancelListener(CancelListener listener) {
            mCancelListener = listener;
            // A listener set after the cancel is called at once, so a job that registers late
            // still hears of it.
            if (mIsCancelled && listener != null) {
                listener.onCancel();
            }
        }
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final String mName;
        private final AtomicInteger mCount = new AtomicInteger();

        NamedThreadFactory(String name) {
            mName = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, mName + "-" + mCount.incrementAndGet());
            // Threads are named name-1, name-2 and so on, and as daemons they do not keep the
            // process alive.
            t.setDaemon(true);
            return t;
        }
    }
}
