/*
 * Schedules a monthly statistics report through WorkManager and implements the worker that gathers
 * it. getWorkRequest builds a 30-day periodic request, and getTestRequest builds an immediate
 * one-time request for the same worker. StatisticsReportWorker.doWork sends four statistics to
 * TrackController in a fixed sequence: scene tag counts, the number of visible location items, the
 * people count and the recommended tag titles. UnBindLifecycle is a minimal Lifecycle that the
 * worker moves to CREATED before querying. It moves to DESTROYED when the first tag result arrives
 * or when the work is stopped.
 */
package com.miui.gallery.job.workers

import android.content.Context
import android.database.Cursor

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkerParameters

import com.miui.gallery.GalleryApp
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.job.IPeriodicWorkerProvider
import com.miui.gallery.job.ITestableWorkerProvider
import com.miui.gallery.job.PeriodicWorkerProvider
import com.miui.gallery.model.datalayer.config.ModelConfig
import com.miui.gallery.model.datalayer.config.ModelManager
import com.miui.gallery.model.datalayer.repository.AbstractAlbumRepository
import com.miui.gallery.search.core.source.local.LocalPeopleFaceSource
import com.miui.gallery.search.location.MediaLocationManager
import com.miui.gallery.ui.album.aialbum.usecase.QueryTagsCoverList
import com.miui.gallery.ui.album.aialbum.viewbean.AIAlbumPageViewBean
import com.miui.gallery.util.BaseMiscUtil

import io.reactivex.subscribers.DisposableSubscriber

import java.time.Duration
import java.util.Optional
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 月度统计
 */
@PeriodicWorkerProvider(unique = true, uniqueName = "com.miui.gallery.job.MonthStatistics")
class MonthStatisticsWorkerProvider : IPeriodicWorkerProvider, ITestableWorkerProvider {
    override fun getWorkRequest(): PeriodicWorkRequest {
        // All three constraints must hold at the same time, so a run can be put off past the
        // 30-day period until the device is idle, charging and on an unmetered network.
        return PeriodicWorkRequest.Builder(
            StatisticsReportWorker::class.java, 30, TimeUnit.DAYS
        ).setConstraints(
            Constraints.Builder()
                .setRequiredNetworkType(NetworkType.UNMETERED)
                .setRequiresCharging(true)
                .setRequiresDeviceIdle(true)
                .build()
        ).build()
    }

    override fun getTestRequest(): OneTimeWorkRequest {
        // Empty constraints and a 10 ms delay let the worker run almost at once for testing.
        return OneTimeWorkRequest.Builder(StatisticsReportWorker::class.java).setConstraints(
            Constraints.Builder().build()
        ).setInitialDelay(Duration.ofMillis(10)).build()
    }

    class StatisticsReportWorker(context: Context, params: WorkerParameters): TrackedWorker(context, params) {

        /**
         * Handed to QueryTagsCoverList.executeWith in recordTagType; doWork, onStopped and the tag
         * callback only change its state field.
         */
        private val lifecycle = UnBindLifecycle()

        companion object {
            private const val TRACK_TAGS = "403.32.0.1.12231"
        }

        override fun doWork(): Result {
            // Runs before the record calls so the lifecycle is CREATED, not INITIALIZED, when
            // recordTagType hands it to the query.
            lifecycle.init()
            // 场景
            recordTagsCount()
            // 地点
            recordLocation()
            // 人脸
            recordPeoPle()
            // 推荐tag类型
            recordTagType()
            // Success is returned without checking what each record call tracked; of these calls,
            // only recordTagsCount catches its own exceptions.
            return Result.success()
        }

        override fun onStopped() {
            // Puts the shared lifecycle in DESTROYED when WorkManager stops the work, the same end
            // state the tag callback sets.
            lifecycle.stop()
            super.onStopped()
        }

        fun recordTagsCount(){
            var cursor: Cursor? = null
            try {
                // The inner DISTINCT counts each media item once per scene tag, so the rows
                // (5,10), (5,10) and (5,11) give tag 5 a count of 2. Only version 2 rows with a
                // positive mediaId and a tag other than -1 are counted.
                cursor = GalleryEntityManager.getInstance().rawQuery(
                    "SELECT sceneTag, COUNT(*) FROM (SELECT DISTINCT sceneTag, mediaId FROM MediaScene WHERE mediaId > 0 AND version = 2 AND sceneTag != -1) GROUP BY sceneTag"
                )
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // Sends one event per tag, with the tag id as a string key and its media
                        // count as the value.
                        TrackController.trackStats(
                            TRACK_TAGS, "${cursor.getInt(0)}",  cursor.getInt(1)
                        )
                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Closes the cursor on every path, including a null result or an exception.
                BaseMiscUtil.closeSilently(cursor)
            }
        }

        fun recordLocation(){
            TrackController.trackStats(
                "403.16.2.1.36512",
                MediaLocationManager.getInstance().getAllVisibleLocationMediaItems().size
            )
        }

        fun recordTagType(){
            QueryTagsCoverList(ModelManager.getInstance().getModel(ModelConfig.ModelNames.ALBUM_REPOSITORY) as AbstractAlbumRepository)
                .executeWith(object : DisposableSubscriber<Optional<AIAlbumPageViewBean.TagList>>() {
                    // Makes sure only the first emission is tracked and ends the lifecycle; any
                    // later onNext call does nothing.
                    private val ab = AtomicBoolean(false)
                    override fun onNext(t: Optional<AIAlbumPageViewBean.TagList>?) {
                        if (!ab.getAndSet(true)) {
                            t?.takeIf { it.isPresent }?.let {
                                // For example, tags titled A and B give a count of 2 and a type of
                                // "[A, B]".
                                val map = mutableMapOf<String, Any>().apply {
                                    put("tip", "403.16.3.1.36514")
                                    put("count", t.get().size)
                                }
                                val list = mutableListOf<String>()
                                for (item in t.get()) {
                                    list.add(item.title)
                                }
                                map["type"] = list.toString()
                                TrackController.trackStats(map)
                            }
                            // Also runs when the Optional is null or empty, so the first emission
                            // always moves the lifecycle to DESTROYED.
                            lifecycle.stop()
                        }
                    }

                    override fun onComplete() {
                    }

                    // Errors are ignored, so a failed tag query tracks nothing.
                    override fun onError(t: Throwable) {
                    }
                }, 0, lifecycle)
        }

        fun recordPeoPle(){
            TrackController.trackStats(
                "403.16.1.1.36513",
                LocalPeopleFaceSource.queryPeopleItem(
                    GalleryApp.sGetAndroidContext(),
                    1000
                ).size
            )
        }

    }

    /**
     * Keeps only a state field: observers are never stored or notified, so callers can only read
     * currentState.
     */
    class UnBindLifecycle: Lifecycle() {
        private var mState = State.INITIALIZED
        override fun addObserver(observer: LifecycleObserver) {
        }

        override fun removeObserver(observer: LifecycleObserver) {
        }

        override val currentState: State
            get() = mState

        fun init() {
            mState = State.CREATED
        }
        fun stop() {
            mState = State.DESTROYED
        }
    }

}
