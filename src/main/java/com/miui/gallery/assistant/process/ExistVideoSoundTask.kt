/*
 * Runs sound-event detection over local videos that have no stored result for the current
 * algorithm version, as a deferrable pending task. process checks the sound service and power,
 * then processInternal either creates and initialises the shared SearchSoundManager (whose
 * connectSuccess callback re-enters processInternal) or calls readyDataAndProcess, which queries a
 * batch, hands it to the listener and dispatches each path. The listener's detectSuccess writes
 * SoundResult rows and removes finished paths from detectRecord; once that is empty it deletes
 * rows from other algorithm versions and asks the manager to finish. detectFinish then releases
 * the manager and clears isProcessing, which lives in the companion object along with the manager,
 * so every instance shares both.
 */
package com.miui.gallery.assistant.process

import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import android.util.SparseArray
import com.miui.gallery.GalleryApp
import com.miui.gallery.assistant.manager.AlgoProgressManager
import com.miui.gallery.assistant.utils.AnalyticUtils
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.pendingtask.PendingTaskManager
import com.miui.gallery.pendingtask.base.PendingTask
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.search.sound.SearchSoundManager
import com.miui.gallery.search.sound.SoundResult
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.logger.DefaultLogger
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

class ExistVideoSoundTask : PendingTask<JSONObject>(16) {
    private var startTime: Long = 0
    /**
     * Batch size used as the query limit; processInternal overwrites it, and connectSuccess and
     * readyDataAndProcess reuse it, so a reconnect keeps the same batch size.
     */
    private var processItemCount: Int = DEFAULT_PROCESS_COUNT
    /**
     * Holds the batch being detected: originalList maps callback paths back to items, detectRecord
     * lists paths not yet reported finished, and hasDetectedItemCount counts the finished ones.
     */
    abstract inner class DetectVideoListenerWrapper : SearchSoundManager.IDetectVideoListener {
        var originalList: List<DetectVideoItem> = emptyList()
            private set
        var hasDetectedItemCount: Int = 0
        val detectRecord = ArrayList<String>()
        /**
         * Must run before any path is dispatched, because detectSuccess matches callbacks against
         * originalList and drains detectRecord.
         */
        open fun setOriginData(dataList: List<DetectVideoItem>) {
            originalList = dataList
            hasDetectedItemCount = 0
            DefaultLogger.w(TAG, "setOriginData: ready detect video item count is ${dataList.size}")
            detectRecord.clear()
            detectRecord.addAll(originalList.map { it.path })
        }

    }

