/*
 * Answers people searches from local face clusters, but only when local people search is enabled.
 * Cluster rows come from the database for an empty query word and from a companion-level cache
 * otherwise. NLU name or relation hints take priority, and are handled by nluQueryResult. Without
 * them, every cluster's name and displayed relation are scored against the word, and hits become
 * suggestions listing the cluster's face photos. queryPeopleItem fills the cache and registers a
 * content observer on the face cluster URI. A change notification clears the cache and unregisters
 * the observer, so the next lookup reloads.
 */
package com.miui.gallery.search.core.source.local

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import androidx.sqlite.db.CursorSpec

import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.assistant.model.FaceClusterInfo
import com.miui.gallery.assistant.model.FaceInfo
import com.miui.gallery.card.ui.mediaCollection.PeopleDBUtils
import com.miui.gallery.cloud.peopleface.FaceAlbumUtil
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.model.PeopleContactInfo
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.search.SearchConstants
import com.miui.gallery.search.core.QueryInfo
import com.miui.gallery.search.core.suggestion.BaseSuggestion
import com.miui.gallery.search.core.suggestion.FaceRegionSuggestionExtras
import com.miui.gallery.search.core.suggestion.RankInfo
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.search.utils.LocalFaceLoadHelper
import com.miui.gallery.search.utils.MatchUtils
import com.miui.gallery.search.utils.depend.AiCoreSupportHelper
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.logger.logw

import java.util.Collections
import java.util.HashMap

/**
 * 功能，
 *   1. 搜索人像。
 */
class LocalPeopleFaceSource(context: Context): LocalMergeAILocationDailySource(context) {
    /**
     * Clears the inherited cache first, then empties the shared cluster cache and unregisters the
     * observer, so the next lookup with a word goes back to the database.
     */
    override fun clearCache(){
        super.clearCache()
        release()
    }
    override fun getName() : String {
        return "LocalPeopleFaceSource"
    }

    /**
     * Returns null rather than an empty list when local people search is off. NLU hints take the
     * nluQueryResult path. Otherwise each cluster is scored directly and the cost is tracked.
     */
    override fun querySuggestion(word: String?, queryInfo: QueryInfo?): List<Suggestion>? {
        if (!FaceAlbumUtil.isLocalPeopleIsEnable()) {
            "Now is Sync Mode, not do local source search".logw("LocalSceneSource")
            return null
        }
        val timeStamp = System.currentTimeMillis()
        val result = ArrayList<Suggestion>()
        // Kotlin's toInt throws NumberFormatException on a non-numeric num parameter; a missing
        // parameter or missing queryInfo gives null, and 100 is used instead.
        val num = queryInfo?.getParam("num")?.toInt()
        val wordEmpty = TextUtils.isEmpty(word)
        // An empty word always reloads from the database, which also refreshes the shared cache; a
        // non-empty word reuses the cache and queries only when it is empty.
        val list = if (wordEmpty) {
            queryPeopleItem(mContext, num ?: 100)
        } else {
            queryPeopleItemFromCache(mContext, 100)
        }
        // 匹配的时候同时匹配relation
        if (queryInfo != null) {
            val relationName = queryInfo.getParam("query_nlu_people_name")
            val relation = queryInfo.getParam("query_nlu_people_releation")
            // If either hint is non-empty, the result comes entirely from nluQueryResult, and this
            // early return skips the duration tracking below.
            if (!TextUtils.isEmpty(relationName) || !TextUtils.isEmpty(relation)) {
                return nluQueryResult(mContext, list, queryInfo, relationName, relation)
            }
        }

        // 直接query匹配
        for (faceCluster in list){
            // Yields the best score among name, displayed relation and, for the myself cluster,
            // "我", along with the text that produced it; an empty word gives whatever isSimilarStr
            // scores for an empty string.
            val info = getSimilarAndMatchText(faceCluster, word.orEmpty())
            val similarResult = info.first
            val matchText = info.second
            DefaultLogger.d("LocalPeopleFaceSource", "query ${faceCluster.faceName} and $word similar is $similarResult")
            // With an empty word every cluster that has faces is accepted regardless of score;
            // otherwise the best score must reach 0.79.
            if (TextUtils.isEmpty(word) || similarResult >= 0.79f) {
                // createSuggestion returns null for a cluster with no remaining faces, and such
                // clusters are dropped here.
                val suggestion = createSuggestion(faceCluster, similarResult, queryInfo)?: continue
                // Holds whenever the matched text is no longer than the query, including the empty
                // match text returned when nothing scored; the cluster's media ids are then handed
                // to LocalAiSearchHelper with the word and matched text.
                if (matchText.length <= word.orEmpty().length) {
                    val list = suggestion.suggestionMediaIds.split(",").toMutableList()
                    LocalAiSearchHelper.addPeopleDependData(word.orEmpty(), matchText, list)
                }
                val suggestionExtras = suggestion.suggestionExtras
                if (suggestionExtras is FaceRegionSuggestionExtras) {
                    // Records which text won the match (name, relation text or "我") so later
                    // consumers of the extras can read it under match_text.
                    suggestionExtras.mExtras["match_text"] = matchText
                }
                result.add(suggestion)
            }
        }

        // Duration and result count are sent to TrackController only on this direct-match path.
        val duration  = System.currentTimeMillis() - timeStamp
        "time cost $duration".logw("LocalPeopleFaceSource")
        val params = HashMap<String, Any>()
        params["tip"] = "403.50.0.1.28953"
        params["duration"] = duration
        params["count"] = result.size
        TrackController.trackStats(params)
        return result
    }

