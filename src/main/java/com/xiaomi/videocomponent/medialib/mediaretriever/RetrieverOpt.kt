/*
 * Runs all media-retriever work in order on one background HandlerThread and lets callers drop
 * queued work by replacing that thread. Each posted job is tracked by a RetrieverTask, which
 * postUpdateTaskState marks running when posting and ended after the job. isResolving reports
 * pending work from mResolveTasks, and switchTaskQueue or releaseAndSwitchTaskQueueAfter act on
 * that state. Work needs init to be called first, because every job goes through mRetriever?. and
 * does nothing while it is null. mCurUrl, set by init, decides whether pauseResolve acts.
 */
package com.xiaomi.videocomponent.medialib.mediaretriever

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.miui.medialib.ext.awaitExt
import com.xiaomi.videocomponent.framework.utils.TxtUtils
import com.xiaomi.videocomponent.medialib.mediainfo.VideoInfo
import java.util.concurrent.CountDownLatch
import java.util.concurrent.locks.ReentrantLock

/**
 * 视频信息解析任务的单线程调度
 */
object RetrieverOpt {
    private const val TAG = "RetrieverOpt"

    /**
     * Created by the first init call and reused afterwards through switchSource, which posts a
     * source switch.
     */
    private var mRetriever: RetrieverFun? = null

    /**
     * Guarded by synchronized(mResolveTasks). Ended tasks are pruned only when getResolveTask adds
     * a new one.
     */
    private var mResolveTasks = mutableListOf<RetrieverTask>()
    /**
     * One shared task reused for every release or pause job. It is never put in mResolveTasks, so
     * isResolving does not see it.
     */
    private var mReleaseOrPauseTask = RetrieverTask("RELEASE_OR_PAUSE")
    /**
     * Cleared only by the posted pause job on the worker thread, and set again only by
     * canStartDecoder.
     */
    var mCanStartDecoder = true
        private set

    /**
     * Replaced, with the old thread quit, each time the queue is switched.
     */
    private var mSingleThread = HandlerThread("{$TAG}_thread")
    private lateinit var mIOHandler: Handler
    private val clearLock = ReentrantLock()

    private var mCurUrl: String? = null

    init {//初始化线程
        mSingleThread.isDaemon = true
        mSingleThread.start()
        Log.d(TAG, "init new mSingleThread:$mSingleThread")
        // Bound to the current thread's looper, so it must be rebuilt every time mSingleThread is
        // replaced.
        mIOHandler = Handler(mSingleThread.looper)
    }

    /**
     * 初始化或切换源，并获取视频信息
     */
    fun init(url: String, context: Context, forceSwitch: Boolean): VideoInfo? {
        Log.d(TAG, "initOpt start $url , $forceSwitch")
        var result: VideoInfo?
        // Not the task list's lock: the wait for the video info below would hold off a quick pause.
        synchronized(this) {
            if (TxtUtils.isEmpty(url)) {
                Log.d(TAG, "url is empty")
            }
            mCurUrl = url
            if (mRetriever == null) {
                Log.d(TAG, "initOpt create mRetriever")
                mRetriever = RetrieverFun(url, context)
            } else {
                Log.d(TAG, "initOpt switchSource")
                // This only posts the switch, and the getVideoInfo call below posts after it to
                // the same handler, so it reads the new source.
                switchSource(url, forceSwitch)
            }
            Log.d(TAG, "initOpt getVideoInfo")
            // Blocks the caller, still inside the monitor, until the video-info job runs or
            // awaitExt gives up.
            result = getVideoInfo()
        }
        Log.d(TAG, "initOpt end $url , $forceSwitch")
        return result
    }

    /**
     * 视频一些必要信息
     */
    fun getVideoInfo(): VideoInfo? {
        Log.d(TAG, "getVideoInfo start $mCurUrl")
        // Counted down by the worker job. If awaitExt returns first, ref is still null and null is
        // returned.
        val latch = CountDownLatch(1)
        var ref: VideoInfo? = null
        mIOHandler.postUpdateTaskState(getResolveTask("GET_VIDEO_INFO")) {
            Log.d(TAG, "getVideoInfo true start")
            ref = mRetriever?.getVideoInfo()
            latch.countDown()
            Log.d(TAG, "getVideoInfo true end")
        }
        latch.awaitExt(3)
        Log.d(TAG, "getVideoInfo end $mCurUrl")
        return ref
    }

    /**
     * 暂停
     */
    fun pauseResolve(url: String, quickly: Boolean) {
        Log.d(TAG, "pauseResolve url:$url,mCurUrl:$mCurUrl,quickly:$quickly")
        // Ignores pauses for an empty url or for a url other than the one last passed to init.
        if (TxtUtils.isEmpty(url) || TxtUtils.isEmpty(mCurUrl) || url != mCurUrl) {
            return
        }

        if (quickly) {
            // Drops pending resolve jobs first, so the pause runs on a fresh thread instead of
            // waiting behind them. Without a pending task this does nothing.
            switchTaskQueue()
        }

        mIOHandler.postUpdateTaskState(mReleaseOrPauseTask) {
            mCanStartDecoder = false
            mRetriever?.pauseDecoder()
        }
    }

