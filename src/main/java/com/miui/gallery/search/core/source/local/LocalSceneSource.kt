/*
 * Builds gallery search suggestions from scene tags. querySuggestion gets all visible scene nodes
 * and sorts them so high-priority tags come first, then larger scenes. It then routes the nodes to
 * normalQuery or queryBySearchInput. normalQuery makes one album-style BaseSuggestion per scene
 * through createNormalQuerySuggestion, which keeps it in the companion mSuggestionCache keyed by
 * knowledgeId. queryBySearchInput instead expands each closely matching scene into per-item
 * MediaItemSuggestions through createListSuggestion and createSuggestionFromCursor.
 * querySuggestion resets the shared startTime and mCreateSuggestionTimeCost fields and the other
 * methods read them, so their timing assumes querySuggestion ran first.
 */
package com.miui.gallery.search.core.source.local

import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.card.scenario.MediaSceneManager
import com.miui.gallery.card.scenario.SceneTagNode
import com.miui.gallery.card.scenario.getSceneNameByLanguage
import com.miui.gallery.card.scenario.isSimilarTo
import com.miui.gallery.card.scenario.isSimilarToQuery
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.search.SearchConstants.SearchType
import com.miui.gallery.search.SearchConstants.SectionType
import com.miui.gallery.search.core.QueryInfo
import com.miui.gallery.search.core.suggestion.BaseSuggestion
import com.miui.gallery.search.core.suggestion.MediaItemSuggestion
import com.miui.gallery.search.core.suggestion.RankInfo
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.search.utils.SearchUtils
import com.miui.gallery.search.utils.depend.AiCoreSupportHelper
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.Scheme
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.logger.logi
import com.miui.gallery.util.logger.logw
import java.util.Collections
import java.util.Locale

class LocalSceneSource(context: Context) : LocalSingleSectionSuggestionSource(context) {
    /**
     * Column order is fixed: createSuggestionFromCursor and setSuggestIcon read these columns by
     * index (0 is the id, 1 to 3 are cover path candidates, 4 to 10 are metadata), so reordering
     * or inserting a column breaks both.
     */
    @JvmField
    val PROJECTION: Array<String?> = arrayOf("_id", "microthumbfile", "thumbnailFile", "localFile", "size", "mimeType", "duration", "exifImageWidth", "exifImageLength", "mixedDateTime", "location")
    override fun getName(): String? {
        return "LocalSceneSource"
    }

    override fun getSectionType(): SectionType? {
        return SectionType.SECTION_TYPE_TAG
    }

    /**
     * In cloud AI album mode only the base types are supported; otherwise the tag result list, tag
     * result, external full and preload types are appended.
     */
    override fun getSupportSearchTypes(): Array<SearchType> {
        return if (SearchUtils.useCloudAIAlbum()) {
            super.getSupportSearchTypes()
        } else super.getSupportSearchTypes().plus(arrayOf(
                SearchType.SEARCH_TYPE_TAG_RESULT_LIST,
                SearchType.SEARCH_TYPE_TAG_RESULT,
                SearchType.SEARCH_TYPE_EXTERNAL_FULL,
                SearchType.SEARCH_TYPE_PRELOAD
        ))
    }

    /**
     * Order matters: an AI block rejects first, and a forced tag-list query is accepted even when
     * full AI core search would otherwise turn this source off.
     */
    override fun match(queryInfo: QueryInfo): Boolean {
        if (SearchUtils.isAiBlock()) return false

        if (isShouldForceQuery(queryInfo)) return true

        if (AiCoreSupportHelper.isSupportAiCoreFullSearch()) {
            return false
        }

        return super.match(queryInfo)
    }

    override fun isIgnoreQueryContent(): Boolean {
        return true
    }

