/*
 * Runs a chain of on-device media analysis and card-refresh steps from a daily periodic job. The
 * job can also be started directly with a trigger state. WorkManager starts `CardUpdateWorker`,
 * whose `doWork` calls `execDirectly`. That method gates background runs on charging, throttling,
 * screen-off and support checks, then claims the `isRunning` flag and runs, in order: image
 * feature, scene, face, cover, grouping, guide words, OCR, AI clip, video sound, widget
 * segmentation and card scenarios. Battery, temperature and screen listeners call `cancel`, which
 * sets the shared `mCanceled` flag and the `isCancelled` flags on the lazily created task
 * singletons; later steps check `mCanceled` before starting. `handleFollowUpTask` repeats the
 * post-analysis steps on their own, without the gating or the running flag.
 */
package com.miui.gallery.job.workers

import android.content.Context
import android.os.PowerManager
import android.os.Process
import androidx.work.Constraints
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkerParameters
import com.miui.gallery.GalleryApp
import com.miui.gallery.assistant.manager.AlgoProgressManager
import com.miui.gallery.assistant.manager.MediaFeatureManager
import com.miui.gallery.assistant.process.ExistAnalyticFaceTask
import com.miui.gallery.assistant.process.ExistAnalyticSceneTask
import com.miui.gallery.assistant.process.ExistImageCoverSelectTask
import com.miui.gallery.assistant.process.ExistImageFeatureTask
import com.miui.gallery.assistant.process.ExistMediaVisionFeaturePendingTask
import com.miui.gallery.assistant.process.ExistOCRLocalPendingTask
import com.miui.gallery.assistant.process.ExistVideoSoundTask
import com.miui.gallery.assistant.process.MergeCloudPeopleTask
import com.miui.gallery.assistant.process.SearchGuideWordCreateTask
import com.miui.gallery.assistant.utils.BindCPUCoreUtils
import com.miui.gallery.base.control.BatteryMonitor
import com.miui.gallery.biz.journey.data.repository.JourneyCollectionRepositoryImpl
import com.miui.gallery.bus.GalleryPersistEventHelper
import com.miui.gallery.bus.contract.IGalleryEventContract
import com.miui.gallery.card.CardManager
import com.miui.gallery.card.scenario.DateUtils
import com.miui.gallery.card.scenario.MediaSceneManager
import com.miui.gallery.cloud.peopleface.PeopleVisibleHelper
import com.miui.gallery.gallerywidget.recommend.util.RecommendCardFinder
import com.miui.gallery.gallerywidget.segment.WidgetSegmentDBManager
import com.miui.gallery.gallerywidget.segment.WidgetSegmentHelper
import com.miui.gallery.job.IPeriodicWorkerProvider
import com.miui.gallery.job.PeriodicWorkerProvider
import com.miui.gallery.people.group.PeopleGroupCreateManager
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.provider.facecover.LocalFaceCoverManager
import com.miui.gallery.search.core.source.lucene.LuceneManager
import com.miui.gallery.search.data.WriteDataHelper
import com.miui.gallery.search.sound.SearchSoundManager
import com.miui.gallery.search.utils.AlgorithmDataReadProgressManager
import com.miui.gallery.search.utils.SearchUtils
import com.miui.gallery.search.utils.algodata.AlgoDataManager
import com.miui.gallery.search.utils.depend.AiCoreSupportHelper
import com.miui.gallery.ui.photoPage.imagesegment.ImageSegmentHelper
import com.miui.gallery.ui.photoPage.ocr.OCRHelper
import com.miui.gallery.util.ScreenMonitor
import com.miui.gallery.util.TemperatureMonitor
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.logger.logi
import com.miui.gallery.util.logger.logw
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@PeriodicWorkerProvider(unique = true, uniqueName = "com.miui.gallery.job.CardUpdate")
class CardUpdateWorkerProvider : IPeriodicWorkerProvider {