    /**
     * Lazy, so the same listener passed to init is reused for every batch of this task instance.
     */
    val mDetectVideoListener: DetectVideoListenerWrapper by lazy {
        object: DetectVideoListenerWrapper() {
            /**
             * Guards detectFinish so release and the processing reset happen once per batch;
             * volatile so a write from one thread is seen by the others.
             */
            @Volatile
            var hasFinish: Boolean = false
            /**
             * Results already stored in this batch, keyed by event code, used to skip a second
             * result for the same path and code.
             */
            val videoResult = SparseArray<ArrayList<SoundResult>>()
            override fun setOriginData(dataList: List<DetectVideoItem>) {
                super.setOriginData(dataList)
                hasFinish = false
                videoResult.clear()
            }

            /**
             * Re-queues this task type with null data for a later run, then clears the busy flag
             * and releases the manager.
             */
            override fun connectFail(errorCode: Int) {
                super.connectFail(errorCode)
                DefaultLogger.fd(TAG, "connectFail: connect fail errorCode is $errorCode")
                PendingTaskManager.getInstance().postTask(type, null, this@ExistVideoSoundTask::class.java.simpleName)
                setIsProcessing(false)
                soundManager?.release()
            }

            /**
             * Re-enters processInternal; that reaches readyDataAndProcess only if the manager is
             * non-null and isAvailable is not false, otherwise init is called again.
             */
            override fun connectSuccess() {
                DefaultLogger.w(TAG, "connectSuccess: ready to process")
                processInternal(processItemCount)
            }

            /**
             * Repeat calls (from setCancelled, the dispatch loop or the manager) return early
             * after the first.
             */
            override fun detectFinish() {
                if (hasFinish) return
                DefaultLogger.w(TAG, "detectFinish：cost time is ${System.currentTimeMillis() - startTime}")
                hasFinish = true
                soundManager?.release()
                setIsProcessing(false)
            }

            override fun detectSuccess(file: String, event: Int, score: Double) {
                // A cancelled task records nothing and just asks the manager to wrap up.
                if (isCancelled) {
                    soundManager?.ensureDetectFinish()
                    return
                }
                if (hasFinish) {
                    DefaultLogger.w(TAG, "detectSuccess:has detect finish")
                    return
                }
                DefaultLogger.d(TAG, "detectSuccess:path is $file,event is $event")
                file?.let {
                    getVideoItemByPath(file)?.let {
                        // Codes 103, 101, 102 and -104 are not stored as sound events; any other
                        // code is stored, with its score truncated, e.g. 87.6 becomes "87".
                        if (!UN_SOUND_CODE_EVENT.contains(event)) {
                            readyToRecordResult(it, file, event, score)
                        }
                        // A -104 result is stored with score "0", so getVideoItem excludes that
                        // video from later batches for this algorithm version.
                        if (-104 == event) {
                            val soundResult = SoundResult(it.mediaId, it.sha1, file, -104, soundManager?.mAlgorithmVersion?:0, "0", it.mimeType, it.duration)
                            recordResult(soundResult)
                        }
                    }
                }
                // Only codes 102 and -104 mark a video finished; remove returns false for a path
                // already removed or not in the batch, so a repeated finish event is counted once.
                if (DETECT_FINISH_CODE_EVENT.contains(event) && file != null && detectRecord.remove(file)) {
                    hasDetectedItemCount++
                    DefaultLogger.w(TAG, "detectSuccess: has detected item count is $hasDetectedItemCount")
                }
                // record为空时清理旧算法版本的结果并调用ensureDetectFinish接口
                if (detectRecord.isEmpty()) {
                    // Deletes rows whose flag differs from the current version, e.g. with version
                    // 3 the rows flagged 2 go; a null or non-positive version deletes nothing.
                    val version = soundManager?.mAlgorithmVersion
                    if (version != null && version > 0) {
                        GalleryEntityManager.getInstance().delete(SoundResult::class.java, "flag != $version", null)
                    }
                    soundManager?.ensureDetectFinish()
                }
            }

            /**
             * Deduplicates per code and path within the batch: a second event 5 for file a finds a
             * in the list for 5 and returns without writing.
             */
            fun readyToRecordResult(item: DetectVideoItem, filePath: String, code: Int, score: Double) {
                val soundResultList = videoResult[code]
                if (soundResultList != null) {
                    soundResultList.forEach {
                        if (TextUtils.equals(it.path, filePath)) {
                            return
                        }
                    }
                    val soundResult = SoundResult(
                        item.mediaId,
                        item.sha1,
                        filePath,
                        code,
                        soundManager?.mAlgorithmVersion ?: 0,
                        score.toLong().toString(),
                        item.mimeType,
                        item.duration
                    )
                    soundResultList.add(soundResult)
                    recordResult(soundResult)
                } else {
                    val soundResult = SoundResult(
                        item.mediaId,
                        item.sha1,
                        filePath,
                        code,
                        soundManager?.mAlgorithmVersion ?: 0,
                        score.toLong().toString(),
                        item.mimeType,
                        item.duration
                    )
                    val newList = ArrayList<SoundResult>()
                    newList.add(soundResult)
                    videoResult[code] = newList
                    recordResult(soundResult)
                }
            }

            /**
             * Returns a copy of the first item with that path, or null for an unknown path, in
             * which case nothing is stored but finish counting still runs.
             */
            fun getVideoItemByPath(path: String): DetectVideoItem? {
                for (videoItem in originalList) {
                    if (TextUtils.equals(videoItem.path, path)) {
                        return DetectVideoItem(videoItem.sha1, videoItem.path, videoItem.mediaId, videoItem.mimeType, videoItem.duration)
                    }
                }
                return null
            }
        }
    }