    /**
     * Both name and relation are comma-separated lists. The same cluster can pass through the
     * name, pet, "我" and relation checks in turn. selectedCluster stops a non-pet cluster from
     * being added twice by the name, myself and relation branches. The pet branch does not record
     * ids. The query parameter must be present whenever name or a matching relation is non-null,
     * because the calls below use !! on it.
     */
    fun nluQueryResult(context: Context, list: List<FaceClusterInfo>, queryInfo: QueryInfo, name: String?, relation: String?) : List<Suggestion>{
        val result  = ArrayList<Suggestion>()
        if (list.isEmpty()) {
            return result
        }
        val query = queryInfo.getParam("query")
        // 可能是多个远亲有相同relation，加入到已回归列表中，防止id重复
        val selectedCluster = ArrayList<Long>()
        for (faceCluster in list) {
            if (name != null) {
                val names = name.split(",")
                // Pet clusters never match by name; they are handled by the query match just
                // below.
                if (!faceCluster.isPetCluster && names.contains(faceCluster.faceName) && !selectedCluster.contains(faceCluster.clusterId)) {
                    selectedCluster.add(faceCluster.clusterId)
                    // The score compares the cluster name with the full query text, not with the
                    // NLU name list.
                    val similarResult = MatchUtils.isSimilarStr(faceCluster.faceName, queryInfo.getParam("query"))
                    val suggestion = createSuggestion(faceCluster, similarResult, queryInfo)
                    if (suggestion != null) {
                        if (AiCoreSupportHelper.shouldMergeCoreAndLocalAiResult()) {
                            val list = suggestion.suggestionMediaIds.split(",").toMutableList()
                            LocalAiSearchHelper.addPeopleDependData(query!!, getName(), list)
                        }
                        result.add(suggestion)
                    }
                }
                // 宠物聚类直接用query匹配
                val info = getSimilarAndMatchText(faceCluster, query!!)
                val similarResult = info.first
                if (faceCluster.isPetCluster && similarResult >= 0.79f) {
                    val suggestion = createSuggestion(faceCluster, similarResult, queryInfo)
                    if (suggestion != null) {
                        result.add(suggestion)
                    }
                }
            }

            if (relation != null) {
                val relationList = relation.split(",")
                // A "我" entry selects the cluster whose relation type is myself, with a fixed
                // score of 0.9 instead of a string comparison.
                if (relationList.contains("我") && !selectedCluster.contains(faceCluster.clusterId)
                    &&faceCluster.relationType == PeopleContactInfo.Relation.myself.relationType) {
                    selectedCluster.add(faceCluster.clusterId)
                    val similarResult = 0.9f
                    val suggestion = createSuggestion(faceCluster, similarResult, queryInfo)
                    if (suggestion != null) {
                        if (AiCoreSupportHelper.shouldMergeCoreAndLocalAiResult()) {
                            val list = suggestion.suggestionMediaIds.split(",").toMutableList()
                            LocalAiSearchHelper.addPeopleDependData(query!!, getName(), list)
                        }
                        result.add(suggestion)
                    }
                }
                // For example, relation "我,妈妈" splits into two entries: the myself cluster is
                // taken by the branch above, and a cluster whose displayed relation equals 妈妈 is
                // taken here.
                val relationText = getDisplayRelationText(faceCluster)
                if (relationList.contains(relationText) && !selectedCluster.contains(faceCluster.clusterId)) {
                    DefaultLogger.d("LocalPeopleFaceSource", "nluQueryResult, relationList - $relationList contains relationText - $relationText" )
                    selectedCluster.add(faceCluster.clusterId)
                    val similarResult = MatchUtils.isSimilarStr(relationText, queryInfo.getParam("query"))
                    val suggestion = createSuggestion(faceCluster, similarResult, queryInfo)
                    if (suggestion == null) {
                        // Being the last step of the loop body, continue here only skips adding
                        // this cluster.
                        continue
                    }
                    if (AiCoreSupportHelper.shouldMergeCoreAndLocalAiResult()) {
                        val list = suggestion.suggestionMediaIds.split(",").toMutableList()
                        LocalAiSearchHelper.addPeopleDependData(query!!, getName(), list)
                    }
                    result.add(suggestion)
                }
            }
        }
        return result
    }