    /**
     * Builds a request that repeats every 1 day and runs only while the device is idle and the
     * battery is not low; `execDirectly` adds its own charging, screen and throttle checks on top
     * of these constraints.
     */
    override fun getWorkRequest(): PeriodicWorkRequest {
        return PeriodicWorkRequestBuilder<CardUpdateWorker>(1, TimeUnit.DAYS)
            .setConstraints(Constraints.Builder()
                .setRequiresDeviceIdle(true) //Restrict this job to run when device is idle
                .setRequiresBatteryNotLow(true)
            .build()).build()
    }

    /**
     * `doWork` runs `execDirectly` with its defaults: not foreground, auto-triggered, `startState`
     * 0, which means background mode. It reports success whether the run was skipped, cancelled or
     * threw, because `execDirectly` catches `Exception` itself.
     */
    class CardUpdateWorker(context: Context, workerParams: WorkerParameters) : TrackedWorker(context, workerParams) {
        override fun doWork(): Result {
            execDirectly()
            return Result.success()
        }

        companion object {
            private const val TAG = "CardUpdateWorkerProvider"
            /**
             * Single-run guard shared by every caller of `execDirectly` and read by `cancel`; it
             * is claimed with `compareAndSet` and cleared in the `finally` block.
             */
            private val isRunning = AtomicBoolean(false)

            fun isRunning() = isRunning.get()

            @Volatile
            private var mCanceled = false

            /**
             * Base for the wait timeout: used as is (5) for foreground starts and multiplied to
             * 5000 for background runs.
             */
            private const val TASK_TIME_OUT_SHORT: Int = 5
            /**
             * Task objects are created on first use and reused across runs, so a cancelled flag
             * set on them stays set until a run clears it. For feature, scene and face, the
             * constructor number matches the code passed to `processInternal` (6, 11, 18).
             */
            val existImageFeatureTask by lazy { ExistImageFeatureTask(6) }
            val existAnalyticSceneTask by lazy { ExistAnalyticSceneTask(11) }
            val existAnalyticFaceTask by lazy { ExistAnalyticFaceTask(18) }
            val existOCRLocalPendingTask by lazy { ExistOCRLocalPendingTask(12) }
            val existAIClipLocalPendingTask by lazy { ExistMediaVisionFeaturePendingTask(13) }
            private val existCalculateImageCoverTask by lazy { ExistImageCoverSelectTask(14) }
            private val mergeCloudPeopleTask by lazy { MergeCloudPeopleTask(15) }
            val existVideoSoundTask by lazy { ExistVideoSoundTask() }
            val searchGuideWordCreateTask by lazy { SearchGuideWordCreateTask() }

            /**
             * Returns at once and sets the flags later on `Dispatchers.IO`. It acts only while a
             * run is active and not yet cancelled, so repeated listener callbacks do nothing
             * extra. The cover-select and guide-word steps get no per-task flag and are skipped
             * only by the `mCanceled` checks placed before them.
             */
            fun cancel(reason: String) {
                GlobalScope.launch (Dispatchers.IO) {
                    if (isRunning() && !mCanceled) {
                        mCanceled = true
                        existImageFeatureTask.isCancelled = true
                        existAnalyticSceneTask.isCancelled = true
                        existAnalyticFaceTask.isCancelled = true
                        existOCRLocalPendingTask.isCancelled = true
                        existAIClipLocalPendingTask.isCancelled = true
                        existVideoSoundTask.isCancelled = true
                    }
                }
            }

            /**
             * 直接执行所有计算
             */
            fun execDirectly(foregroundStart: Boolean = false, autoTrigger: Boolean = true, startState: Int = 0) {
                // Early exit that avoids the gating work; the check that actually decides who runs
                // is the `compareAndSet` further down.
                if (isRunning()) {
                    logi("execDirectly A same job is still running", TAG)
                    return
                }
                // Hands the calling thread's id (`myTid`) to `BindCPUCoreUtils` before any
                // analysis starts on this thread.
                BindCPUCoreUtils.getInstance().algoBindMinCPUCore(Process.myTid())
                // a non-zero startState means the run was triggered explicitly
                val triggerMode = startState != 0
                // Background runs need the plugged state stored in preferences; explicit triggers
                // skip this check.
                if (!triggerMode  && !GalleryPreferences.Sync.getIsPlugged()) {
                    logw("not in charging, return", TAG)
                    return
                }
                val lastTriggerTime = GalleryPreferences.Assistant.getLastTriggerTime()
                // `abs` keeps the gap positive if the clock moved back past the stored time.
                val interval = Math.abs(System.currentTimeMillis() - lastTriggerTime)
                // Throttle for automatic background runs. A run is skipped if less than 30 minutes
                // (1,800,000 ms) have passed, or if `DateUtils.getDateTime` gives the same value
                // for the last trigger and now. For example, if the last run was at 09:00 and it
                // is now 14:00 on the same day, the run is still skipped. The time is written at
                // 324 and in `handleFollowUpTask`.
                if (!triggerMode && !foregroundStart && autoTrigger && (interval < 30 * 60 * 1000L || DateUtils.getDateTime(lastTriggerTime) == DateUtils.getDateTime(System.currentTimeMillis()))) {
                    logw("try exec Recommendation fail, triggerScenarios too often", TAG)
                    return
                }
                val powerManager = GalleryApp.sGetAndroidContext().getSystemService(Context.POWER_SERVICE) as PowerManager
                //background task, need check screen on
                if (!triggerMode && powerManager.isScreenOn) {
                    logw("screen on, calc return", TAG)
                    return
                }
                // Background runs are skipped when both AI clip support and MIAI progress support
                // report true.
                if (!triggerMode && AlgoProgressManager.isAIClipSupport() && AlgoProgressManager.isMIAISupportProgress()) {
                    logi("support clip and miai support, return", TAG)
                    return
                }
                // Atomic claim: if two callers pass the early check at the same time, only one
                // wins, and the other returns here.
                if (!isRunning.compareAndSet(false, true)) {
                    logi("execDirectly A same job is still running", TAG)
                    return
                }
                // Cancels the run when charging stops; registered only for background runs.
                val chargingStateChangedListener = BatteryMonitor.ChargeStateChangedListener { isCharging ->
                    if (!isCharging) {
                        AlgoProgressManager.w(TAG, "stop charging, stop calc")
                        cancel("no_charing")
                    }
                }
                // Cancels the run once the reported temperature exceeds `CALC_TEMP_THREADSHOULD`;
                // every reading is logged.
                val temperatureListener = TemperatureMonitor.TemperatureListener { temperature ->
                    logw(
                        "monitor temp is: $temperature", TAG
                    )
                    if (temperature > TemperatureMonitor.CALC_TEMP_THREADSHOULD) {
                        AlgoProgressManager.w(TAG, "temperature high $temperature, stop calc")
                        cancel("temprature")
                    }
                }
                logw("start exec, foregroundStart = $foregroundStart, autoTrigger = $autoTrigger, startState = $startState", TAG)
                // Screen monitoring applies only to background, non-foreground runs. The lambda is
                // kept in a `val` so that the same instance can be passed to `end` in `finally`.
                val useScreenMonitor = !triggerMode && !foregroundStart
                val screenListener: (Boolean) -> Unit = { screenOn ->
                    if (screenOn) {
                        logw("screen on, stop calc", TAG)
                        cancel("screen_on")
                    }
                }
                if (useScreenMonitor) {
                    ScreenMonitor.instance.start(screenListener)
                }

                val function = "start exec"
                AlgoProgressManager.w(TAG, "$function startState:$startState")
                val startTime = System.currentTimeMillis()
                // Clears any cancel left from an earlier run, so that steps in this run are not
                // skipped by it.
                mCanceled = false
                DefaultLogger.debugPrintStackMsg("${TAG}" + function)
                // `isRunning` is true at this point, so listeners are told that analysis has
                // started.
                AlgoProgressManager.notifyAnalyseRunningStatusChange(isRunning())
                // Explicit triggers register no battery or temperature listeners and no screen
                // monitor, so no listener in this method cancels them.
                if (!triggerMode) {
                    BatteryMonitor.getInstance().registerListener(chargingStateChangedListener)
                    TemperatureMonitor.getInstance().startTrack()
                    TemperatureMonitor.getInstance().addTemperatureListener(temperatureListener)
                }
                //5分钟wait超时
                val waitTimeOut = when {
                    // Explicit triggers use 500 when `startState` is 3 and 300000 otherwise.
                    // Foreground starts use 5 and background runs use 5000. The value goes to each
                    // analysis task, and the Lucene index wait gets the value plus 1000, for
                    // example 301000.
                    triggerMode -> {
                        if (startState == 3) 10 * 10 * 5 else 60 *  5 * 1000
                    }
                    foregroundStart -> {
                        TASK_TIME_OUT_SHORT
                    }
                    else -> {
                        1000 * TASK_TIME_OUT_SHORT
                    }
                }
                // Any `Exception` from a step is logged and ends the remaining steps. The
                // `finally` block always releases the running flag and the screen monitor.
                try {
                // First cover pass before analysis; a second pass runs after face analysis to pick
                // up new results.
                if (MediaFeatureManager.isStoryGenerateEnable() && !mCanceled) {
                    DefaultLogger.w(TAG, "pre start calculate image cover start")
                    PeopleVisibleHelper.filterVisiblePeople()
                    LocalFaceCoverManager.startChooseCoverForAllPeople()
                    DefaultLogger.w(TAG, "pre start calculate image cover end")
                }
                // When the AI core handles quality and the algorithm data cannot read features
                // yet, data is queried from MiAI instead. This step does not check `mCanceled`.
                if (AiCoreSupportHelper.isAiCoreSupportQualityAlgo() && !AlgoDataManager.getInstance().isAlgoSupportReadFeature()) {
                    WriteDataHelper.queryDataFromMiAI(32, startState)
                }
                // Local image feature analysis runs only when the AI core does not provide the
                // quality algorithm.
                if (!AiCoreSupportHelper.isAiCoreSupportQualityAlgo() && MediaFeatureManager.isImageFeatureCalculationEnable() && !mCanceled) {
                    AlgoProgressManager.w(TAG, "start analytic image feature")
                    existImageFeatureTask.isCancelled = false
                    existImageFeatureTask.processInternal(null, 6, waitTimeOut)
                }
                // Records whether local scene analysis ran; only then is `MediaSceneManager`
                // force-initialised after the steps complete.
                val isRecognizeSceneExcuted = if (!AiCoreSupportHelper.isAiCoreSupportTagAlgo() && AlgoProgressManager.isGallerySceneSupport() && !mCanceled) {
                    AlgoProgressManager.w(TAG, "start analytic scene")
                    AlgoProgressManager.handleGallerySceneProgress()
                    // Explicit triggers pass their `startState` on to the task's analyse status.
                    if (triggerMode) {
                        existAnalyticSceneTask.setAnalyseStatus(startState)
                    }
                    // Clears a cancel flag that may remain on the shared task from an earlier
                    // cancelled run.
                    existAnalyticSceneTask.isCancelled = false
                    existAnalyticSceneTask.processInternal(null, 11, waitTimeOut)
                    true
                } else {
                    false
                }
                // When the AI core provides tagging but scene data cannot be read yet, tag data is
                // fetched from MIAI with the same `startState`.
                if (AiCoreSupportHelper.isAiCoreSupportTagAlgo() && !AlgoDataManager.getInstance().isAlgoSupportReadScene()) {
                    AlgorithmDataReadProgressManager.getTagDataFromMIAIActively(startState)
                }
                // Local face analysis, following the same pattern as scene analysis: runs only
                // when the AI core lacks the face algorithm.
                if (!AiCoreSupportHelper.isAiCoreSupportFaceAlgo() && AlgoProgressManager.isGalleryFaceSupport() && !mCanceled) {
                    AlgoProgressManager.w(TAG, "start analytic face")
                    AlgoProgressManager.handleGalleryFaceProgress()
                    if (triggerMode) {
                        existAnalyticFaceTask.setAnalyseStatus(startState)
                    }
                    existAnalyticFaceTask.isCancelled = false
                    existAnalyticFaceTask.processInternal(null, 18, waitTimeOut)
                }
                //人脸和AI聚类执行完后，再执行封面计算
                if (MediaFeatureManager.isStoryGenerateEnable() && !mCanceled) {
                    DefaultLogger.w(TAG, "start calculate image cover")
                    PeopleVisibleHelper.filterVisiblePeople()
                    LocalFaceCoverManager.startChooseCoverForAllPeople()
                }
                // Group creation runs even after a cancel, since it has no `mCanceled` check.
                PeopleGroupCreateManager.createGroup()
                    if (!mCanceled) {
                        searchGuideWordCreateTask.processInternal()
                    }

                    // Posts people and group update events with an empty first argument, so that
                    // the UI reloads after covers and groups change.
                    if (MediaFeatureManager.isStoryGenerateEnable() && !mCanceled) {
                        //post event for update ui
                        GalleryPersistEventHelper.postPeoplePetGroupCollectionUpdateEvent("", IGalleryEventContract.Module.PEOPLE)
                        GalleryPersistEventHelper.postPeoplePetGroupCollectionUpdateEvent("", IGalleryEventContract.Module.GROUP)
                    }

                    // Local OCR runs first, and then the Lucene index is synced with a wait 1000
                    // longer than the task timeout.
                    if (!AiCoreSupportHelper.isAiCoreSupportOCRAlgo() && OCRHelper.isSupportLocalOCR() && !mCanceled) {
                        AlgoProgressManager.w(TAG, "start analytic ocr")
                        AlgoProgressManager.handleOCRLocalProgress()
                        if (triggerMode) {
                            existOCRLocalPendingTask.setAnalyseStatus(startState)
                        }
                        existOCRLocalPendingTask.isCancelled = false
                        existOCRLocalPendingTask.processInternal(waitTimeOut)
                        LuceneManager.INSTANCE.indexMediaBySync(waitTimeOut + 1000)
                    }

                    // Local AI clip analysis runs only when the AI core lacks the clip algorithm
                    // and `useAISearch(false)` is true.
                    if (!AiCoreSupportHelper.isAiCoreSupportClipAlgo() && SearchUtils.useAISearch(false) && !mCanceled) {
                        AlgoProgressManager.w(TAG, "start analytic ai clip")
                        AlgoProgressManager.handleAIClipProgress()
                        if (triggerMode) {
                            existAIClipLocalPendingTask.setAnalyseStatus(startState)
                        }
                        existAIClipLocalPendingTask.isCancelled = false
                        existAIClipLocalPendingTask.processInternal(waitTimeOut)
                    }

                    if (!AiCoreSupportHelper.isSupportUseAiCoreAlgo() && SearchSoundManager.isAicrAvailable() && !mCanceled) {
                        existVideoSoundTask.isCancelled = false
                        // Foreground starts pass 5 to the video sound task and background runs
                        // pass 100.
                        existVideoSoundTask.processInternal(if (foregroundStart) 5 else 100)
                    }

                    // Segment support comes from the device check once segment init has finished,
                    // and from the stored value before that.
                    if (MediaFeatureManager.isStoryGenerateEnable() && !GalleryPreferences.Widget.isSegmentLimit()
                        && !mCanceled && (if(ImageSegmentHelper.isSupportSegmentInitFinish()) ImageSegmentHelper.isDeviceSupportImageSegment() else ImageSegmentHelper.getSupportImageSegmentValue())) {
                        DefaultLogger.w(TAG, "widget image segment start")
                        // Each entry is a path and hash pair. Paths whose `sourceFilePath` already
                        // has a segment row are dropped. For example, with 10 top images and 3
                        // already stored, 7 remain to segment.
                        var picPathList = RecommendCardFinder.queryCardTopImagePathSha1s()
                        if (picPathList != null) {
                            val picPathList1 = picPathList.map {
                                it.first
                            }
                            val segmentData = WidgetSegmentDBManager.getInstance().queryByPicFilePathList(picPathList1)
                            if (!segmentData.isNullOrEmpty()) {    //分割过的排除掉
                                val segmentIds = segmentData.mapNotNull {
                                    it.sourceFilePath
                                }.toSet()
                                picPathList = picPathList.filter {
                                    !segmentIds.contains(it.first)
                                }
                            }
                            DefaultLogger.i(TAG, "widget image segment picPathList[${picPathList1.size}], segmentData[${segmentData?.size}], picCountToSegment[${picPathList.size}]")
                            for ((picPath, md5) in picPathList) {
                                // The limit is re-read for each image. Once it reads true, the
                                // remaining images are each skipped, not segmented.
                                if (GalleryPreferences.Widget.isSegmentLimit()) {
                                    DefaultLogger.i(TAG, "widget image segment limit")
                                    continue
                                }
                                val data = WidgetSegmentHelper.getInstance().getImageSegmentData(picPath, md5)
                                // Only new results increment the recommend segment count; results
                                // served from cache do not.
                                if (data.hasResult() && !data.isFromCache()) {
                                    GalleryPreferences.Widget.addRecommendSegmentCount()
                                }
                            }
                        }
                        DefaultLogger.i(TAG, "widget image segment end")
                    }

                    // Card scenarios and cover updates run only for non-foreground starts.
                    if (!foregroundStart && !mCanceled && MediaFeatureManager.isDeviceSupportStoryFunction()) {
                        DefaultLogger.w(TAG, "start trigger scenarios")
                        CardManager.getInstance().triggerScenarios()
                        CardManager.getInstance().updateCardCovers()
                    }

                    // IAA crop query for journeys, gated by scene support and the AI core's IAA
                    // crop algorithm; it does not check `mCanceled`.
                    if (AlgoProgressManager.isGallerySceneSupport() && AiCoreSupportHelper.isAiCoreSupportIaaCropAlgo()) {
                        JourneyCollectionRepositoryImpl().queryAllJourneyIaaCrop()
                    }

                // Listener removal sits inside the `try` block, so it runs only when every step
                // completes without throwing.
                if (!triggerMode) {
                    BatteryMonitor.getInstance().unRegisterListener(chargingStateChangedListener)
                    TemperatureMonitor.getInstance().removeTemperatureListener(temperatureListener)
                }
                // Stamps the throttle time checked at 128. It is written even when steps were
                // skipped by a cancel.
                GalleryPreferences.Assistant.setLastTriggerTime(System.currentTimeMillis())
                    if (isRecognizeSceneExcuted) {
                        MediaSceneManager.INSTANCE.forceInit()
                    }
                } catch (e: Exception) {
                    DefaultLogger.e(TAG, e)
                } finally {
                    // Clears the running flag before notifying, so listeners see `false`.
                    isRunning.set(false)
                    AlgoProgressManager.notifyAnalyseRunningStatusChange(isRunning())
                    // Explicit triggers without AI core support push the final total progress and
                    // remaining time to MIAI.
                    if (!AiCoreSupportHelper.isSupportUseAiCoreAlgo() && triggerMode) {
                        AlgoProgressManager.setProgressToMIAI(AlgoProgressManager.calTotalProgress(), 0, AlgoProgressManager.calTotalRemainingTime())
                    }
                    if (useScreenMonitor) {
                        ScreenMonitor.instance.end(screenListener)
                    }
                    // Logs the total cost in milliseconds and whether the run ended cancelled.
                    AlgoProgressManager.w(TAG, "end exec" + "\uff0c total costTime:${System.currentTimeMillis() - startTime},mCanceled:$mCanceled")
                }
            }

            /**
             * Runs the cover, group, guide-word, event, segmentation, scenario and crop steps
             * directly, without claiming `isRunning`, without the charging or screen checks, and
             * without a catch, so exceptions reach the caller. Only the segmentation step reads
             * `mCanceled`. Here the crop query depends on story-function support instead of scene
             * support, and `forceInit` always runs.
             */
            fun handleFollowUpTask() {
                DefaultLogger.w(TAG,"handleFollowUpTask")
                if (MediaFeatureManager.isStoryGenerateEnable()) {
                    DefaultLogger.w(TAG, "handleFollowUpTask start calculate image cover start")
                    PeopleVisibleHelper.filterVisiblePeople()
                    LocalFaceCoverManager.startChooseCoverForAllPeople()
                    DefaultLogger.w(TAG, "handleFollowUpTask start calculate image cover end")
                }
                PeopleGroupCreateManager.createGroup()
                searchGuideWordCreateTask.processInternal()
                //post event for update ui
                if (MediaFeatureManager.isStoryGenerateEnable()) {
                    GalleryPersistEventHelper.postPeoplePetGroupCollectionUpdateEvent(
                        "",
                        IGalleryEventContract.Module.PEOPLE
                    )
                    GalleryPersistEventHelper.postPeoplePetGroupCollectionUpdateEvent(
                        "",
                        IGalleryEventContract.Module.GROUP
                    )
                }

                // Same segmentation selection as in `execDirectly`: images already stored are
                // excluded and the limit is re-read for each image.
                if (MediaFeatureManager.isStoryGenerateEnable()
                    && !GalleryPreferences.Widget.isSegmentLimit()
                    && !mCanceled
                    && (if (ImageSegmentHelper.isSupportSegmentInitFinish()) ImageSegmentHelper.isDeviceSupportImageSegment() else ImageSegmentHelper.getSupportImageSegmentValue())) {
                    DefaultLogger.w(TAG, "widget image segment start")
                    var picPathList = RecommendCardFinder.queryCardTopImagePathSha1s()
                    if (picPathList != null) {
                        val picPathList1 = picPathList.map {
                            it.first
                        }
                        val segmentData =
                            WidgetSegmentDBManager.getInstance().queryByPicFilePathList(picPathList1)
                        if (!segmentData.isNullOrEmpty()) {
                            //Exclude already segmented
                            val segmentIds = segmentData.mapNotNull {
                                it.sourceFilePath
                            }.toSet()
                            picPathList = picPathList.filter {
                                !segmentIds.contains(it.first)
                            }
                        }
                        DefaultLogger.i(
                            TAG,
                            "widget image segment picPathList[${picPathList1.size}], segmentData[${segmentData?.size}], picCountToSegment[${picPathList.size}]"
                        )
                        for ((picPath, md5) in picPathList) {
                            if (GalleryPreferences.Widget.isSegmentLimit()) {
                                DefaultLogger.i(TAG, "widget image segment limit")
                                continue
                            }
                            val data =
                                WidgetSegmentHelper.getInstance().getImageSegmentData(picPath, md5)
                            // As in `execDirectly`, only fresh, non-cached results count toward
                            // the recommend segment count.
                            if (data.hasResult() && !data.isFromCache()) {
                                GalleryPreferences.Widget.addRecommendSegmentCount()
                            }
                        }
                    }
                    DefaultLogger.i(TAG, "widget image segment end")
                }

                // Unlike `execDirectly`, scenarios here are not limited to non-foreground callers.
                if (MediaFeatureManager.isDeviceSupportStoryFunction()) {
                    DefaultLogger.w(TAG, "start trigger scenarios")
                    CardManager.getInstance().triggerScenarios()
                    CardManager.getInstance().updateCardCovers()
                }

                if (MediaFeatureManager.isDeviceSupportStoryFunction() && AiCoreSupportHelper.isAiCoreSupportIaaCropAlgo()) {
                    JourneyCollectionRepositoryImpl().queryAllJourneyIaaCrop()
                }
                // Refreshing the trigger time makes the next automatic background run within 30
                // minutes, or on the same date, return early.
                GalleryPreferences.Assistant.setLastTriggerTime(System.currentTimeMillis())
                MediaSceneManager.INSTANCE.forceInit()
            }
        }
    }
}
