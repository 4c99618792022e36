/*
 * A single shared instance drains RemarkPriorityQueue on one dedicated worker thread. It turns
 * each remark into a file task through RemarkFileTaskFactory and reports completion back to the
 * queue. After a successful task it posts refresh, sync and Glide-clean messages to a handler on a
 * separate HandlerThread, so that follow-up work does not block the file loop. The three last-run
 * timestamps are written on the handler thread and read on the worker thread, which is why they
 * are volatile. The set of paths to clean is shared by both threads under its own lock.
 */
package com.miui.gallery.provider.cloudmanager.remark;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.glide.util.GlideCacheUtil;
import com.miui.gallery.provider.cloudmanager.handleFile.FileHandleManager;
import com.miui.gallery.provider.cloudmanager.remark.filetask.BaseRemarkFileTask;
import com.miui.gallery.provider.cloudmanager.remark.filetask.RemarkFileTaskFactory;
import com.miui.gallery.provider.cloudmanager.remark.info.IRemarkInfo;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 处理任务队列中的下一个 RemarkInfo；
 *
 * 特别的，对于 PURGE 类型的任务，执行完成后，需要联动 Glide 进行缓存的清理；
 * 刷新、同步与缓存清理的通知会根据指定的时间间隔进行合并处理；
 */
public class RemarkFileExecutor {

    public static final RemarkFileExecutor S_INSTANCE = new RemarkFileExecutor();

    /**
     * Zero until the first refresh runs, so the first gap is huge and the first notification goes
     * out with no delay.
     */
    public static volatile long mLastRefreshMediaTime = 0;

    public static volatile long mLastRequestSyncTime = 0;

    public static volatile long mLastRequestCleanGlideCacheTime = 0;

    public final HandlerThread mRefreshHandlerThread = new HandlerThread("RemarkFileExecutor");

    public final Looper mRefreshHandlerLooper;

    public final RefreshMediaHandler mNotifyHandler;

    /**
     * Keeps a second drain loop from being submitted; the loop never exits, so after the first
     * call, later calls return at once.
     */
    public final AtomicBoolean mIsRunning = new AtomicBoolean(false);

    /**
     * Holds the PURGE source and target paths waiting for the next Glide clean; it is guarded by
     * synchronizing on the set itself.
     */
    public final Set<String> mCloudPathToClean = new HashSet<>();

