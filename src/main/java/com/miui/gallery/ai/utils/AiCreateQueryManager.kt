/*
 * Polls a server for the status of AI creation jobs and stores each final outcome in the local
 * creation table. startPolling records a creation id with its callbacks, theme and slot index in
 * shared concurrent maps. If no loop is running, it starts one coroutine on the IO dispatcher that
 * queries the id at the head of a deque and then waits three seconds. dealWithResult turns each
 * status into a callback, a database update and a stats event, while mergeDate fits new or failed
 * images into the four stored result slots. The loop ends by itself once the deque is empty;
 * stopPolling clears all state and cancels it.
 */
package com.miui.gallery.ai.utils

import android.content.ContentValues
import android.provider.BaseColumns
import android.util.Base64
import com.miui.gallery.ai.bean.CreationRecord
import com.miui.gallery.ai.viewmodel.AiCreationList
import com.miui.gallery.ai.viewmodel.AiCreationPreViewViewModel.Companion.STATE_ALL_FAILED
import com.miui.gallery.ai.viewmodel.AiCreationPreViewViewModel.Companion.STATE_FAILED
import com.miui.gallery.ai.viewmodel.AiCreationPreViewViewModel.Companion.STATE_SUCCESS
import com.miui.gallery.ai.viewmodel.AiCreationResult
import com.miui.gallery.ai.viewmodel.Theme
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.util.GsonUtils
import com.miui.gallery.util.logger.DefaultLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.OutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedDeque

object AiCreateQueryManager {

    /**
     * Pause after every pass of the loop, including passes that fail or throw.
     */
    val pollIntervalMillis: Int = 3000

    /**
     * Slot index meaning no fixed slot: a new image goes to the lowest slot that holds no success.
     */
    val INDEX_INVALID = -1

    /**
     * Slot index meaning every slot is redone at once; it selects full replacement in mergeDate
     * and a single-try flag of false in trackFinish.
     */
    val INDEX_ALL = -2

    /**
     * Checked under the object's lock in startPolling and reset under it when the loop ends, so a
     * second loop is not launched while one runs.
     */
    private var mPollingJob: Job? = null

    /**
     * The four result slots a creation can fill, matched by fileNo.
     */
    val indexList = arrayListOf(0, 1, 2, 3)

    /**
     * Ids still waiting for a final status; the loop queries only the head, so order decides which
     * id is asked next.
     */
    private val mCreationIdList = ConcurrentLinkedDeque<String>()

    /**
     * Theme per id, used for stats and saved as theme_id on success; absent when startPolling got
     * a null theme.
     */
    private var mThemeList: MutableMap<String, Theme> = ConcurrentHashMap()

    /**
     * Latest callbacks per id; without an entry dealWithResult drops the id without calling or
     * saving anything.
     */
    private var mActionMap: MutableMap<String, Actions> = ConcurrentHashMap()

    /**
     * Slot index per id; the first value given is kept until the id leaves the list.
     */
    private var mIndexMap: MutableMap<String, Int> = ConcurrentHashMap()

    /**
     * Moves the id to the head so the next pass queries it, dropping any earlier position.
     */
    private fun addToPollingListAndPoll(creationId: String) {
        if (mCreationIdList.contains(creationId)) mCreationIdList.remove(creationId)
        mCreationIdList.addFirst(creationId)
    }

    /**
     * Appends only when absent, so an id that is already waiting keeps its place.
     */
    private fun addToPollingList(creationId: String) {
        if (mCreationIdList.contains(creationId)) return
        mCreationIdList.addLast(creationId)
    }

    /**
     * Clears the id from the deque and all three maps, so a later startPolling for it starts
     * fresh, including its index.
     */
    private fun removeFromPollingList(creationId: String) {
        mCreationIdList.remove(creationId)
        mThemeList.remove(creationId)
        mActionMap.remove(creationId)
        mIndexMap.remove(creationId)
    }


    /**
     * Cancelling leaves the loop's isActive false, so the loop does not null a job that a later
     * startPolling may have stored.
     */
    fun stopPolling() {
        mThemeList.clear()
        mCreationIdList.clear()
        mActionMap.clear()
        mIndexMap.clear()
        mPollingJob?.cancel()
        mPollingJob = null
    }