    override fun parseData(data: ByteArray?): JSONObject {
        // the stored data is only validated, the task always starts from an empty object
        if (data != null && data.isNotEmpty()) {
            // A parse failure is swallowed, so malformed stored data never stops the task.
            try {
                JSONObject(String(data))
            } catch (t: Exception) {
            }
        }
        return JSONObject()
    }

    override fun wrapData(`object`: JSONObject?): ByteArray? {
        // A null object is stored as null bytes.
        return `object`?.toString()?.toByteArray()
    }

    /**
     * Always returns false; detection finishes asynchronously through the listener callbacks.
     */
    override fun process(input: JSONObject?): Boolean {
        if (!SearchSoundManager.isAicrAvailable()) {
            return false
        }
        AnalyticUtils.initPowerState(GalleryApp.sGetAndroidContext())
        // With neither enough power nor a charger, the same input is re-queued rather than
        // dropped.
        if (!GalleryPreferences.Sync.getPowerCanSync() && !GalleryPreferences.Sync.getIsPlugged()) {
            DefaultLogger.e(TAG, "The power is weak and not charging,abort processing!")
            PendingTaskManager.getInstance().postTask(type, input, ExistVideoSoundTask::class.java.simpleName)
            return false
        }
        processInternal(processItemCount)
        return false
    }


    /**
     * The checks run in order: service availability, whether SED should be requested, a non-empty
     * batch, then the shared busy flag; the query here only tests for work, as readyDataAndProcess
     * queries again.
     */
    fun processInternal(processNum: Int) {
        if (SearchSoundManager.isAicrAvailable().not()) {
            return
        }
        if (!SearchSoundManager.isShouldRequestSed()) {
            DefaultLogger.w(TAG, "processInternal: should not request sed")
            return
        } else {
            val items = getVideoItem(processNum)
            if (!BaseMiscUtil.isValid(items)) {
                DefaultLogger.w(TAG, "processInternal: no item to process")
                return
            }
            if (isProcessing.get()) {
                DefaultLogger.w(TAG, "processInternal: isProcessing")
                return
            }
            // Drops any queued copy of this task type, such as one posted by connectFail or the
            // power check, since this run takes over.
            PendingTaskManager.getInstance().cancel(type, ExistVideoSoundTask::class.java.simpleName)
            this.processItemCount = processNum
            // A fresh manager is initialised with the listener and processing continues from
            // connectSuccess; an existing available one is used directly.
            if (soundManager == null || soundManager?.isAvailable() == false) {
                DefaultLogger.w(TAG, "processInternal: soundManager is null,create a new one!")
                soundManager = SearchSoundManager.getInstance()
                soundManager?.init(mDetectVideoListener, true)
            } else {
                readyDataAndProcess()
            }
        }
    }

    override fun setCancelled(cancelled: Boolean) {
        // Only the first cancel finishes the current batch, before the flag is stored by the
        // superclass.
        if (cancelled && !isCancelled) {
            DefaultLogger.w(TAG, "setCancelled: cancel sound task!")
            mDetectVideoListener.detectFinish()
        }
        super.setCancelled(cancelled)
    }

    fun readyDataAndProcess() {
        val list: List<DetectVideoItem> = getVideoItem(processItemCount)
        // With nothing left, the shared manager is released and cleared, so the next run creates a
        // new one.
        if (list.isEmpty()) {
            DefaultLogger.w(TAG, "readyDataAndProcess: no video to detect!")
            soundManager?.release()
            soundManager = null
            setIsProcessing(false)
            handleTaskProgress()
            return
        }
        // Set before dispatching so a concurrent processInternal returns early.
        setIsProcessing(true)
        startTime = System.currentTimeMillis()
        mDetectVideoListener.setOriginData(list)
        for (item in list) {
            // Cancelling stops further dispatch and finishes the batch at once.
            if (isCancelled) {
                mDetectVideoListener.detectFinish()
                break
            }
            soundManager?.dispatchFilePathToDetect(item.path)
        }
        handleTaskProgress()
    }