    @NonNull
    public final ExecutorService mThreadPool = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "RemarkFileExecutor"));

    /**
     * The handler thread is started first so that getLooper has a looper to return before the
     * handler is built.
     */
    public RemarkFileExecutor() {
        mRefreshHandlerThread.start();
        mRefreshHandlerLooper = mRefreshHandlerThread.getLooper();

        mNotifyHandler = new RefreshMediaHandler(mRefreshHandlerLooper);
    }

    public static RemarkFileExecutor getInstance() {
        return S_INSTANCE;
    }

    public void notifyHandleRemark() {
        if (mIsRunning.get()) {
            return;
        }

        mIsRunning.set(true);


        // The task loops forever, and exceptions from any one remark are caught so the loop keeps
        // going; after an exception, handleRemarkFinish is skipped for that remark.
        mThreadPool.submit(() -> {
            for (; ; ) {
                try {
                    IRemarkInfo remarkInfo = RemarkPriorityQueue.getInstance().popNextRunnableRemark();
                    if (remarkInfo != null) {
                        DefaultLogger.d("RemarkFileExecutor", "notifyHandleRemark => remarkInfo[%s]", remarkInfo.getKey());
                        boolean result = handleFileByRemark(remarkInfo);
                        // Notifications go out only when the task reports success; a failed task
                        // is still marked finished below.
                        if (result) {
                            notifyRefreshMedia();
                            notifyRequestSync();
                            notifyCleanGlideCache(remarkInfo);
                        }

                        handleRemarkFinish(remarkInfo);
                    } else {
                        DefaultLogger.e("RemarkFileExecutor", "notifyHandleRemark => remarkInfo is null");
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * A null remark, or one the factory cannot turn into a task, counts as success and still
     * triggers the refresh, sync and clean notifications.
     */
    public final boolean handleFileByRemark(IRemarkInfo remarkInfo) {
        if (remarkInfo == null) {
            return true;
        }

        BaseRemarkFileTask remarkFileTask = RemarkFileTaskFactory.createRemarkFileTask(remarkInfo);
        if (remarkFileTask == null) {
            return true;
        }

        return remarkFileTask.run();
    }

    public final void handleRemarkFinish(IRemarkInfo remarkInfo) {
        if (remarkInfo == null) {
            return;
        }

        RemarkPriorityQueue.getInstance().onRemarkFileHandleFinished(remarkInfo);
    }

    /**
     * Any pending refresh message is removed and replaced, and its delay is what remains of a 5000
     * ms window since the last refresh actually ran. For example, 2000 ms after the last refresh
     * the delay is 3000 ms, and 7000 ms after it the delay is 0. Because the window is measured
     * from the last run and not from the last call, a burst of calls still fires within 5 seconds
     * of the last run.
     */
    public final void notifyRefreshMedia() {
        final int refreshMediaMessageWhat = 1;
        mNotifyHandler.removeMessages(refreshMediaMessageWhat);

        Message refreshMediaMessage = mNotifyHandler.obtainMessage(refreshMediaMessageWhat);
        long timeGap = System.currentTimeMillis() - mLastRefreshMediaTime;
        // abs treats a last-run time in the future, as after a backward clock change, as that many
        // milliseconds already elapsed.
        timeGap = Math.abs(timeGap);
        timeGap = Math.max(timeGap, 0);
        long delayMillis = timeGap > 5000L
                ? 0
                : 5000L - timeGap;

        // When the queue has nothing left, the throttle is skipped so the final batch shows at
        // once.
        final boolean hasUnhandleRemark = RemarkPriorityQueue.getInstance().hasUnhandledRemark();
        if (!hasUnhandleRemark) {
            DefaultLogger.d("RemarkFileExecutor", "notifyRefreshMedia => no unhandled remark, request refresh immediately");
            delayMillis = 0;
        }

        mNotifyHandler.sendMessageDelayed(refreshMediaMessage, delayMillis);
    }

    /**
     * Uses the same scheme as notifyRefreshMedia with a 10000 ms window; for example, 4000 ms
     * after the last sync the delay is 6000 ms.
     */
    public final void notifyRequestSync() {
        final int requestSyncMessageWhat = 2;
        mNotifyHandler.removeMessages(requestSyncMessageWhat);
        Message requestSyncMessage = mNotifyHandler.obtainMessage(requestSyncMessageWhat);

        long timeGap = System.currentTimeMillis() - mLastRequestSyncTime;
        timeGap = Math.abs(timeGap);
        timeGap = Math.max(timeGap, 0);
        long delayMillis = timeGap > 10000L
                ? 0
                : 10000L - timeGap;

        final boolean hasUnhandleRemark = RemarkPriorityQueue.getInstance().hasUnhandledRemark();
        if (!hasUnhandleRemark) {
            DefaultLogger.d("RemarkFileExecutor", "notifyRequestSync => no unhandled remark, request sync immediately");
            delayMillis = 0;
        }

        mNotifyHandler.sendMessageDelayed(requestSyncMessage, delayMillis);
    }

    /**
     * Paths are added to the shared set only for PURGE, but the clean message is rescheduled on
     * every call, with a 5000 ms window like the refresh.
     */
    public final void notifyCleanGlideCache(IRemarkInfo remarkInfo) {
        if (remarkInfo.getFileOperationType() == RemarkContract.RemarkFileOperationType.PURGE) {
            synchronized (mCloudPathToClean) {
                mCloudPathToClean.add(remarkInfo.getFromPath());
                mCloudPathToClean.add(remarkInfo.getTargetPath());
            }
        }

        final int cleanGlideCacheMessageWhat = 3;
        mNotifyHandler.removeMessages(cleanGlideCacheMessageWhat);
        final Message cleanGlideCacheMessage = mNotifyHandler.obtainMessage(cleanGlideCacheMessageWhat);

        long timeGap = System.currentTimeMillis() - mLastRequestCleanGlideCacheTime;
        timeGap = Math.abs(timeGap);
        timeGap = Math.max(timeGap, 0);
        long delayMillis = timeGap > 5000L
                ? 0
                : 5000L - timeGap;

        final boolean hasUnhandleRemark = RemarkPriorityQueue.getInstance().hasUnhandledRemark();
        if (!hasUnhandleRemark) {
            DefaultLogger.d("RemarkFileExecutor", "notifyCleanGlideCache => no unhandled remark, request refresh immediately");
            delayMillis = 0;
        }

        mNotifyHandler.sendMessageDelayed(cleanGlideCacheMessage, delayMillis);
    }

    /**
     * Runs on the handler thread; the timestamp is taken after the refresh call, so the next
     * window starts when the refresh finished.
     */
    public final void handleOnRefreshMedia() {
        FileHandleManager.notifyRefreshMediaManager();
        mLastRefreshMediaTime = System.currentTimeMillis();

    }

    public final void handleOnRequestSync() {
        FileHandleManager.requestSync(GalleryApp.sGetAndroidContext());
        mLastRequestSyncTime = System.currentTimeMillis();
    }

    public final void handleOnRequestCleanGlideCache() {
        // Copying and clearing under the lock lets new paths be added while the Glide deletions
        // run outside it; paths added after the copy wait for the next message.
        List<String> cloudPathToClean = new ArrayList<>();
        synchronized (mCloudPathToClean) {
            cloudPathToClean.addAll(mCloudPathToClean);
            mCloudPathToClean.clear();
        }

        cloudPathToClean.forEach(GlideCacheUtil::deleteByPath);

        mLastRequestCleanGlideCacheTime = System.currentTimeMillis();
    }

    public static class RefreshMediaHandler extends Handler {

        public RefreshMediaHandler(@NonNull Looper looper) {
            super(looper);
        }

        /**
         * Codes 1, 2 and 3 match the what values used by notifyRefreshMedia, notifyRequestSync and
         * notifyCleanGlideCache; any other code is ignored.
         */
        @Override
        public void handleMessage(@NonNull Message message) {
            switch (message.what) {
                case 1:
                    getInstance().handleOnRefreshMedia();
                    break;
                case 2:
                    getInstance().handleOnRequestSync();
                    break;
                case 3:
                    getInstance().handleOnRequestCleanGlideCache();
                    break;
            }

        }
    }
}