    /**
     * Registers the id and launches the loop unless one already runs. needPolingFirstly puts the
     * id at the head; otherwise it waits behind the others. Callbacks are replaced on every call,
     * but the index only when none is stored. defaultAction gets the failed slot list, readyAction
     * the merged list sorted by fileNo, and creatingAction a Triple of queue count, wait time and
     * progress, all on the IO dispatcher.
     */
    fun startPolling(
        creationId: String,
        needPolingFirstly: Boolean,
        theme: Theme?,
        index: Int,
        defaultAction: (List<AiCreationResult>) -> Unit,
        readyAction: (List<AiCreationResult>) -> Unit,
        creatingAction: (Triple<Long, Long, Int>) -> Unit
    ) {
        if (needPolingFirstly) {
            addToPollingListAndPoll(creationId)
        } else {
            addToPollingList(creationId)
        }
        mActionMap[creationId] = Actions(defaultAction, readyAction, creatingAction)
        theme?.let {
            mThemeList[creationId] = it
        }
        if (mIndexMap[creationId] == null) {
            mIndexMap[creationId] = index
        }

        // The id is added before this lock, so either the running loop still sees it, or the loop
        // has already nulled the job and a new one is launched here.
        synchronized(this) {
        if (mPollingJob != null) return

        mPollingJob = CoroutineScope(Dispatchers.IO).launch {

            while (true) {
                // Locks the object, not the coroutine scope that this refers to inside launch, so
                // this check and startPolling's check cannot interleave.
                synchronized(this@AiCreateQueryManager) {
                    if (mCreationIdList.isEmpty()) {
                        if (isActive) mPollingJob = null
                        return@launch
                    }
                }

                try {
                    // An id that stays creating keeps the head, and the ids behind it wait until
                    // it leaves.
                    val curCreationId = mCreationIdList.first()

                    val ret = RequestUtils.queryCreate(curCreationId)
                    // A nonzero error leaves the id in place to retry on the next pass.
                    if (ret.mError == 0) {
                        val resultJson = ret.mData as String
                        val jsonObject = JSONObject(resultJson)
                        val executeResult = jsonObject.getString("status")
                        val curTheme = mThemeList[curCreationId]

                        val isRemove = dealWithResult(
                            curCreationId, curTheme, executeResult, jsonObject,
                            mActionMap[curCreationId], mIndexMap[curCreationId]
                        )
                        // Every branch of dealWithResult returns true, so an id leaves unless its
                        // status is creating.
                        if (isRemove && executeResult != "creating") {
                            removeFromPollingList(curCreationId)
                        }
                    }
                } catch (e: Exception) {
                    // Missing JSON keys or a non-string data field end up here; the id stays for
                    // the next pass.
                    DefaultLogger.e("AiCretionPreViewViewModel", "queryCreate error =>$e")
                }
                // Outside the try, so cancellation during the wait ends the loop.
                delay((pollIntervalMillis.toLong()))
            }
        }
        }
    }

    /**
     * Handles one status for one id and returns whether the loop may drop it. Database status
     * codes are 1 for ready, 3 for a failed content review and 4 for image or creation failure;
     * creating and unknown statuses write nothing.
     */
    private fun dealWithResult(
        curCreationId: String,
        curTheme: Theme?,
        executeResult: String,
        jsonObject: JSONObject,
        actions: Actions?,
        index: Int?
    ): Boolean {

        if (actions == null) {
            return true
        }

        when (executeResult) {
            "ready" -> {
                // Existing slots come from the newest record, or four failed slots if there is
                // none. With INDEX_ALL each image replaces its own slot; otherwise only the first
                // image goes to index or to the first slot without a success.
                val re = jsonObject.getJSONArray("result")
                val array = successDataToAiCreationResult(re)
                val imageInfos = queryCreationImage(curCreationId)?.imageInfo
                    ?: createDefaultToAiCreationResult(STATE_FAILED, indexList)
                val merge =
                    mergeDate(imageInfos, array, index ?: INDEX_INVALID, index == INDEX_ALL)
                saveStatusToDb(
                    1,
                    curCreationId,
                    merge,
                    curTheme?.id
                )
                // The callback gets a sorted copy, while the database keeps the merge order.
                actions.readyAction(merge.sortedBy { it.fileNo })
                curTheme?.let {
                    // The count is the number of images decoded and stored, even when only the
                    // first was merged.
                    trackFinish(
                        it,
                        AiTrackUtils.AI_CREAION_DETAIL_SUCCESS,
                        array.size,
                        index != INDEX_ALL
                    )
                }

                return true
            }
            "content review failed" -> {
                val failedList = failedResults(curCreationId, index)

                actions.defaultAction(failedList)

                saveStatusToDb(3, curCreationId, failedList, null)
                curTheme?.let {
                    trackFinish(
                        it,
                        AiTrackUtils.AI_CREAION_DETAIL_FAILED,
                        0,
                        index != INDEX_ALL
                    )
                }
                return true
            }
            "creating" -> {
                // queueCount and waitTime are required; a missing one throws to the loop, which
                // logs it and keeps the id.
                val infoObj = jsonObject.getJSONObject("message")
                val queueCount = infoObj.getLong("queueCount")
                val waitTime = infoObj.getLong("waitTime")
                var process = 0
                // process is optional and reported as 0 when absent.
                try {
                    process = infoObj.getInt("process")
                } catch (jsonException: JSONException) {
                    // do nothing
                }

                actions.creatingAction(Triple(queueCount, waitTime, process))
                return true
            }
            "img failed", "create failed" -> {
                val failedList = failedResults(curCreationId, index)

                actions.defaultAction(failedList)
                saveStatusToDb(
                    4,
                    curCreationId,
                    failedList,
                    null
                )
                curTheme?.let {
                    trackFinish(
                        it,
                        AiTrackUtils.AI_CREAION_DETAIL_FAILED,
                        0,
                        index != INDEX_ALL
                    )
                }
                return true
            }
            else -> {
                return true
            }
        }
    }