    fun setIsProcessing(processing: Boolean) {
        isProcessing.set(processing)
    }

    data class DetectVideoItem(val sha1: String, val path: String, val mediaId: Int, val mimeType: String, val duration: Long)

    fun getVideoItem(processNum: Int): List<DetectVideoItem> {
        val soundResultList = ArrayList<SoundResult>()
        /**
         * Without a manager the version is -1, and for any version not above zero no stored
         * results are read, so the exclusion list is empty.
         */
        val version = soundManager?.mAlgorithmVersion?:-1
        if (version > 0) {
            soundResultList.addAll(GalleryEntityManager.getInstance().query(SoundResult::class.java, "flag = $version", null))
        }
        /**
         * Returns at most processNum local video files ordered by _id, skipping media ids that
         * already have a result for the current version and albums whose attributes have bit 16 or
         * 2048 set.
         */
        return SafeDBUtil.safeQuery(
            GalleryApp.sGetAndroidContext(), GalleryContract.Cloud.CLOUD_URI.buildUpon()
                .appendQueryParameter("limit", processNum.toString())
                .build(),
            FIND_PROJECTION,
            "localGroupId != -1000 " +
                " AND _id NOT IN (${TextUtils.join(",", soundResultList.map { it.mediaId })}) " +
                "AND localFile NOT NULL " +
                " AND mimeType LIKE 'video%' " +
                " AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) " +
                "AND localGroupId NOT IN ( SELECT _id FROM album WHERE attributes & 16 = 16 OR attributes & 2048 = 2048 )",
            null,
            "_id ASC ") {
            val itemList = ArrayList<DetectVideoItem>()
            it?.let {
                while (it.moveToNext()) {
                    val path = it.getString(0)
                    // Rows without a local file path are skipped; the indexes follow
                    // FIND_PROJECTION.
                    if (path.isNullOrEmpty()) {
                        continue
                    }
                    val shaId = it.getString(2)
                    val path0 = it.getString(0)
                    val mediaId = it.getInt(3)
                    val mimeType = it.getString(4)
                    val duration = it.getLong(5)
                    itemList.add(DetectVideoItem(shaId, path0, mediaId, mimeType, duration))
                }
            }
            return@safeQuery itemList
        }
    }

    fun recordResult(soundResult: SoundResult) {
        // CONFLICT_REPLACE lets a repeated result for the same row overwrite the earlier one.
        GalleryEntityManager.getInstance().insertWithOnConflict(soundResult, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun handleTaskProgress() {
        AlgoProgressManager.handleVideoSound()
    }

    companion object {
        private const val TAG: String = "ExistVideoSoundTask"
        private const val DEFAULT_PROCESS_COUNT: Int = 100
        /**
         * Read by position in getVideoItem: 0 path, 2 sha1, 3 _id, 4 mimeType, 5 duration; entries
         * 1 and 6 are not read.
         */
        val FIND_PROJECTION = arrayOf(
            "localFile", "thumbnailFile",
            "sha1", "_id", "mimeType",
            "duration", "_id"
        )
        private val UN_SOUND_CODE_EVENT = arrayOf(103, 101,
            102, -104)
        private val DETECT_FINISH_CODE_EVENT = arrayOf(102, -104)

        /**
         * Shared by all task instances, so one connection serves whichever instance runs.
         */
        private var soundManager: SearchSoundManager? = null

        /**
         * Shared busy flag: set while a batch is being dispatched, cleared by detectFinish,
         * connectFail or an empty batch.
         */
        private val isProcessing = AtomicBoolean(false)
    }

    override fun getNetworkType(): Int {
        return 0
    }

    /**
     * Restricts scheduling to times when the device is charging and idle.
     */
    override fun requireCharging(): Boolean {
        return true
    }

    override fun requireDeviceIdle(): Boolean {
        return true
    }
}
