/*
 * Keeps the shared state of one local AI photo search: query fragments, matched media lists per
 * location or daily-activity text, and matched media lists per person name. Search steps store
 * results through the add methods and each calls canDoAiSearch. Callers then read combined
 * results, which the get methods build by intersecting the stored lists. Only clearHistoryData
 * resets the lists and the counter, so it has to run before a new query. The object also reads a
 * tag-name asset, decides when AI search is skipped, loads MediaVisionFeature rows and derives a
 * similarity threshold.
 */
package com.miui.gallery.search.core.source.local

import android.annotation.SuppressLint
import android.text.TextUtils
import androidx.sqlite.db.CursorSpec
import ch.qos.logback.core.util.CloseUtil
import com.miui.gallery.GalleryApp
import com.miui.gallery.card.scenario.SceneTagCSVManager
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.ktx.addAll
import com.miui.gallery.search.MediaVisionFeature
import com.miui.gallery.search.utils.SearchClipManager
import com.miui.gallery.search.utils.SearchTextResMapUtil
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.logger.logw
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicInteger

object LocalAiSearchHelper {
    @Volatile
    private var isQueryFromAiCore = false
    /**
     * Knowledge ids checked by isOnlySupportTagSearchId. addOnlySupportTagSearchId grows this set
     * for the life of the process, since clearHistoryData does not touch it.
     */
    private val TAG_HIGH_PRIORITY_SEARCH_RESULT: MutableSet<String> = mutableSetOf("/m/01_v7j",
        "/mi/959", "/mi/142", "/m/0fl33_")

    /**
     * The counter starts at 3. The first two canDoAiSearch calls bring it to 2 and then 1 and
     * return false. The third brings it to 0 and returns true. Any later call also returns true
     * until clearHistoryData sets the counter back to 3.
     */
    private var mQueryTaskDownFlag = AtomicInteger(3)//表示有几类搜索任务

    private val mDependSearchText = CopyOnWriteArraySet<String>()
    private val mLocationAndDailyDependData = ConcurrentHashMap<String, List<String>>()
    /**
     * Person results keyed by name. addPeopleDependData maintains them so that, for the first
     * overlapping pair it finds, a name contained in another stored name is kept only when the
     * query mentions it separately.
     */
    private val mPeopleDependData = ConcurrentHashMap<String, List<String>>()

    fun setQueryFromCore(from: Boolean) {
        isQueryFromAiCore = from
    }

    fun isQueryFromCore(): Boolean {
        return isQueryFromAiCore
    }

    /**
     * Returns the fragments longest first. sortedWith is stable, so texts of equal length keep the
     * insertion order of the CopyOnWriteArraySet. For example, {海边, 北京海边} becomes [北京海边, 海边].
     */
    fun getDependSearchText(): Set<String> {
        //长的搜索文字优先
        val result = LinkedHashSet<String>()
        result.addAll(mDependSearchText)
        val sortedResult = result.sortedWith { s1, s2 ->
            if (s1 != null && s2 != null) {
                s2.length - s1.length
            } else {
                0
            }

        }.toCollection(LinkedHashSet())
        DefaultLogger.w("LocalAiSearchHelper", "getDependSearchText:result is $sortedResult")
        return sortedResult
    }

    /**
     * A second call with the same text replaces the earlier list instead of merging with it.
     */
    fun addDependData(text: String, data: List<String>) {
        mLocationAndDailyDependData[text] = data
    }

    fun canDoAiSearch(): Boolean {
        return mQueryTaskDownFlag.decrementAndGet() <= 0
    }

    fun addDependSearchText(text: String) {
        mDependSearchText.add(text)
    }