    /**
     * With INDEX_ALL all four slots fail. Otherwise one failed entry is placed at index among the
     * stored slots, or among four failed ones; a null index falls back to the first slot without a
     * success. Successes already saved survive the merge.
     */
    private fun failedResults(curCreationId: String, index: Int?): List<AiCreationResult> {
        if (index == INDEX_ALL) {
            return createDefaultToAiCreationResult(STATE_ALL_FAILED, indexList)
        }
        val imageInfos = queryCreationImage(curCreationId)?.imageInfo
            ?: createDefaultToAiCreationResult(STATE_ALL_FAILED, indexList)
        return mergeDate(
            imageInfos, mutableListOf(
                AiCreationResult(
                    fileNo = index ?: 0,
                    imageUrl = "",
                    isHd = false,
                    state = STATE_ALL_FAILED
                )
            ),
            index ?: INDEX_INVALID,
            false
        )
    }

    /**
     * Returns a new list but changes the passed objects: succedList[0] gets a new fileNo and
     * non-success entries get STATE_FAILED.
     */
    private fun mergeDate(
        existList: List<AiCreationResult>,
        succedList: List<AiCreationResult>,
        index: Int,
        allNeedRefresh: Boolean
    ): List<AiCreationResult> {

        val resultList = mutableListOf<AiCreationResult>()

        resultList.addAll(existList)

        // Example: existing 0 success and 1 to 3 failed, with new entries 0 and 1, gives 2, 3, new
        // 0, new 1, unsorted.
        if (allNeedRefresh) {
            // Each entry replaces the slot in its own fileNo.
            for (i in succedList.indices) {
                resultList.removeIf {
                    it.fileNo == succedList[i].fileNo
                }
                resultList.add(succedList[i])
            }

            for (i in resultList.indices) {
                if (resultList[i].state != STATE_SUCCESS) {
                    resultList[i].state = STATE_FAILED
                }
            }

            return resultList
        } else {

            val successIndex = resultList.filter { it.state == STATE_SUCCESS }.map { it.fileNo }
            // subtract keeps indexList order, so first() is the lowest slot without a success;
            // successes at 0 and 1 give {2, 3} and the new image takes slot 2.
            val unSuccessIndex = indexList.subtract(successIndex.toSet())

            // Only the first new entry is used; with INDEX_INVALID and all four slots successful
            // it is dropped.
            if (succedList.isNotEmpty()) {
                when (index) {
                    INDEX_INVALID -> {
                        if (unSuccessIndex.isNotEmpty()) {
                            succedList[0].fileNo = unSuccessIndex.first()
                            resultList.removeIf {
                                it.fileNo == unSuccessIndex.first()
                            }

                            resultList.add(succedList[0])
                        }
                    }
                    else -> {
                        // An explicit slot is replaced even when it already holds a success.
                        succedList[0].fileNo = index
                        resultList.removeIf {
                            it.fileNo == index
                        }

                        resultList.add(succedList[0])
                    }
                }
            }

            // Any entry not in STATE_SUCCESS ends as STATE_FAILED.
            for (i in resultList.indices) {
                if (resultList[i].state != STATE_SUCCESS) {
                    resultList[i].state = STATE_FAILED
                }
            }

            return resultList
        }
    }

