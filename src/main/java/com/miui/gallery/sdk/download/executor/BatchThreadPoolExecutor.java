/*
 * Runs queued download commands on a thread pool, with up to mWorkNum worker jobs draining the
 * shared queue in batches. dispatch builds the pool when it is missing or shut down, then fills
 * empty, cancelled or finished slots of mFutures with new jobs. Each job loops while commands are
 * pending, groups a polled batch by downloader and hands that downloader the valid items with the
 * cached account. A job that ends without being cancelled triggers dispatchJobs again through
 * onFutureDone, so work keeps flowing; interrupt cancels jobs and clears queued work, and
 * setWorkThreadNum uses it to restart with a new worker count.
 */
package com.miui.gallery.sdk.download.executor;

import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.cloud.account.AccountCache;
import com.miui.gallery.concurrent.Future;
import com.miui.gallery.concurrent.FutureListener;
import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.sdk.BatchDownLoadStrategy;
import com.miui.gallery.sdk.download.AbsDownloadExecutor;
import com.miui.gallery.sdk.download.DownloadCommand;
import com.miui.gallery.sdk.download.assist.DownloadItem;
import com.miui.gallery.sdk.download.downloader.IDownloader;
import com.miui.gallery.util.TemperatureMonitor;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 实现并发下载逻辑
 */
public class BatchThreadPoolExecutor extends AbsDownloadExecutor implements FutureListener {
    /**
     * Guards mPool and mFutures; Java monitors are reentrant, so dispatch can call
     * initExecutorIfNeed and dispatchJobs while already holding it.
     */
    public final Object mExecutorLock = new Object();

    public final String mThreadPrefix;
    /**
     * Set to true once a job is submitted and read by isActive; nothing here sets it back to
     * false.
     */
    public volatile boolean isDispatched = false;
    /**
     * 线程池大小
     */
    public int mCoreSize;
    /**
     * 设定要以多少个线程工作
     */
    public int mWorkNum;
    public ThreadPool mPool;
    public Future[] mFutures;

    public BatchThreadPoolExecutor(int coreSize, int workNum, int pendingLimit, int finishedLimit, String threadPrefix) {
        super(pendingLimit, finishedLimit);
        mCoreSize = coreSize;
        mWorkNum = workNum;
        mThreadPrefix = threadPrefix;
        // One slot per pool thread, so setWorkThreadNum can raise mWorkNum up to coreSize without
        // resizing the array.
        mFutures = new Future[coreSize];
    }


    public final void initExecutorIfNeed() {
        synchronized (mExecutorLock) {
            if (mPool == null || mPool.isShutdown()) {
                // 使用 core 作为 max
                mPool = new ThreadPool(mCoreSize, mCoreSize, mThreadPrefix);
                // Idle core threads may time out, so the pool can shrink to no threads between
                // bursts; a shut-down pool is replaced on the next call.
                mPool.allowCoreThreadTimeOut(true);
            }
        }
    }

    public class Job implements ThreadPool.Job {

        @Override
        public Object run(ThreadPool.JobContext jc) {
            while (needContinue(jc)) {
                // Commands taken here are released through removeFromExecuting in the finally
                // block below, whether or not they were downloaded.
                List<DownloadCommand> commands = mQueue.pollToExecute();
                if (commands.size() > 0) {
                    Map<IDownloader, List<DownloadCommand>> result = classifyCommand(commands);
                    if (result != null) {
                        Iterator<Map.Entry<IDownloader, List<DownloadCommand>>> iterator = result.entrySet().iterator();
                        List<DownloadItem> list = new ArrayList<>();
                        while (iterator.hasNext()) {
                            Map.Entry<IDownloader, List<DownloadCommand>> entry = iterator.next();
                            List<DownloadCommand> downloadCommands = entry.getValue();
                            // The one list is reused for every downloader entry, so it must be
                            // cleared before collecting that entry's items.
                            list.clear();
                            for (DownloadCommand downloadCommand : downloadCommands) {
                                // Commands failing this check are left out of the download but
                                // still released in the finally block.
                                if (DownloadCommand.checkValid(downloadCommand)) {
                                    list.add(downloadCommand.getItem());
                                }
                            }
                            try {
                                AccountCache.AccountInfo accountInfo = AccountCache.getAccountInfo();
                                if (accountInfo != null) {
                                    DefaultLogger.d(TAG, "%s execute size %d", this, list.size());
                                    entry.getKey().download(accountInfo.mAccount,
                                            accountInfo.mToken, list);
                                } else {
                                    // With no account the batch is not downloaded, yet its
                                    // commands are still released, so they are dropped rather than
                                    // retried.
                                    DefaultLogger.e(TAG, "execute: account is null, remove DownloadCommand!");
                                }
                            } finally {
                                // Runs even if download throws, so a failing downloader cannot
                                // leave commands stuck as executing.
                                for (DownloadCommand downloadCommand : downloadCommands) {
                                    mQueue.removeFromExecuting(downloadCommand.getKey());
                                }
                            }
                        }
                    }
                }
            }
            DefaultLogger.d(TAG, "runnable end %s, remaining task num is %s",
                    this, getTaskNum());
            // Once this job stops, the temperature data is tracked only if tracking is on, and
            // then monitoring is ended via stopIfNonListener.
            TemperatureMonitor instance = TemperatureMonitor.getInstance();
            if (instance.getTrackStatus()){
                TrackController.trackDownloadTempStatus(instance.getCurrentTemp(), instance.getStartTime(), instance.getCurrentTemp() - instance.getStartCurrentTemp());
                instance.stopIfNonListener();
            }
            return null;
        }