    /**
     * If text already has a non-empty entry, the new data is appended in place, which needs the
     * stored list to be a MutableList at runtime. Otherwise text is compared with the stored
     * names, and only the first name that contains it or is contained in it is acted on. Names
     * with no overlap are passed over, and an empty map simply takes the new entry.
     */
    fun addPeopleDependData(query: String, text: String, data: List<String>) {
        val list = mPeopleDependData[text]
        if (list != null && list.isNotEmpty()) {
            val mList = list as MutableList
            mList.addAll(data)
            return
        }

        if (mPeopleDependData.isNotEmpty()) {
            val copy = mPeopleDependData
            val map = LinkedHashMap<String, List<String>>()
            map.addAll(copy)

            var hasAddToMap = true
            for (key in map.keys) {
                if (TextUtils.equals(key, text)) {
                    continue
                }
                if (key.contains(text)) {
                    // The stored name is longer, so the shorter text is kept only if it still
                    // appears after the longer name is cut out. For example, query 张三丰和张三 with key
                    // 张三丰 leaves 和张三, so 张三 is added. Query 张三丰的照片 leaves 的照片, so 张三 is dropped.
                    hasAddToMap = query.replace(key, "").contains(text)
                    break
                } else if (text.contains(key)) {
                    //对短的也是一样
                    if (!query.replace(text, "").contains(key)) {
                        // The new text is longer, so the shorter stored name is removed unless it
                        // also occurs outside the new text. For example, query 张三丰 leaves an empty
                        // string, so 张三 is removed. The new text is always stored on this path.
                        mPeopleDependData.remove(key)
                    }
                    break
                }
            }
            if (hasAddToMap) {
                mPeopleDependData[text] = data
            }
            return
        }
        mPeopleDependData[text] = data
    }

    /**
     * Returns only the names, longest first with a stable sort, as a new set that later map
     * changes do not affect.
     */
    fun getPeopleNameData(): Set<String> {
        val result = LinkedHashSet<String>()
        val nameSet = mPeopleDependData.keys
        result.addAll(nameSet)
        //长的人名优先，短的人名可能是长人名的一部分
        return result.sortedWith { s1, s2 ->
            if (s1 != null && s2 != null) {
                s2.length - s1.length
            } else {
                0
            }
        }.toCollection(LinkedHashSet())
    }

    /**
     * Restores the counter to 3 and empties the three per-query collections. isQueryFromAiCore and
     * the knowledge-id set keep their values.
     */
    fun clearHistoryData() {
        mQueryTaskDownFlag.set(3)
        mDependSearchText.clear()
        mPeopleDependData.clear()
        mLocationAndDailyDependData.clear()
    }


    /**
     * Intersects every non-empty location or daily-activity list, then every non-empty person
     * list. Empty lists are skipped rather than allowed to empty the result. For example, [1,2,3],
     * [2,3,4] and person [3,5] give {3}. If no list is non-empty, the result is an empty set.
     */
    fun getDependSearchMedia(): Set<String> {
        var mediaList: ArrayList<String>? = null
        mLocationAndDailyDependData.forEach { map ->
            val searchList = map.value
            if (searchList != null && searchList.isNotEmpty()) {
                //地点信息和日常活动需要同时满足
                if (mediaList == null) {
                    mediaList = ArrayList()
                    mediaList?.addAll(searchList)
                } else {
                    val temp = mediaList?.intersect(searchList.toSet())
                    mediaList?.clear()
                    mediaList?.addAll(temp ?: arrayListOf())
                }
            }
        }

        val peopleList = getTargetPeopleData()
        peopleList.forEach { map ->
            val searchList = map.value
            if (searchList != null && searchList.isNotEmpty()) {
                //多个人需要同时满足
                if (mediaList == null) {
                    mediaList = ArrayList()
                    mediaList?.addAll(searchList)
                } else {
                    val temp = mediaList?.intersect(searchList.toSet())
                    mediaList?.clear()
                    mediaList?.addAll(temp ?: arrayListOf())
                }
            }
        }
        if (mediaList != null) {
            return mediaList!!.toMutableSet()
        }
        return LinkedHashSet()
    }

    fun getTargetPeopleData(): Map<String, List<String>> {
        val peopleListMap = LinkedHashMap<String, List<String>>()
        peopleListMap.addAll(mPeopleDependData)
        return peopleListMap
    }