    /**
     * Set on each querySuggestion call and read by queryBySearchInput and normalQuery to report
     * total cost; calling those directly measures from whatever value was stored last.
     */
    @JvmField
    var startTime: Long = 0
    /**
     * Accumulates time spent building suggestions during one querySuggestion. Only
     * createListSuggestion calls that return a list, and createNormalQuerySuggestion calls that
     * build and cache a new suggestion, add to it; cache hits and null returns do not.
     */
    @JvmField
    var mCreateSuggestionTimeCost = 0L
    override fun querySuggestion(query: String?, searchInfo: QueryInfo?): List<Suggestion?>? {
        // In cloud AI album mode the source returns null rather than an empty list.
        if (SearchUtils.useCloudAIAlbum()) {
            "Now is Sync Mode, not do local source search".logw("LocalSceneSource")
            return null
        }
        val startTime = System.currentTimeMillis()
        this.startTime = startTime
        mCreateSuggestionTimeCost = 0
        val allVisibleSceneIgnoreEmptyMedia = MediaSceneManager.INSTANCE.getAllVisibleSceneIgnoreEmptyMedia()
        DefaultLogger.w("LocalSceneSource", "querySuggestion: all scenes node size is " + allVisibleSceneIgnoreEmptyMedia.size)
        // The feedback flag is consumed here: it is reset and the cache is emptied, so normalQuery
        // rebuilds every suggestion instead of reusing stale ones.
        if (MediaSceneManager.INSTANCE.feedbackStatus) {
            MediaSceneManager.INSTANCE.feedbackStatus = false
            mSuggestionCache.clear()
        }
        // Tags listed in TAG_HIGH_PRIORITY come first, in that list's order; for indexes 2 and 0
        // the result 2 - 0 is positive, so the second node sorts first. Other nodes with null
        // childMedias go last. The rest sort by descending media count: with 5 and 12 media, 12 -
        // 5 = 7 puts the 12-item node first.
        Collections.sort(allVisibleSceneIgnoreEmptyMedia, Comparator { o1, o2 ->
            val index1 = MediaSceneManager.TAG_HIGH_PRIORITY.indexOf(o1.knowledgeId)
            val index2 = MediaSceneManager.TAG_HIGH_PRIORITY.indexOf(o2.knowledgeId)
            if (index1 >= 0 && index2 >= 0) {
                return@Comparator index1 - index2
            }
            if (index1 >= 0) {
                return@Comparator -1
            }
            if (index2 >= 0) {
                return@Comparator 1
            }
            if (o1.childMedias == null) {
                return@Comparator if (o2.childMedias == null) 0 else 1
            }
            if (o2.childMedias == null) {
                return@Comparator -1
            }
            o2.childMedias!!.size - o1.childMedias!!.size
        })

        // normalQuery runs when either the query argument or the "query" param is empty. When
        // searchInfo is null, getParam yields null and TextUtils.isEmpty is true, so the else
        // branch only runs with a non-null searchInfo and its !! cannot fail.
        if (query.isNullOrEmpty() || TextUtils.isEmpty(searchInfo?.getParam("query"))) {
            return normalQuery(query, searchInfo, allVisibleSceneIgnoreEmptyMedia)
        } else {
            return queryBySearchInput(query, searchInfo!!, allVisibleSceneIgnoreEmptyMedia)
        }
    }

    /**
     * The cover is the first non-empty value of microthumbfile, thumbnailFile and localFile; a row
     * with none returns null and is dropped by the caller. The title joins knowledgeId and media
     * id, so "/mi/2005" and "42" give "/mi/200542". Every item of one node shares the same
     * rankScore.
     */
    fun createSuggestionFromCursor(cursor: Cursor, node: SceneTagNode, rankScore: Float): Suggestion? {
        var cover = cursor.getString(1)
        if (TextUtils.isEmpty(cover)) {
            cover = cursor.getString(2)
        }
        if (TextUtils.isEmpty(cover)) {
            cover = cursor.getString(3)
        }
        if (TextUtils.isEmpty(cover)) {
            return null
        }
        val suggestion = MediaItemSuggestion()
        val id = cursor.getString(0)
        suggestion.suggestionTitle = node.knowledgeId + id
        suggestion.suggestionSubTitle = mContext.getString(R.string.search_title_tag)
        suggestion.suggestionSource = this@LocalSceneSource
        suggestion.suggestionMediaIds = id
        suggestion.setFileSize(cursor.getLong(4))
        suggestion.setMimeType(cursor.getString(5))
        suggestion.setDuration(cursor.getLong(6))
        suggestion.setMediaWidth(cursor.getInt(7))
        suggestion.setMediaHeight(cursor.getInt(8))
        suggestion.setCreateTime(cursor.getLong(9))
        suggestion.setLocation(if (cursor.isNull(10)) null else cursor.getString(10))
        suggestion.setSuggestionIcon(Scheme.FILE.wrap(cover))
        suggestion.setSectionTypeString(SectionType.SECTION_TYPE_TAG.getName())
        suggestion.setSuggestionFrame(id, 0)
        suggestion.rankInfo = RankInfo.createDefaultRankInfo(rankScore)
        return suggestion
    }