    /**
     * Ties between name and relation scores go to the name. For a myself cluster, the score
     * against "我" replaces the relation score only when it is strictly higher. For example, name
     * score 0.5 and "我" score 1.0 yield (1.0, "我"). When both scores are zero the result is (0f,
     * ""), which fails any positive threshold.
     */
    fun getSimilarAndMatchText(faceCluster: FaceClusterInfo, query: String): Pair<Float, String> {
        var similarityResult = MatchUtils.isSimilarStr(faceCluster.faceName, query)
        var relationText = getDisplayRelationText(faceCluster)
        var tempResult = MatchUtils.isSimilarStr(relationText, query)
        if (faceCluster.relationType == PeopleContactInfo.Relation.myself.relationType) {
            val myselfResult = MatchUtils.isSimilarStr("我", query)
            if (myselfResult > tempResult) {
                tempResult = myselfResult
                relationText = "我"
            }
        }
        // If both scores are equal and non-zero, the name branch wins and the match text becomes
        // faceName.
        if (similarityResult != 0f || tempResult != 0f) {
            if (similarityResult >= tempResult) {
                relationText = faceCluster.faceName
            } else {
                similarityResult = tempResult
            }
            return Pair(similarityResult, relationText)
        }
        return Pair(0f, "")
    }

    fun getDisplayRelationText(faceCluster: FaceClusterInfo): String {
        val displayText: String
        // A user-defined relation shows its stored custom text, with null turned into an empty
        // string; other relation types use the label from PeopleContactInfo.getRelationShow.
        if (faceCluster.relationType == PeopleContactInfo.Relation.userDefine.relationType) {
            // relationText maybe null
            displayText = faceCluster.relationText ?: ""
        } else {
            displayText = PeopleContactInfo.getRelationShow(faceCluster.relationType)
        }
        return displayText
    }

    override fun match(queryInfo: QueryInfo): Boolean {
        return super.match(queryInfo)
    }

    override fun getSectionType(): SearchConstants.SectionType {
        return SearchConstants.SectionType.SECTION_TYPE_PEOPLE
    }
    /**
     * Extends the inherited search types with the people result list, preload and external full
     * searches.
     */
    override fun getSupportSearchTypes(): Array<SearchConstants.SearchType> {
        return super.getSupportSearchTypes().plus(SearchConstants.SearchType.SEARCH_TYPE_PEOPLE_RESULT_LIST)
            .plus(SearchConstants.SearchType.SEARCH_TYPE_PRELOAD)
            .plus(SearchConstants.SearchType.SEARCH_TYPE_EXTERNAL_FULL)
    }
    /**
     * Returns null if the cluster has no qualifying faces. Media ids are all face media ids joined
     * in query order without deduplication: faces on media 10, 12 and 12 give "10,12,12". The icon
     * comes from the cover face.
     */
    fun createSuggestion(faceCluster: FaceClusterInfo, similarityResult: Float, queryInfo: QueryInfo?): Suggestion? {
        val faceInfos = queryAllFaceInfo(faceCluster)
        if (faceInfos.isEmpty()) {
            return null
        }
        val suggestion = BaseSuggestion()
        suggestion.suggestionTitle = if (TextUtils.isEmpty(faceCluster.faceName)) {
            mContext.getString(R.string.people_page_unname)
        } else {
            faceCluster.faceName
        }
        suggestion.suggestionSubTitle = if (faceCluster.isPetCluster) {
            mContext.getString(R.string.search_sub_pet)
        } else {
            mContext.getString(R.string.people_page_label)
        }
        suggestion.suggestionSource = this
        suggestion.suggestionMediaIds = TextUtils.join(",", faceInfos.map { it.mediaId })
        suggestion.sectionTypeString = getSectionType().name
        suggestion.suggestionId = faceCluster.clusterId.toString()
        val extras = FaceRegionSuggestionExtras()
        suggestion.suggestionExtras = extras
        suggestion.suggestionSimilarityResult = similarityResult
        suggestion.rankInfo = RankInfo.createDefaultRankInfo(similarityResult)
        // The cover face is the one whose faceId equals the cluster's coverServerId; if none
        // matches, -1 is passed as the media id.
        val faceInfo = faceInfos.firstOrNull { it.faceId == faceCluster.coverServerId }
        val info = LocalFaceLoadHelper.fetchPathAndIdByMediaId(faceInfo?.mediaId?: -1)
        // 没有本地路径时使用人脸图片uri
        val iconUri = if (TextUtils.isEmpty(info.second)) {
            "image://people?serverId=${info.first}"
        } else {
            info.second
        }
        suggestion.suggestionIcon = iconUri
        // Built after suggestionIcon is set, because face_album_cover reads it; the people album
        // page receives the cluster's ids, relation type and icon through these parameters.
        suggestion.intentActionURI = GalleryContract.Common.URI_PEOPLE_ALBUM_PAGE.buildUpon()
            .appendQueryParameter("query", faceCluster.faceName ?: "")
            .appendQueryParameter("clusterType", faceCluster.clusterType)
            .appendQueryParameter("groupId", faceCluster.clusterId.toString() + "")
            .appendQueryParameter("album_group_server_id", faceCluster.serverClusterId)
            .appendQueryParameter("localId", faceCluster.rowId.toString() + "")
            .appendQueryParameter("relationType", faceCluster.relationType.toString() + "")
            .appendQueryParameter("face_album_cover", suggestion.suggestionIcon)
            .appendQueryParameter(
                "face_position_rect",
                LocalFaceLoadHelper.faceRegionToString(extras.regionRectF)
            )
            .toString()
        return suggestion
    }