    /**
     * Intersects people results first, then location and daily-activity results, again skipping
     * empty lists. It returns a non-empty list only when at least two non-empty lists were
     * intersected. For example, people [1,2] alone gives [], while people [1,2] with location
     * [2,3] gives [2].
     */
    fun getMixData(): List<String> {
        var mediaList: ArrayList<String>? = null
        var hasMixData = false
        var currentData: List<String>
        getTargetPeopleData().forEach { map ->
            currentData = map.value
            if (!currentData.isNullOrEmpty()) {
                //人物搜索结果之间取交集
                if (mediaList == null) {
                    mediaList = ArrayList()
                    mediaList!!.addAll(currentData)
                } else {
                    val temp = mediaList?.intersect(currentData.toSet())
                    mediaList?.clear()
                    mediaList?.addAll(temp ?: arrayListOf())
                    // Set only on the intersect branch. mediaList carries over between the two
                    // loops, so this happens on the second non-empty list overall.
                    hasMixData = true
                }
            }
        }
        mLocationAndDailyDependData.forEach { map ->
            currentData = map.value
            if (!currentData.isNullOrEmpty()) {
                //再与地点和日常活动的搜索结果取交集
                if (mediaList == null) {
                    mediaList = ArrayList()
                    mediaList?.addAll(currentData)
                } else {
                    val temp = mediaList?.intersect(currentData.toSet())
                    mediaList?.clear()
                    mediaList?.addAll(temp ?: arrayListOf())
                    hasMixData = true
                }
            }
        }
        if (hasMixData) {
            return mediaList ?: arrayListOf()
        }
        return arrayListOf()
    }

    /**
     * Intersects only the non-empty person lists. A single person yields a copy of that list,
     * duplicates included. No people, or only empty lists, yield an empty list.
     */
    fun getPeopleResultMedia() : List<String> {
        val peopleData = getTargetPeopleData()
        if (peopleData.isEmpty()) {
            return arrayListOf()
        }
        var result: ArrayList<String>? = null
        peopleData.forEach { map ->
            val value = map.value
            if (value != null && value.isNotEmpty()) {
                if (result == null) {
                    result = ArrayList()
                    result!!.addAll(value)
                } else {
                    val temp = result!!.intersect(value.toSet())
                    result!!.clear()
                    result!!.addAll(temp ?: emptyList())
                }
            }
        }
        return result ?: arrayListOf()
    }

    /**
     * Each line of the asset becomes one set entry, so repeated lines collapse and file order is
     * kept. The reader is closed in finally, and an IOException from reading reaches the caller.
     */
    @Throws(IOException::class)
    fun readSupportTagZhName(): Set<String> {
        val set = LinkedHashSet<String>()
        var inputStreamReader: InputStreamReader? = null
        try {
            val ins: InputStream =
                GalleryApp.sGetAndroidContext().resources.assets.open("searchable_tags_name.csv")
            inputStreamReader = InputStreamReader(ins)
            val contentLines = inputStreamReader.readLines()
            set.addAll(contentLines)
        } finally {
            CloseUtil.closeQuietly(inputStreamReader)
        }
        return set
    }

    fun isOnlySupportTagSearchId(knowledgeId: String): Boolean {
        return TAG_HIGH_PRIORITY_SEARCH_RESULT.contains(knowledgeId)
    }

    fun addOnlySupportTagSearchId(knowledgeId: String) {
        TAG_HIGH_PRIORITY_SEARCH_RESULT.add(knowledgeId)
    }

    /**
     * Returns true if query equals a non-empty entry of the exact-match list. It then walks the
     * second list in order and stops at the first entry that decides. Equality is tested before
     * containment, so an exact match can return false: entry 猫 with query 猫 and
     * isTextSearchNoResult true gives false and ends the scan, while query 小猫咪 gives true.
     */
    fun ignoreAiSearch(query: String, isTextSearchNoResult: Boolean = false): Boolean {
        val substituteList = SceneTagCSVManager.getInstance().ignoreAiSearchWhenQueryEqualsNameList?.run {
            val result = ArrayList<String>()
            this.forEach {
                if (!it.isNullOrEmpty()) {
                    result.add(it)
                }
            }
            return@run result
        }
        if (!substituteList.isNullOrEmpty() && substituteList.contains(query)) {
            return true
        }
        val allIgnoreTextList = SceneTagCSVManager.getInstance().allIgnoreAiSearchName?.run {
            val result = ArrayList<String>()
            this.forEach {
                if (!it.isNullOrEmpty()) {
                    result.add(it)
                }
            }
            return@run result
        }
        if (allIgnoreTextList == null || allIgnoreTextList.isEmpty()) {
            return false
        }
        allIgnoreTextList.forEach {
            val currentText = it
            val matchOsText = SearchTextResMapUtil.getMatchOsText(currentText)
            if (matchOsText != null && matchOsText == query) {
                return true
            } else if (currentText == query) {
                return !isTextSearchNoResult
            } else if (query.contains(currentText)) {
                return true
            }
        }
        return false
    }