    fun queryBySearchInput(query: String, info: QueryInfo?, nodeList: List<SceneTagNode>?): List<Suggestion> {
        DefaultLogger.w("LocalSceneSource", "query is $query")
        val result: MutableList<Suggestion> = ArrayList()
        // This flag changes how isSimilarToQuery scores nodes, and also whether only the
        // top-scoring group is returned below.
        val ignoreAiSearch = LocalAiSearchHelper.ignoreAiSearch(query)
        val map = LinkedHashMap<Float, List<Suggestion>>()
        for (node in nodeList!!) {
            val pair = node.isSimilarToQuery(query, ignoreAiSearch)
            if (ignoreAiSearch) {
                DefaultLogger.w("LocalSceneSource", "queryBySearchInput: " + node.tagId + " similar is " + pair.first)
            }
            // Only nodes with similarity of at least 0.9 are used. Their score is the similarity
            // only for ids that isOnlySupportTagSearchId accepts; every other match lands in the
            // shared 0.001 bucket. pair.second becomes the title passed to createListSuggestion.
            if (pair.first >= 0.9f) {
                val score = if (LocalAiSearchHelper.isOnlySupportTagSearchId(node.knowledgeId)) pair.first else 0.001f
                val tempResult = createListSuggestion(info, score, pair.second, node)
                if (tempResult != null) {
                    ("add suggestion: " + node.sceneName + ",similar is " + pair.first).logi("LocalSceneSource")
                    // Results are keyed by score, so a later node with the same score adds its
                    // list to the one stored by an earlier one.
                    map[score] = (map[score] ?: emptyList()) + tempResult
                }
            }
        }
        // Keys are sorted in descending order and only the first group is kept; for keys 0.95 and
        // 0.92 the comparator gives (92 - 95) = -3, so 0.95 comes first and the 0.92 list is
        // discarded.
        if (ignoreAiSearch && !map.isEmpty()) {
            val sortedMap = map.toSortedMap { o1, o2 ->
                if (o1 == null || o2 == null) {
                    0
                } else (o2 * 100 - o1 * 100).toInt()
            }
            val firstKey = sortedMap.firstKey()
            result.addAll(sortedMap[firstKey] ?: emptyList())
        } else {
            // Without that filtering, groups are appended in the order each score first appeared,
            // which follows the priority sort from querySuggestion.
            for (tempResult in map.values) {
                result.addAll(tempResult)
            }
        }
        val costTime = System.currentTimeMillis() - startTime
        TrackController.trackTimeMonitor("403.50.0.1.28340", costTime)
        return result
    }