    /**
     * Sorts newest row first by _ID, so readers of the first row get the latest record for the id.
     */
    fun queryCreationFromDb(creationId: String): List<CreationRecord> {
        val ids = "creation_id = ?"

        val queryCreationDb = GalleryEntityManager.getInstance().query(
            CreationRecord::class.java,
            ids,
            arrayOf(creationId),
            "${BaseColumns._ID} DESC",
            null
        )

        return queryCreationDb
    }

    /**
     * Parses only the first, newest, record; an empty list, null or blank extra info gives null.
     */
    fun convertToAiCreationList(creationDb: List<CreationRecord>?): AiCreationList? {
        creationDb?.firstOrNull()?.extraInfo?.let {
            if (it.isNotBlank()) {
                return GsonUtils.safefromJson(
                    it.toString(), AiCreationList::class.java
                )
            }
        }

        return null
    }

    fun queryCreationImage(creationId: String): AiCreationList? {

        return convertToAiCreationList(queryCreationFromDb(creationId))
    }


    /**
     * fileNo is the position in the server array and imageUrl holds the returned sha1; an image
     * whose save gives no sha1 is skipped, leaving a gap.
     */
    private fun successDataToAiCreationResult(array: JSONArray): MutableList<AiCreationResult> {
        val list = mutableListOf<AiCreationResult>()

        for (i in 0 until array.length()) {
            val re = array.getJSONObject(i)
            val imageContent = re.getString("imageData")

            val imageByteArray = Base64.decode(imageContent, Base64.NO_WRAP)

            val sha1 = AiGalleryUtil.savePicToFileInSha1 {
                saveByteArrayToFile(imageByteArray, it)
            }
            sha1?.let {
                list.add(
                    AiCreationResult(
                        fileNo = i, imageUrl = sha1,
                        isHd = false,
                        state = STATE_SUCCESS
                    )
                )
            }
        }

        return list
    }

    /**
     * Placeholder slots with an empty url, one per index, in the given order.
     */
    fun createDefaultToAiCreationResult(
        state: Int,
        indexList: Collection<Int>
    ): MutableList<AiCreationResult> {
        val defaultList = mutableListOf<AiCreationResult>()
        for (item in indexList) {
            defaultList.add(
                AiCreationResult(
                    fileNo = item,
                    imageUrl = "",
                    isHd = false,
                    state = state
                )
            )
        }

        return defaultList
    }

    /**
     * Updates every row with this creation id; extra and theme_id are written only when given, so
     * a null keeps the stored value.
     */
    private fun saveStatusToDb(
        status: Int,
        creationId: String,
        result: List<AiCreationResult>?,
        themeId: String?
    ) {

        val entityManager = GalleryEntityManager.getInstance()
        val values = ContentValues()
        values.put("status", status)
        result?.let {
            values.put(
                "extra", GsonUtils.toJson(
                    AiCreationList(it)
                )
            )
        }
        themeId?.let {
            values.put("theme_id", themeId)
        }
        entityManager.update(
            CreationRecord::class.java,
            values,
            "creation_id =?",
            arrayOf(creationId)
        )
    }

    private fun saveByteArrayToFile(
        imageByteArray: ByteArray,
        stream: OutputStream
    ): Boolean {
        // use closes the stream after writing, also when write throws; the exception still
        // propagates.
        stream.use {
            it.write(imageByteArray)
            return true
        }
    }

    private fun trackFinish(theme: Theme, status: String, count: Int, isSingleTry: Boolean) {

        val params = mutableMapOf<String, Any>()
        params["status"] = status
        params["count"] = count
        params["is_single_try"] = isSingleTry
        // A blank sceneName marks a free-form theme: both subject levels get the free title
        // constant and a different tip code than named scenes.
        if (theme.sceneName.isBlank()) {
            params["subject_name_level1"] = AiTrackUtils.AI_THEME_TYPE_FREE_TITLE
            params["subject_name_level2"] = AiTrackUtils.AI_THEME_TYPE_FREE_TITLE
            params["tip"] = "403.116.0.1.31424"
        } else {
            params["subject_name_level2"] = theme.sceneName
            params["subject_name_level1"] = theme.themeName
            params["tip"] = "403.116.0.1.31422"
        }

        TrackController.trackStats(params)
    }

}
