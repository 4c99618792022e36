/*
 * Runs queued thumbnail downloads on a thread pool that has one job slot per thread. dispatch
 * creates the pool if needed and fills free slots with ThumbnailJob instances. Each job repeatedly
 * polls a batch from mQueue, checks the batch's account against the cached one, downloads the
 * batch and clears it from the executing set. The executor is registered as the listener of every
 * submitted job, so an uncancelled finished job triggers another dispatchJobs pass. interrupt
 * cancels the queue and all futures and shuts the pool down; mExecutorLock guards the pool and the
 * future slots.
 */
package com.miui.gallery.sdk.download;

import android.accounts.Account;

import com.miui.gallery.cloud.account.AccountCache;
import com.miui.gallery.sdk.download.assist.DownloadItem;
import com.miui.gallery.concurrent.Future;
import com.miui.gallery.concurrent.FutureListener;
import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailDownloadExecutor extends AbsDownloadExecutor implements FutureListener{
    private static final String TAG = "ThumbnailDownloadExecutor";
    /**
     * This field is static, so every call to the five-argument constructor overwrites it for all
     * instances. The four-argument constructor passes whatever value it holds at that moment,
     * which is 2 until the first overwrite.
     */
    private static int CORE_SIZE = 2;
    private static int MAX_SIZE = CORE_SIZE;
    private Object mExecutorLock = new Object();
    private ThreadPool mPool;
    private Future[] mFutures;

    public ThumbnailDownloadExecutor(int threadSize,
                                     int batchSize, int capacity,
                                     IUriAdapter adapter, IDownloader downloader) {
        super(batchSize, capacity, adapter, downloader);
        CORE_SIZE = threadSize;
        MAX_SIZE = CORE_SIZE;
        // One future slot per pool thread; dispatchJobs and interrupt index it from 0 to
        // mFutures.length - 1.
        mFutures = new Future[CORE_SIZE];
    }

    public ThumbnailDownloadExecutor(int batchSize, int capacity, IUriAdapter adapter, IDownloader downloader) {
        this(CORE_SIZE, batchSize, capacity, adapter, downloader);
    }


    @Override
    protected void dispatch() {
        synchronized (mExecutorLock) {
            initExecutorIfNeed();
            dispatchJobs();
        }
    }

    private void initExecutorIfNeed() {
        synchronized (mExecutorLock) {
            // A missing pool, or one that reports it is shut down, is replaced with a new pool
            // sized from CORE_SIZE and MAX_SIZE.
            if (mPool == null || mPool.isShutdown()) {
                mPool = new ThreadPool(CORE_SIZE, MAX_SIZE);
            }
        }
    }

    private boolean dispatchJobs() {
        synchronized (mExecutorLock) {
            boolean dispatched = false;
            if (mPool != null && !mPool.isShutdown()) {
                int size = mQueue.getPengdingSize();
                if (size > 0) {
                    // Each submission is counted as taking one batch. For example, with 5 pending,
                    // a batch size of 2 and 4 free slots, jobs go into slots 0, 1 and 2 (size goes
                    // 5, 3, 1, -1) and slot 3 stays empty.
                    for (int i = 0; i < mFutures.length && size > 0; i++) {
                        // Slots holding a running future are skipped; empty, cancelled or finished
                        // slots are refilled.
                        if (mFutures[i] == null || mFutures[i].isCancelled() || mFutures[i].isDone()) {
                            final ThreadPool.Job worker = new ThumbnailJob();
                            Log.i(TAG, "submit runnable %s", worker);
                            mFutures[i] = mPool.submit(worker, this);
                            size -= mQueue.getBatchSize();
                            dispatched = true;
                        }
                    }
                }
            }
            // The result is used only for the log line in onFutureDone.
            return dispatched;
        }
    }

    @Override
    public void interrupt() {
        mQueue.cancelAll();
        synchronized (mExecutorLock) {
            // Any exception from cancelling futures or shutting down the pool is logged rather
            // than thrown.
            try {
                for (int i = 0; i < mFutures.length; i++) {
                    if (mFutures[i] != null) {
                        mFutures[i].cancel(0);
                        // Clearing the slot lets a later dispatchJobs fill it without consulting
                        // the cancelled future.
                        mFutures[i] = null;
                    }
                }
                if (mPool != null) {
                    mPool.shutdownNow();
                }
            } catch (Exception e) {
                Log.e(TAG, e);
            }
        }

    }

    @Override
    public void onFutureDone(Future future) {
        // A cancelled job does not trigger a new dispatch. Otherwise dispatchJobs may refill free
        // slots, but only while the pool is not shut down, since this path skips
        // initExecutorIfNeed.
        if (!future.isCancelled()) {
            Log.i(TAG, "onFutureDone dispatch %s", dispatchJobs());
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }


    private class ThumbnailJob implements ThreadPool.Job {

        @Override
        public Object run(ThreadPool.JobContext jc) {
             while (needContinue(jc)) {
                List<DownloadCommand> commonList = new ArrayList<>();
                List<DownloadItem> downloadItems = new ArrayList<>();
                mQueue.pollToExecute(commonList);
                if (commonList.size() > 0) {
                    for (DownloadCommand cloudDownloadCommand : commonList) {
                        downloadItems.add(cloudDownloadCommand.getItem());
                    }
                }
                // Another job may have taken the pending commands meanwhile
                if (commonList.isEmpty()) {
                    continue;
                }
                // Only the first command's account is checked; the whole batch follows that one
                // result.
                DownloadCommand downloadCommand = commonList.get(0);
                Account account = downloadCommand.getAccount();
                AccountCache.AccountInfo accountInfo= AccountCache.getAccountInfo();
                if (accountInfo != null && accountInfo.mAccount.equals(account)){
                    Log.i(TAG, "%s execute size %d", this, downloadItems.size());
                    // The finally block removes the batch from executing even if download throws.
                    try {
                        mDownloader.download(accountInfo.mAccount, accountInfo.mToken, downloadItems, mUriAdapter);
                    } finally {
                        for (DownloadCommand command : commonList) {
                            mQueue.removeFromExecuting(command.getKey());
                        }
                    }
                } else {
                    if (accountInfo != null) {
                        Log.e(TAG, "execute: account is changed. old=%s, current=%s", account, accountInfo.mAccount);
                    } else {
                        Log.e(TAG, "execute: account is null");
                    }
                    // A changed or missing account drops the batch without downloading it.
                    for (DownloadCommand command : commonList) {
                        mQueue.removeFromExecuting(command.getKey());
                    }
                }
             }
             Log.d(TAG, "runnable end %s", this);
            return null;
        }

        /**
         * Logs the current values first. The job keeps looping only while something is pending,
         * the thread is not interrupted and the job context is not cancelled.
         */
        private boolean needContinue(ThreadPool.JobContext jc) {
            Log.i(TAG, "pendingSize %d, interrupted %s, canceled %s",
                    mQueue.getPengdingSize(),
                    Thread.currentThread().isInterrupted(),
                    jc.isCancelled());
            return mQueue.getPengdingSize() > 0 && !Thread.currentThread().isInterrupted() && !jc.isCancelled();
        }
    }
}
