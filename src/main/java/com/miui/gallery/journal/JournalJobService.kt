/*
 * Runs journal background work as a periodic JobScheduler job. setSchedule registers the job once;
 * the system then calls onStartJob, which submits the work to a private thread pool and stores its
 * future by job id in mRunningQueue. The worker runs JournalManager.executeTask, reports
 * completion with jobFinished and removes its entry, while onStopJob removes and cancels the same
 * entry. onCreate creates the pool and map before the system delivers any job, and onDestroy shuts
 * the pool down.
 */
package com.miui.gallery.journal

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.util.Log

import com.miui.gallery.GalleryApp
import com.miui.gallery.concurrent.Future
import com.miui.gallery.concurrent.ThreadPool
import com.miui.gallery.pendingtask.base.PendingTask

import java.util.concurrent.ConcurrentHashMap

class JournalJobService : JobService() {
    var mThreadPool: ThreadPool? = null
    /**
     * A concurrent map, since worker threads remove entries while the main thread adds and removes
     * them in the job callbacks.
     */
    var mRunningQueue: MutableMap<Int, Future<*>?>? = null

    inner class PendingJournalTaskJob(val mParams: JobParameters?) :
        ThreadPool.Job<Void> {
        override fun run(jc: ThreadPool.JobContext): Void? {
            // The task polls this callback, which reports true once the future is cancelled by
            // onStopJob.
            val callback = PendingTask.Callback { jc.isCancelled }
            JournalManager.executeTask(callback = callback)
            // false tells the system not to reschedule this run; the periodic schedule still
            // applies.
            jobFinished(mParams, false)
            mRunningQueue?.remove(mParams?.jobId)
            return null
        }
    }


    /**
     * Schedules at most one job with JOB_ID; a job already pending under that id is left
     * unchanged.
     */
    fun setSchedule() {
        val context = GalleryApp.sGetAndroidContext()
        Log.i(TAG, "setSchedule")
        val scheduler = context.getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler
        if (isJobExist(scheduler)) {
            Log.i(TAG, "early return, exist: ${isJobExist(scheduler)}")
            return
        }

        // Runs every 43200000 ms, 12 hours, and only while charging with any network connection.
        val jobRes = scheduler.schedule(
            JobInfo.Builder(
                JOB_ID,
                ComponentName(context, JournalJobService::class.java)
            ) // 调用时间间隔，单位毫秒
                .setPeriodic(43200000L)
                // 设置充电状态
                .setRequiresCharging(true).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build()
        )
        Log.d(TAG, "schedule:res: ${jobRes}")
    }

    fun isJobExist(scheduler: JobScheduler): Boolean {
        for (job in scheduler.allPendingJobs) {
            if (job != null && job.id == JOB_ID) {
                return true
            }
        }
        return false
    }

    override fun onCreate() {
        super.onCreate()
        Log.i(TAG, "onCreate")
        mThreadPool = ThreadPool(2, 4, THREAD_POOL_NAME)
        mRunningQueue = ConcurrentHashMap()
    }


    /**
     * Returning true tells the system the work continues on the pool until jobFinished is called;
     * false means the job is done with no work started.
     */
    override fun onStartJob(params: JobParameters?): Boolean {
        Log.i(TAG, "onStartJob: ${params?.jobId}")
        if (!JournalManager.isSupport()) {
            Log.i(TAG, "onStartJob fail, not support!")
            return false
        }

        if (mThreadPool!!.isShutdown) {
            Log.i(TAG, "onStartJob fail, ThreadPool isShutdown!")
            return false
        }

        if (mThreadPool == null || mRunningQueue == null || params == null) {
            Log.e(
                TAG,
                "onStartJob fail, mThreadPool: $mThreadPool, mRunningQueue: $mRunningQueue, params: $params"
            )
            return false
        }
        val runningTask = mThreadPool?.submit(PendingJournalTaskJob(params))
        mRunningQueue?.put(params.jobId, runningTask)
        // 执行任务
        return true
    }

    /**
     * Cancels the running task if one is recorded for this id; returning false asks the system not
     * to retry the stopped run.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        Log.i(TAG, "onStopJob: ${params?.jobId}")
        val future: Future<*>? = mRunningQueue?.remove(params?.jobId)
        future?.cancel()
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")
        mThreadPool?.shutdown()
    }


    companion object {
        private const val TAG = "JournalJobService"
        private const val THREAD_POOL_NAME = "PendingJournalTask"
        private const val JOB_ID = 450012
    }
}