    /**
     * Picks up to 1000 random rows with flag 0 and at least one feature column set. A null cursor
     * gives an empty list, and the cursor is closed after reading.
     */
    @SuppressLint("Recycle")
    fun queryRandomVisionFeature(): List<MediaVisionFeature> {
        val selection = "SELECT * FROM MediaVisionFeature WHERE " +
                "flag = 0 AND (visionFeature IS NOT NULL OR visionFeature2 IS NOT NULL)" +
                " ORDER BY RANDOM() LIMIT 1000"
        val cursor = GalleryEntityManager.getInstance().rawQuery(selection, CursorSpec.FORWARD_ONLY)
        val result = ArrayList<MediaVisionFeature>()
        if (cursor != null && cursor.moveToFirst()) {
            do {
                val mediaVisionFeature = MediaVisionFeature.fromCursor(cursor)
                result.add(mediaVisionFeature)
            } while (cursor.moveToNext())
        }
        CloseUtil.closeQuietly(cursor)
        return result
    }

    /**
     * selection is inserted verbatim after WHERE, so the caller supplies a complete condition such
     * as flag = 0. Rows are read the same way as in queryRandomVisionFeature.
     */
    @SuppressLint("Recycle")
    fun queryMediaVisionFeatureBySection(selection: String): List<MediaVisionFeature> {
        val cursor = GalleryEntityManager.getInstance()
            .rawQuery("SELECT * FROM MediaVisionFeature WHERE $selection", CursorSpec.FORWARD_ONLY)
        val result = ArrayList<MediaVisionFeature>()
        if (cursor != null && cursor.moveToFirst()) {
            do {
                val mediaVisionFeature = MediaVisionFeature.fromCursor(cursor)
                result.add(mediaVisionFeature)
            } while (cursor.moveToNext())
        }
        CloseUtil.closeQuietly(cursor)
        return result
    }

    /**
     * randomVector is a cache owned by the caller and is filled only while empty, from
     * visionFeature alone. Each cached vector is scored against textVector, NaN scores are
     * dropped, and getBestScore turns the rest into the threshold. A NaN threshold empties the
     * cache, so the next call draws a fresh sample, and defaultFlag is returned.
     */
    fun getScoreFlag(
        randomVector: MutableList<FloatArray>,
        textVector: FloatArray?,
        defaultFlag: Float,
    ): Float {
        val startTime = System.currentTimeMillis()
        if (randomVector.isEmpty()) {
            //第一次查询时需要随机从库里随机选1000条向量数据，计算出得分最大值
            logw("getscoreflag need query",
                "LocalAiSearchHelper")
            val mediaVisionFeature = queryRandomVisionFeature()
            DefaultLogger.i("LocalAISource",
                "random mediaVisionFeature size is ${mediaVisionFeature.size}")
            mediaVisionFeature.forEach {
                val vector = it.visionFeature
                if (vector != null && vector.isNotEmpty()) {
                    randomVector.add(vector)
                }
            }
            logw("Query 1000 random vector cost ${System.currentTimeMillis() - startTime}",
                "LocalAiSearchHelper")
        }

        val allScoreList = ArrayList<Float>()
        val iterator = randomVector.iterator()
        while (iterator.hasNext()) {
            val oriVector = iterator.next()
            val score = SearchClipManager.doSimilarity(oriVector, textVector)
            if (!score.isNaN()) {
                allScoreList.add(score)
            }
        }
        val scoreFlag = SearchClipManager.getInstance().getBestScore(allScoreList)
        logw(
            "getScoreFlag is: $scoreFlag, cost ${System.currentTimeMillis() - startTime}",
            "LocalAiSearchHelper"
        )
        if (scoreFlag.isNaN()) {
            DefaultLogger.e("LocalAiSearchHelper", "score flag is NAN!!!!")
            randomVector.clear()
            return defaultFlag
        }
        return scoreFlag
    }


}