    /**
     * 允许启动解码
     */
    fun canStartDecoder() {
        mCanStartDecoder = true
    }

    /**
     * 修改播放源
     */
    fun switchSource(url: String, forceSwitch: Boolean) {
        Log.d(TAG, "switchSource start at:${Thread.currentThread()}")
        releaseAndSwitchTaskQueueAfter(forceSwitch) {
            Log.d(TAG, "release before switchSource true start at:${Thread.currentThread()}")
            // The returned retriever is released inside function, which may run inline or on the
            // new worker thread.
            val retriever = mRetriever?.clearAndGetTrueRetriever()
            retriever?.release()
            Log.d(TAG, "release before switchSource true end at:${Thread.currentThread()}")
        }
        mIOHandler.postUpdateTaskState(getResolveTask("SWITCH_RESOURCES")) {
            Log.d(TAG, "switchSource true start at:${Thread.currentThread()}")
            mRetriever?.switchSource(url)
            Log.d(TAG, "switchSource true end at:${Thread.currentThread()}")
        }
        Log.d(TAG, "switchSource end at:${Thread.currentThread()}")
    }

    /**
     * 清空所有任务，并在新线程上执行 function
     */
    fun releaseAndSwitchTaskQueueAfter(forceSwitch: Boolean, function: () -> Unit) {
        // Fast path: with no unended task and no force, function runs right away on the caller's
        // thread, not on the worker.
        if (!isResolving() && !forceSwitch) {//未在解析且非强制切换时直接执行
            Log.d(TAG, "releaseAndSwitchTaskQueueAfter isNotResolving and isn't forceSwitch")
            function()
            return
        }

        // Queued messages are removed, but a job already running on the old thread is not stopped
        // by quit and finishes there.
        mIOHandler.removeCallbacksAndMessages(null)

        synchronized(mResolveTasks) {
            mResolveTasks.clear()
        }

        mSingleThread.quit()
        mSingleThread = HandlerThread("{$TAG}_thread")
        mSingleThread.isDaemon = true
        mSingleThread.start()
        Log.d(TAG, "switchTaskQueue new mSingleThread:$mSingleThread")
        mIOHandler = Handler(mSingleThread.looper)

        // Because the queue is new, function is the first job on the new thread.
        mIOHandler.postUpdateTaskState(mReleaseOrPauseTask, function)
    }

    /**
     * 清空所有任务
     */
    fun switchTaskQueue(forceSwitch: Boolean = false) {
        if (!isResolving() && !forceSwitch) {
            Log.d(TAG, "switchTaskQueue isNotResolving and isn't forceSwitch")
            return
        }
        try {
            // Serializes concurrent callers of switchTaskQueue, so only one of them swaps the
            // thread and handler at a time.
            clearLock.lock()
            mIOHandler.removeCallbacksAndMessages(null)

            mSingleThread.quit()

            synchronized(mResolveTasks) {
                mResolveTasks.clear()
            }

            mSingleThread = HandlerThread("{$TAG}_thread")
            mSingleThread.isDaemon = true
            mSingleThread.start()
            Log.d(TAG, "switchTaskQueue new mSingleThread:$mSingleThread")
            mIOHandler = Handler(mSingleThread.looper)
        } finally {
            clearLock.unlock()
        }
    }

    /**
     * Prunes ended tasks before adding. For example, a list of [ended, running] plus a new task
     * becomes [running, new].
     */
    fun getResolveTask(taskName: String): RetrieverTask {
        Log.d(TAG, "getResolveTask start")
        val task = RetrieverTask(taskName)
        synchronized(mResolveTasks) {
            Log.d(TAG, "getResolveTask get Lock")
            val iterator: MutableIterator<RetrieverTask> = mResolveTasks.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().isEnd()) {
                    iterator.remove()
                }
            }
            mResolveTasks.add(task)
            Log.d(TAG, "getResolveTask release Lock")
        }
        Log.d(TAG, "getResolveTask end currentrunningtask: ${mResolveTasks[0]}")
        return task
    }

    /**
     * Counts both waiting and running tasks as pending. A task from getResolveTask is still
     * waiting until postUpdateTaskState marks it running.
     */
    fun isResolving(): Boolean {
        synchronized(mResolveTasks) {
            mResolveTasks.forEach {
                if (!it.isEnd()) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * The task is marked running before posting, so isResolving sees it at once, and it is marked
     * ended only after function returns.
     */
    fun Handler.postUpdateTaskState(task: RetrieverTask, function: () -> Unit) {
        task.running()
        this.post {
            function()
            task.end()
        }
    }

    fun initializeSurfaceTokenToZero() {
        // Does nothing before init has created mRetriever.
        mRetriever?.initializeSurfaceTokenToZero()
    }
}