    /**
     * Returns null when no child media survives the filters, so queryBySearchInput skips the node.
     * The title is used only for the log line.
     */
    fun createListSuggestion(info: QueryInfo?, rankScore: Float, query: String?, node: SceneTagNode?): List<Suggestion>? {
        val startTime = System.currentTimeMillis()
        val sceneName = node!!.sceneName.getSceneNameByLanguage()
        val title = if (TextUtils.isEmpty(query)) sceneName else query
        /**
         * 特殊 knowledgeId 根据创建时间排序
         */
        val sortOrder = if (query == null || !specialKnowledgeId.contains(node.knowledgeId)) null else "mixedDateTime DESC "
        val resultList = ArrayList<Suggestion>()
        val childMedias = node.childMedias
        if (childMedias != null && !childMedias.isEmpty()) {
            // The media ids are formatted straight into the IN clause with Locale.US, so the list
            // must hold plain numbers. The extra clauses filter out rows by fixed localGroupId,
            // localFlag and serverStatus values, and exclude albums whose attributes have bit 16
            // or bit 2048 set.
            SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(),
                    GalleryContract.Cloud.CLOUD_URI,
                    PROJECTION,
                    String.format(Locale.US, "_id IN (%s)", TextUtils.join(",", childMedias)) +
                            " AND localGroupId != -1000 AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND ( serverStatus IS NULL OR serverStatus = 'custom') " +
                            " AND localGroupId NOT IN ( SELECT _id FROM album  WHERE attributes & 16 = 16 OR attributes & 2048 = 2048 )",
                    null,
                    sortOrder,
                    object : SafeDBUtil.QueryHandler<String?> {
                        // The handler's return value is ignored; results reach the caller only
                        // through resultList.
                        override fun handle(cursor: Cursor?): String? {
                            if (cursor == null || !cursor.moveToFirst()) {
                                return null
                            }
                            if (query != null && specialKnowledgeId.contains(node.knowledgeId)) {
                                do {
                                    val suggestion = createSuggestionFromCursor(cursor, node, rankScore)
                                    if (suggestion != null) {
                                        resultList.add(suggestion)
                                    }
                                } while (cursor.moveToNext())
                            } else {
                                // 保持 knowledgeId 中的 mediaIds 顺序
                                val suggestionMap: MutableMap<String, Suggestion> = LinkedHashMap()
                                do {
                                    val suggestion = createSuggestionFromCursor(cursor, node, rankScore)
                                    if (suggestion != null) {
                                        suggestionMap[cursor.getString(0)] = suggestion
                                    }
                                } while (cursor.moveToNext())
                                // Rows are keyed by id string, then read back in childMedias
                                // order. Ids removed by the query or lacking a cover are skipped,
                                // and an id listed twice in childMedias adds the same suggestion
                                // twice.
                                for (mediaId in childMedias) {
                                    val suggestion = suggestionMap[mediaId.toString()]
                                    if (suggestion != null) {
                                        resultList.add(suggestion)
                                    }
                                }
                            }
                            return null
                        }
                    })
        }
        if (resultList.isEmpty()) {
            "no images found, skip $title".logw("LocalSceneSource")
            return null
        }
        mCreateSuggestionTimeCost += System.currentTimeMillis() - startTime
        return resultList
    }

    /**
     * With a non-empty query, each node is scored by isSimilarTo, kept when the score is above
     * zero, and ranked by that score. Without a query, showable scenes are taken up to a limit; a
     * null searchInfo is not allowed in that path.
     */
    fun normalQuery(query: String?, searchInfo: QueryInfo?, nodeList: List<SceneTagNode>?): List<Suggestion> {
        val resultList = ArrayList<Suggestion>()
        for (node in nodeList!!) {
            if (!query.isNullOrEmpty()) {
                val pair = node.isSimilarTo(query)
                if (pair.first > 0) {
                    val suggestion = createNormalQuerySuggestion(pair.second, node, searchInfo)
                    if (suggestion != null) {
                        "add suggestion: $suggestion".logi("LocalSceneSource")
                        suggestion.rankInfo = RankInfo.createDefaultRankInfo(pair.first.toFloat())
                        resultList.add(suggestion)
                    }
                }
                continue
            }
            // without a query, take up to the requested number of visible scenes
            var num = 10
            if (searchInfo!!.params.containsKey("num")) {
                // A "num" of 0 means every node; otherwise the limit is num - 1, and the size <=
                // num check lets one more through. So "num"=5 allows up to 5 suggestions, while
                // the default of 10 allows 11. The value must parse as an integer.
                num = if (searchInfo.getParam("num")!!.toInt() == 0) nodeList.size else searchInfo.getParam("num")!!.toInt() - 1
            }
            // The limit is checked before creation, so nodes whose suggestion comes back null do
            // not use up a slot.
            if (resultList.size <= num && node.showable) {
                createNormalQuerySuggestion(query, node, searchInfo)?.let { resultList.add(it) }
            }
        }
        // Suggestions without rankInfo have a null key, which Kotlin orders lowest, so they end up
        // last.
        resultList.sortByDescending { it.rankInfo?.recommendScore }
        val costTime = System.currentTimeMillis() - startTime
        TrackController.trackTimeMonitor("403.50.0.1.28340", costTime)
        ("query cost: " + (System.currentTimeMillis() - startTime) +
                ", createSuggestion cost " + mCreateSuggestionTimeCost).logw("LocalSceneSource")
        return resultList
    }

    /**
     * On a cache hit, the cached object is updated in place rather than copied: its media ids are
     * filtered again and its ids, extra data and icon are rewritten. A miss builds a new
     * BaseSuggestion and caches it only if a cover was found.
     */
    fun createNormalQuerySuggestion(query: String?, node: SceneTagNode?, searchInfo: QueryInfo?): Suggestion? {
        val startTime = System.currentTimeMillis()
        val sceneName = node!!.sceneName.getSceneNameByLanguage()
        val title = if (TextUtils.isEmpty(query)) sceneName else query
        var baseSuggestion = mSuggestionCache[node.knowledgeId]
        if (baseSuggestion != null) {
            val mediaIds: List<Int> = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(),
                    GalleryContract.Media.URI,
                    arrayOf("_id", "localFlag"),
                    "(sha1 NOT NULL AND alias_hidden = 0 AND alias_rubbish = 0 AND localGroupId != -1000) AND (_id IN (?))",
                    arrayOf(baseSuggestion.suggestionMediaIds),
                    null,
                    object : SafeDBUtil.QueryHandler<List<Int>> {
                        override fun handle(cursor: Cursor?): List<Int> {
                            val childMediaList: MutableList<Int> = ArrayList()
                            if (cursor != null && cursor.moveToFirst()) {
                                do {
                                    val localFlag = cursor.getInt(1)
                                    // Rows with localFlag 2 or id -1 are skipped. In a do-while,
                                    // continue jumps to the moveToNext condition, so the cursor
                                    // still advances.
                                    if (localFlag == 2 || cursor.getInt(0) == -1) {
                                        continue
                                    }
                                    childMediaList.add(cursor.getInt(0))
                                } while (cursor.moveToNext())
                                cursor.close()
                            }
                            return childMediaList
                        }
                    })
            // When no media remain, null is returned but the cache entry stays, so a later call
            // checks it again.
            if (mediaIds.isEmpty()) return null
            // Only BaseSuggestion instances are refreshed; any other cached type is returned
            // unchanged.
            if (baseSuggestion is BaseSuggestion) {
                val baseSuggestionTmp = baseSuggestion
                baseSuggestionTmp.suggestionMediaIds = TextUtils.join(",", mediaIds)
                baseSuggestionTmp.suggestionExtraData = node.knowledgeId
                setSuggestIcon(baseSuggestionTmp, node)
                baseSuggestion = baseSuggestionTmp
            }
            return baseSuggestion
        }
        // A miss requires non-null childMedias. The joined id list is bound as one argument of the
        // IN clause.
        val mediaIds: List<Int> = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(),
                GalleryContract.Media.URI,
                arrayOf("_id", "localFlag"),
                "(sha1 NOT NULL AND alias_hidden = 0 AND alias_rubbish = 0 AND localGroupId != -1000) AND (_id IN (?))",
                arrayOf<String?>(TextUtils.join(",", node.childMedias!!.toMutableList())),
                null,
                object : SafeDBUtil.QueryHandler<List<Int>> {
                    override fun handle(cursor: Cursor?): List<Int> {
                        val childMediaList: MutableList<Int> = ArrayList()
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                val localFlag = cursor.getInt(1)
                                if (localFlag == 2 || cursor.getInt(0) == -1) {
                                    continue
                                }
                                childMediaList.add(cursor.getInt(0))
                            } while (cursor.moveToNext())
                            cursor.close()
                        }
                        return childMediaList
                    }
                })
        if (mediaIds.isEmpty()) {
            return null
        }
        // The title is the matched query text when present, otherwise the scene name for the
        // current language. The intent opens the album page with fixed id and from-type parameters
        // and tag=true.
        baseSuggestion = BaseSuggestion()
        baseSuggestion.suggestionTitle = title
        baseSuggestion.suggestionSource = this
        baseSuggestion.suggestionMediaIds = TextUtils.join(",", mediaIds)
        baseSuggestion.suggestionExtraData = node.knowledgeId
        baseSuggestion.intentActionURI = GalleryContract.Common.URI_ALBUM_PAGE.buildUpon()
                .appendQueryParameter("query", title)
                .appendQueryParameter("id", "2147383644")
                .appendQueryParameter("extra_from_type", "1016")
                .appendQueryParameter("tag", "true").toString()
        setSuggestIcon(baseSuggestion, node)
        // With no cover, nothing is cached, so the next call for this scene tries again.
        if (baseSuggestion.suggestionIcon == null) {
            ("no images found, skip " + baseSuggestion.suggestionTitle).logw("LocalSceneSource")
            return null
        }
        // The cache lives in the companion object, so every LocalSceneSource instance sees and
        // overwrites the same entries.
        mSuggestionCache[node.knowledgeId] = baseSuggestion
        mCreateSuggestionTimeCost += System.currentTimeMillis() - startTime
        return baseSuggestion
    }

    /**
     * The cover preference here runs the other way from createSuggestionFromCursor: localFile
     * first, then thumbnailFile, then microthumbfile. Only the first row is used. With no rows or
     * no childMedias the icon is left as it was, which on a cache hit keeps the previous icon.
     */
    fun setSuggestIcon(suggestion: BaseSuggestion, node: SceneTagNode) {
        if (node.childMedias == null || node.childMedias!!.isEmpty()) {
            return
        }
        val icon: String? = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(),
                GalleryContract.Media.URI,
                PROJECTION,
                "(sha1 NOT NULL AND alias_hidden = 0 AND alias_rubbish = 0 AND localGroupId != -1000) AND (_id IN (?))",
                arrayOf<String?>(TextUtils.join(",", node.childMedias!!)),
                null,
                object : SafeDBUtil.QueryHandler<String?> {
                    override fun handle(cursor: Cursor?): String? {
                        if (cursor != null && cursor.moveToFirst()) {
                            var cover = cursor.getString(3)
                            if (TextUtils.isEmpty(cover)) {
                                cover = cursor.getString(2)
                            }
                            if (TextUtils.isEmpty(cover)) {
                                cover = cursor.getString(1)
                            }
                            cursor.close()
                            return cover
                        }
                        return null
                    }
                })
        if (icon != null) {
            suggestion.suggestionIcon = Scheme.FILE.wrap(icon)
        }
    }

    fun isShouldForceQuery(queryInfo: QueryInfo?): Boolean {
        queryInfo ?: return false
        val type = queryInfo.getParam("type")
        // True only when the "query" param is empty and "type" names the tag-list section; a null
        // queryInfo gives false.
        return TextUtils.isEmpty(queryInfo.getParam("query")) && SectionType.fromName(type) == SectionType.SECTION_TYPE_TAG_LIST
    }

    /**
     * Every pair compares as equal, so this method imposes no ordering of its own.
     */
    override fun sort(suggestion1: Suggestion, suggestion2: Suggestion, query: String?, searchInfo: QueryInfo?): Int {
        return 0
    }

    /**
     * The cache is a mutable static map shared by all instances and cleared only when
     * querySuggestion consumes the feedback flag. The knowledgeIds in specialKnowledgeId get
     * date-ordered item lists in createListSuggestion.
     */
    companion object {
        @JvmField
        var mSuggestionCache: HashMap<String, Suggestion?> = HashMap<String, Suggestion?>()
        @JvmField
        val specialKnowledgeId: Set<String> = setOf("/mi/2005")
    }

}