    //*******************************Query******************************************

    //查询聚类下所有人脸
    fun queryAllFaceInfo(faceCluster: FaceClusterInfo): List<FaceInfo> {
        // Selects faces in this cluster while excluding faceFlag values 4, 8 and 512. The explicit
        // IS NULL clause is needed because in SQL a NULL flag makes the != tests NULL, so without
        // it unflagged faces would be dropped. The !! throws if the entity manager returns null.
        return GalleryEntityManager.getInstance().query(
            FaceInfo::class.java, null,
            "groupId = " + faceCluster.clusterId
                    + " AND ((faceFlag != 4 AND faceFlag != 8 AND faceFlag != 512 ) OR (faceFlag IS NULL))",
            null,
            null,
            null,
            null,
            null,
            CursorSpec.FORWARD_ONLY
        )!!
    }

    /**
     * The observer and cache live in the companion, so they are shared by every instance of this
     * source.
     */
    companion object{
        // 人脸聚类变化时清空缓存
        val observer by lazy {
            // Built on the main looper, so onChange runs on the main thread.
            object : ContentObserver(Handler(Looper.getMainLooper())) {
                override fun onChange(selfChange: Boolean) {
                    super.onChange(selfChange)
                    DefaultLogger.w("LocalPeopleFaceSource", "people uri change")
                    // The observer acts once per registration: after a change it clears the cache
                    // and detaches itself until queryPeopleItem registers it again.
                    release()
                    GalleryApp.sGetAndroidContext().contentResolver.unregisterContentObserver(this)
                }
            }
        }
        /**
         * Wrapped with Collections.synchronizedList, so each clear, add or copy call is
         * synchronized on its own; clear followed by addAll in queryPeopleItem is two separate
         * calls.
         */
        private var cache= Collections.synchronizedList(mutableListOf<FaceClusterInfo>())

        /**
         * The cache is always replaced with the fresh list, but the observer is registered only
         * when clusters exist; an empty result leaves the cache empty, so cached lookups keep
         * querying the database.
         */
        fun queryPeopleItem(ctx: Context, number: Int) : List<FaceClusterInfo> {
            val list=  PeopleDBUtils.queryFaceClusterFromSearch(ctx)
            if (list.isNotEmpty()) {
                registerObserver()
            }
            cache.clear()
            cache.addAll(list)
            return list
        }
        fun registerObserver() {
            // Unregistering first keeps a single registration of the shared observer however often
            // this runs; false means only notifications for the cluster URI itself, not its
            // descendants, are observed.
            GalleryApp.sGetAndroidContext().contentResolver.unregisterContentObserver(observer)
            GalleryApp.sGetAndroidContext().contentResolver.registerContentObserver(
                GalleryContract.FaceClusterInfo.FACE_CLUSTER_INFO_URI,
                false,
                observer
            )
        }
        /**
         * Returns a copy of the cache so callers iterate outside the synchronized list; an empty
         * cache falls through to a database query, which refills it.
         */
        fun queryPeopleItemFromCache(ctx: Context, number: Int) : List<FaceClusterInfo> {
            return if (cache.isNotEmpty()) {
                cache.toMutableList()
            } else {
                queryPeopleItem(ctx,number)
            }
        }

        /**
         * Also called from the observer callback and from clearCache; unregistering an observer
         * that is not registered is allowed by ContentResolver.
         */
        fun release() {
            cache.clear()
            GalleryApp.sGetAndroidContext().contentResolver.unregisterContentObserver(observer)
        }
    }
}