        public final boolean needContinue(ThreadPool.JobContext jc) {
            DefaultLogger.d(TAG, "pendingSize %d, interrupted %s, canceled %s",
                    mQueue.getPendingSize(), Thread.currentThread().isInterrupted(), jc.isCancelled());
            // Stops on an empty queue, a thread interrupt, or cancellation of this job's context,
            // whichever comes first.
            return mQueue.getPendingSize() > 0 && !Thread.currentThread().isInterrupted()
                    && !jc.isCancelled();
        }
    }

    @Override
    public void dispatch() {
        DefaultLogger.d(TAG, "dispatch");
        synchronized (mExecutorLock) {
            BatchDownLoadStrategy.getInstance().init();
            initExecutorIfNeed();
            dispatchJobs();
        }
    }

    public final boolean dispatchJobs() {
        DefaultLogger.d(TAG, "dispatchJobs");
        boolean dispatchThread = false;
        synchronized (mExecutorLock) {
            if (mPool == null || mPool.isShutdown()) {
                DefaultLogger.d(TAG, "pool is null");
                return false;
            }

            int pendingSize = mQueue.getPendingSize();
            if (pendingSize > 0) {
                // Busy slots are skipped without reducing pendingSize; each new job subtracts one
                // batch. Example: mWorkNum 3, pending 5, batch size 2 gives jobs at pending 5 and
                // 3, then a third at pending 1, after which pending is -1 and the loop ends.
                for (int i = 0; i < mWorkNum && pendingSize > 0; i++) {
                    Future future = mFutures[i];
                    // 只有 future 为空、已取消或为 Done 的时候才新建
                    if (future == null || future.isCancelled() || future.isDone()) {
                        ThreadPool.Job runnable = new Job();
                        DefaultLogger.w(TAG, "submit runnable %s", runnable);
                        // Passing this as listener makes the pool call onFutureDone when the job
                        // finishes.
                        future = mPool.submit(runnable, this);
                        mFutures[i] = future;
                        dispatchThread = true;
                        pendingSize -= mQueue.getBatchSize();
                        isDispatched = dispatchThread;
                    }
                }
            } else {
                DefaultLogger.d(TAG, "mQueue.getPendingSize() == 0");
            }

        }
        return dispatchThread;
    }

    @Override
    public void interrupt() {
        synchronized (mExecutorLock) {
            try {
                // Only slots below the current mWorkNum are cancelled, which is why
                // setWorkThreadNum calls interrupt before changing mWorkNum.
                for (int i = 0; i < mWorkNum; i++) {
                    Future future = mFutures[i];
                    if (future != null) {
                        future.cancel(0);
                        // Clearing the slot lets the next dispatchJobs submit a fresh job there.
                        mFutures[i] = null;
                    }
                }
            } catch (Exception e) {
                DefaultLogger.e(TAG, e);
            }
        }

        //删除未执行的任务
        mQueue.interrupt();
    }

    @Override
    public void onFutureDone(Future future) {
        // Cancelled jobs do not redispatch, so interrupt does not restart work through this
        // callback.
        if (!future.isCancelled()) {
            DefaultLogger.d(TAG, "onFutureDone dispatch %s, remaining task num is  %s",
                    dispatchJobs(), getTaskNum());
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private static final String TAG = "BatchThreadPoolExecutor";

    public boolean isActive() {
        return isDispatched;
    }

    public int getTaskNum() {
        return mQueue.getAllCommandCount();
    }

    /**
     * 更新实际运行的线程数, 如果 0 == workNum 则清除所有任务, 如果 0 < workNum <= coreSize 那么更新值并继续工作
     */
    public void setWorkThreadNum(int workNum) {
        // A value outside 0..mCoreSize is ignored with no change. Example: with mCoreSize 4, 5 is
        // ignored, while 0 interrupts and leaves no workers.
        if (workNum < 0 || workNum > mCoreSize) return;

        // 线程池变更，那么清除线程池内的 finish 任务, 终止未完成的任务
        interrupt();

        mWorkNum = workNum;
        DefaultLogger.d(TAG, "mFutures size is [%s], mCoreSize is [%s], mWorkNum is [%s]",
                mFutures.length, mCoreSize, mWorkNum);
        // With zero workers nothing is submitted until a later call raises the count.
        if (mWorkNum > 0) {
            dispatchJobs();
        }
    }
}
