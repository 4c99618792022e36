/*
 * Runs a similarity search between a text query and the gallery's local media, and turns the
 * matches into media suggestions in the AI-search section. getSuggestions only returns an empty
 * AI-search section whose extras mark it to be ignored. The real hits come from the companion's
 * queryAISuggestion. It picks the query text and then either asks the vision service to search by
 * text, or computes a text feature and searches a Lucene vision index. Both paths look up the
 * candidate ids in the cloud table through queryAiMedia, drop repeated media ids and wrap each
 * kept row with createNewSuggestion. mMinScore is set on the first feature-path query that finds
 * it null and is reused after that; the two score lists are companion state guarded by the class
 * lock.
 */
package com.miui.gallery.search.core.source.local

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.text.TextUtils
import com.google.common.collect.Lists
import com.mi.ailab.vision.clippostsdk.Clip
import com.miui.gallery.GalleryApp
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.cloudcontrol.CloudControlStrategyHelper
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.search.MediaVisionFeature
import com.miui.gallery.search.SearchConstants
import com.miui.gallery.search.core.QueryInfo
import com.miui.gallery.search.core.result.BaseSourceResult
import com.miui.gallery.search.core.result.SourceResult
import com.miui.gallery.search.core.source.AbstractSource
import com.miui.gallery.search.core.source.lucene.AICoreLuceneManager
import com.miui.gallery.search.core.suggestion.BaseSuggestionSection
import com.miui.gallery.search.core.suggestion.ListSuggestionCursor
import com.miui.gallery.search.core.suggestion.MediaItemSuggestion
import com.miui.gallery.search.core.suggestion.RankInfo
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.search.core.suggestion.SuggestionCursor
import com.miui.gallery.search.guideword.utils.SearchResultUtils
import com.miui.gallery.search.utils.MediaVisionFeatureResultInfo
import com.miui.gallery.search.utils.SearchClipManager
import com.miui.gallery.search.utils.SearchUtils
import com.miui.gallery.search.utils.depend.AiCoreSupportHelper
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.LiveDataBus
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.logger.logi
import com.miui.gallery.util.logger.logw
import java.util.Locale

/**
 * Instances hold no fields. createNewSuggestion builds a fresh one for each suggestion so the
 * suggestion can name its source.
 */
class LocalAISource(context: Context) : AbstractSource() {
    override fun getName(): String {
        return "LocalAISource"
    }

    /**
     * Answers every query with one result: an AI-search section whose cursor has no rows. The
     * media hits are produced separately by queryAISuggestion.
     */
    override fun getSuggestions(queryInfo: QueryInfo?): List<SourceResult<SuggestionCursor>> {
        // Clears anything posted under this key before answering. queryAISuggestion clears the
        // same key again just before scoring starts.
        LiveDataBus.get().clear("LocalAiSourceResult")
        val suggestionList: List<Suggestion> = ArrayList()
        val sourceResultList: MutableList<SourceResult<SuggestionCursor>> = ArrayList()
        val sectionType = SearchConstants.SectionType.SECTION_TYPE_AI_SEARCH
        val aiSearchResult = BaseSourceResult<SuggestionCursor>(
            queryInfo, this, BaseSuggestionSection(
                queryInfo, sectionType, ListSuggestionCursor(queryInfo, suggestionList), null, null, null, null
            )
        )
        val resultExtra = Bundle()
        // Flags this placeholder result in its extras so that readers of the extras can tell it
        // carries no hits.
        resultExtra.putBoolean("ignore_search_result", true)
        aiSearchResult.setResultExtras(resultExtra)
        sourceResultList.add(aiSearchResult)
        return sourceResultList
    }

    /**
     * The source takes part only when the device neither limits search to the lite mode nor
     * supports the full AI-core search. In that case the base class decides; otherwise the answer
     * is false.
     */
    override fun match(queryInfo: QueryInfo?): Boolean {
        if (!SearchUtils.isOnlySupportLiteSearch() && !AiCoreSupportHelper.isSupportAiCoreFullSearch()) {
            return super.match(queryInfo)
        }
        return false
    }

    override fun getSupportSearchTypes(): Array<SearchConstants.SearchType> {
        return arrayOf(
            SearchConstants.SearchType.SEARCH_TYPE_SUGGESTION,
            SearchConstants.SearchType.SEARCH_TYPE_SEARCH,
            SearchConstants.SearchType.SEARCH_TYPE_EXTERNAL_FULL,
            SearchConstants.SearchType.SEARCH_TYPE_EXTERNAL_MEDIA,
            SearchConstants.SearchType.SEARCH_TYPE_PRELOAD
        )
    }

    /**
     * The priority is the same fixed value whatever the query.
     */
    override fun getPriority(queryInfo: QueryInfo?): Int {
        return 1
    }

    companion object {
        /**
         * Holds null until a feature-path query reaches the lazy setup in queryAISuggestion, then
         * holds the global or regular minimum score from the cloud algorithm config. The !! reads
         * in getScoreFlag and the video pass rely on that setup having run earlier on the same
         * path.
         */
        var mMinScore: Float? = null
        /**
         * Both lists are cleared under the class lock at the start of each feature-path query.
         * mVideoScores then collects every video similarity of the query, under the same lock.
         */
        val mAllImageScores: MutableList<Float> = ArrayList()
        val mVideoScores: MutableList<Float> = ArrayList()
        /**
         * queryAiMedia reads the cursor by position, so this order is a contract: 0 to 2 are the
         * path candidates, 6 is the id, 9 is the serverType checked for video-domain queries, 10
         * is the creation time and 11 is the location. Reordering these entries breaks every
         * lookup.
         */
        private val PROJECTION: Array<String> = arrayOf(
            "localFile",
            "thumbnailFile",
            "microthumbfile",
            "mimeType",
            "duration",
            "size",
            "_id",
            "exifImageWidth",
            "exifImageLength",
            "serverType",
            "mixedDateTime",
            "location"
        )
        /**
         * Passed to LocalAiSearchHelper.getScoreFlag when the image threshold is computed. Nothing
         * in this file adds entries to it.
         */
        private val randomVector: MutableList<FloatArray> = ArrayList()

        /**
         * Entry point for the actual AI search. It decides the query text, runs one of the two
         * search backends, and records timing stats for the feature path. When defaultResult is
         * true, several early exits return suggestions for archiveIds instead of an empty list.
         * Any exception thrown anywhere inside is logged and turned into an empty list.
         */
        fun queryAISuggestion(
            originalQuery: String,
            searchText: String?,
            archiveIds: Set<String>,
            queryInfo: QueryInfo?,
            defaultResult: Boolean,
        ): List<Suggestion?> {
            return try {
                val startTime = System.currentTimeMillis()
                // This is true only when the NLU domain parameter equals "video". A null queryInfo
                // or a missing parameter gives false. The value flows into queryAiMedia, which
                // then skips rows whose serverType is "0" or "1".
                val domainVideo: Boolean =
                    (if (queryInfo != null && queryInfo.getParam("query_nlu_domain") != null) queryInfo.getParam(
                        "query_nlu_domain"
                    ) else null) == "video"
                logi("domainVideo is $domainVideo", "LocalAISource")

                // A disabled AI search or blank text ends the query before any NLU handling. This
                // exit ignores defaultResult.
                if (!SearchUtils.useAISearch(false) || searchText.isNullOrEmpty()) {
                    return ArrayList<Suggestion?>()
                }
                logi(
                    "Clip search query is: $searchText , sourceMediaId is ${archiveIds.size}",
                    "LocalAISource"
                )
                var isNeedAddTimeOrLocation = false
                // Without queryInfo, or without the NLU flag parameter, the raw text is used after
                // the helper's ignore words are removed. With the flag, the NLU body is used as it
                // is, without that removal.
                var finalQueryText = if (queryInfo != null) {
                    if (queryInfo.getParams() == null || !queryInfo.getParams()
                            .containsKey("query_nlu_flag")
                    ) {
                        LocalAiSearchTextUtils.removeIgnoreText(
                            searchText,
                            LocalAiSearchHelper.getDependSearchText().toTypedArray()
                        )
                    } else {
                        val locationText = queryInfo.getParam("query_nlu_location")
                        val timeText = queryInfo.getParam("query_nlu_time_text")
                        val nluBody = queryInfo.getParam("query_nlu_body")
                        //时间或地点包含在nlu body里时，需要补充时间地点的结果
                        isNeedAddTimeOrLocation =
                            timeText != null && timeText.isNotEmpty() && nluBody != null && nluBody.contains(
                                timeText
                            ) || locationText != null && locationText.isNotEmpty() && nluBody != null && nluBody.contains(
                                locationText
                            )
                        // When NLU found a time or a location but archiveIds is empty, the query
                        // stops with an empty result. It goes on only when that time or location
                        // text is part of the body.
                        if ((!TextUtils.isEmpty(locationText) || !TextUtils.isEmpty(timeText)) && archiveIds.isEmpty()) {
                            if (isNeedAddTimeOrLocation) {
                                logw(
                                    "time and location not null, sourceMediaId is null or empty, isNeedAddTimeOrLocation is true,continue with logic",
                                    "LocalAISource"
                                )
                            } else {
                                logw(
                                    "time and location not null, sourceMediaId is null or empty, isNeedAddTimeOrLocation is false,return empty",
                                    "LocalAISource"
                                )
                                return ArrayList<Suggestion?>()
                            }
                        }
                        // An empty body means there is nothing to search with. The archive media
                        // are returned instead when defaultResult allows it.
                        if (nluBody.isNullOrEmpty()) {
                            logw("nlu body is null return", "LocalAISource")
                            return if (defaultResult) {
                                defaultResult(searchText, archiveIds, domainVideo)
                            } else {
                                ArrayList<Suggestion?>()
                            }
                        }
                        nluBody
                    }
                } else {
                    LocalAiSearchTextUtils.removeIgnoreText(
                        searchText,
                        LocalAiSearchHelper.getDependSearchText().toTypedArray()
                    )
                }
                // People-name replacement runs on every branch, after the text has been chosen.
                finalQueryText = LocalAiSearchTextUtils.replacePeopleNameText(
                    finalQueryText, LocalAiSearchHelper.getPeopleNameData().toTypedArray()
                )
                logw("Clip search final query:$finalQueryText", "LocalAISource")
                // An empty final text only short-circuits when defaultResult is true; otherwise it
                // goes on to the search backends.
                if ((finalQueryText == null || finalQueryText.length == 0) && defaultResult) {
                    return defaultResult(searchText, archiveIds, domainVideo)
                }
                val searchClipManager = SearchClipManager.getInstance()
                // When the vision service can search by text, that path answers on its own. It
                // skips the text feature, the minimum score, the shared score lists and the stats
                // event.
                if (searchClipManager.isSupportQueryMediaVisionByText()) {
                    return doAiSearchByNewAICore(
                        finalQueryText,
                        archiveIds,
                        domainVideo,
                        isNeedAddTimeOrLocation
                    )
                }
                val mediaVisionFeatureResultInfo = searchClipManager.doTextFeature(
                    finalQueryText
                )
                logi(
                    "Clip text Feature, cost: " + (System.currentTimeMillis() - startTime) + " ",
                    "LocalAISource"
                )
                // A flag of 1 from the text-feature step is treated as an error. It gives the
                // archive fallback or an empty list.
                if (mediaVisionFeatureResultInfo.getFlag() == 1) {
                    DefaultLogger.d("LocalAISource", "FLAG_ERROR")
                    if (defaultResult) {
                        return defaultResult(searchText, archiveIds, domainVideo)
                    }
                    return ArrayList<Suggestion?>()
                }
                // The bus key and both shared score lists are reset before any scoring. The lists
                // are cleared under the same class lock that the video pass uses when it adds to
                // mVideoScores.
                LiveDataBus.get().clear("LocalAiSourceResult")
                synchronized(
                    LocalAISource::class.java
                ) {
                    mAllImageScores.clear()
                    mVideoScores.clear()
                }
                val suggestionResultList = ArrayList<Suggestion?>()
                // Lazy one-time setup. The global or the regular cloud minimum is chosen by
                // isUseGlobalAIScore at the moment this first runs, and later queries reuse that
                // value.
                if (mMinScore == null) {
                    mMinScore = if (SearchUtils.isUseGlobalAIScore()) CloudControlStrategyHelper.getAlgorithmConfig().aiClipMinScoreGlobal else CloudControlStrategyHelper.getAlgorithmConfig().aiClipMinScore
                }
                DefaultLogger.w("LocalAISource", "mMinScore:$mMinScore")
                // The Lucene search runs only when AI-core search is enabled. Otherwise the list
                // stays empty, but the stats event below is still sent with a count of 0.
                if (SearchUtils.useAISearchByAICore()) {
                    suggestionResultList.addAll(
                        doAiSearchByLucene(
                            finalQueryText,
                            archiveIds,
                            mediaVisionFeatureResultInfo,
                            domainVideo,
                            isNeedAddTimeOrLocation
                        )
                    )
                }
                val costTime = System.currentTimeMillis() - startTime
                logi(
                    "Clip similarity Result, cost: " +
                            costTime + ", size:" + suggestionResultList.size + " ", "LocalAISource"
                )
                // Records the cost, the hit count, the caller's original query and the text that
                // was searched, as one stats event.
                val param = HashMap<String, Any>()
                param["tip"] = "403.50.0.1.31429"
                param["duration"] = costTime
                param["count"] = suggestionResultList.size
                param["search_query_text"] = originalQuery
                param["search_result_text"] = searchText
                TrackController.trackStats(param)
                return suggestionResultList
            } catch (e: Exception) {
                DefaultLogger.e("LocalAISource", e)
                Lists.newArrayList<Suggestion?>()
            }
        }


        /**
         * Runs three passes over the Lucene hits. The image pass handles whole-item entries, the
         * video pass re-scores up to 20 videos frame by frame, and the time/location pass adds
         * archive media that no pass matched. mediaIds keeps one suggestion per media id across
         * all passes. The returned order follows the HashSet's iteration, not the score.
         */
        private fun doAiSearchByLucene(
            finalQuery: String,
            sourceMediaId: Set<String>,
            mediaVisionFeatureResultInfo: MediaVisionFeatureResultInfo,
            domainVideo: Boolean,
            isNeedAddTimeOrLocation: Boolean,
        ):
                List<Suggestion> {
            val suggestionResultList: HashSet<Suggestion> =
                HashSet<Suggestion>()
            val mediaIds = HashSet<String>()


            // The text feature sits under key -1L in the output map. Without it no index search
            // runs, but the time/location pass below still runs.
            val feature: FloatArray? = mediaVisionFeatureResultInfo.getOutput().get(-1L)
            if (feature != null) {
                val doTextFeatureEndTime = System.currentTimeMillis()
                //Clip设置FromCore标签
                LocalAiSearchHelper.setQueryFromCore(true)
                // Asks the index for up to 1000 hits. Each hit bundle carries media_id, score and
                // media_frame, and a video can appear once per frame.
                val queryVision =
                    AICoreLuceneManager.searchVision(feature, 1000)
                logi("result count is " + queryVision?.size, "LocalAISource")
                if (queryVision != null && queryVision.isNotEmpty()) {
                    logi(
                        "seach vision cost: " + (System.currentTimeMillis() - doTextFeatureEndTime),
                        "LocalAISource"
                    )
                    // An id can repeat here when a video has several frame hits. Repeats are
                    // harmless in the SQL IN list that queryAiMedia builds.
                    val luceneIds = ArrayList<String>()
                    for (bundle: Bundle? in queryVision) {
                        val mediaId: String? = bundle?.getString("media_id")
                        if (mediaId != null) {
                            luceneIds.add(mediaId)
                        }
                    }
                    val queryMediaStartTime = System.currentTimeMillis()
                    // checkMedia holds only the ids whose rows pass the cloud-table filter and
                    // have a usable path. The hit filter below drops all the others.
                    val checkMedia = queryAiMedia(luceneIds, domainVideo)
                    DefaultLogger.w("LocalAISource","lucene query media size is ${luceneIds.size}, checkMedia size is ${checkMedia.size},and queryAiMedia cost time is ${System.currentTimeMillis() - queryMediaStartTime}")
                    //去除没有通过检查的
                    val checkCurrentMediaQueryVision =
                        queryVision.filter {
                            val containsKey = checkMedia.containsKey(it.getString("media_id"))
                            if (!containsKey) {
                                DefaultLogger.i(
                                    "LocalAISource",
                                    "mediaID is " + it.getString("media_id") + ",it is " + it
                                )
                            }
                            containsKey
                        }
                    // The image threshold is mMinScore for short queries, as decided by
                    // useMinSource. For other queries it comes from LocalAiSearchHelper using the
                    // text feature and randomVector.
                    val scoreflag = getImageSearchScore(feature, finalQuery)

                    DefaultLogger.i(
                        "LocalAISource",
                        "scoreflag = " + scoreflag + ", scoreListsize = " + luceneIds.size + " checkedId:" + checkMedia.keys.toList()
                            .toString()
                    )
                    if (checkCurrentMediaQueryVision.isNotEmpty()) {
                        // The image pass is skipped for video-domain queries. It keeps hits whose
                        // frame is empty or negative, which are the whole-item entries; frame hits
                        // are left to the video pass.
                        if (!domainVideo) {
                            checkCurrentMediaQueryVision.filter {
                                val mediaFrame: String? = it.getString("media_frame")
                                if (TextUtils.isEmpty(mediaFrame)) {
                                    true
                                } else {
                                    mediaFrame!!.toInt() < 0
                                }
                            }
                                .forEach { bundle ->
                                    val score = bundle.getFloat("score") * 2 - 1
                                    val mediaId = bundle.getString("media_id")
                                    // The archiveIds restriction applies only when the set is
                                    // non-empty and no time/location supplement is wanted.
                                    if ((sourceMediaId.isEmpty() || isNeedAddTimeOrLocation || sourceMediaId.contains(
                                            mediaId
                                        )) && score > scoreflag
                                    ) {
                                        if (mediaId != null) {
                                            // The AiMedia in checkMedia is shared and mutated.
                                            // createNewSuggestion copies score and frame into the
                                            // suggestion at once, so later changes do not reach
                                            // suggestions already built.
                                            checkMedia[mediaId]?.let {
                                                it.score = score
                                                // A missing or empty frame string becomes 0. Any
                                                // other value must parse as a Long.
                                                it.frame =
                                                    bundle.getString("media_frame")?.takeIf { f -> f.isNotEmpty() }?.toLong() ?: 0L
                                                if (mediaIds.contains(it.mediaId)) {
                                                    logi(
                                                        "duplicate mediaID: $it", "LocalAISource"
                                                    )
                                                } else {
                                                    suggestionResultList.add(
                                                        createNewSuggestion(
                                                            finalQuery, it
                                                        )
                                                    )
                                                    mediaIds.add(it.mediaId)
                                                }
                                            }

                                        }
                                    }
                                }
                        }
                        // The video pass runs for both domains. It keeps frame hits (frame of 0 or
                        // more) whose mapped score is at least mMinScore. It sorts them by raw
                        // score, best first, applies the same archive restriction, and collects
                        // distinct ids in order of each video's best frame.
                        val videoIds = ArrayList<String>()
                        checkCurrentMediaQueryVision.filter {
                            val mediaFrame: String? = it.getString("media_frame")
                            val score = it.getFloat("score") * 2 - 1
                            if (score < mMinScore!! || TextUtils.isEmpty(mediaFrame)) {
                                false
                            } else {
                                mediaFrame!!.toInt() >= 0
                            }
                        }
                            .sortedByDescending { it.getFloat("score") }
                            .filter {
                                val mediaId = it.getString("media_id")
                                //需要仅在组合搜索中使用
                                sourceMediaId.isEmpty() || isNeedAddTimeOrLocation || sourceMediaId.contains(
                                    mediaId
                                )
                            }
                            .forEach {
                                val mediaId = it.getString("media_id")!!
                                if (!videoIds.contains(mediaId)) {
                                    videoIds.add(mediaId)
                                }
                            }

                        if (videoIds.isNotEmpty()) {
                            val startTime = System.currentTimeMillis()
                            // at most 20 videos are checked frame by frame
                            val finalIds: List<String?> =
                                if (videoIds.size > 20) videoIds.subList(0, 20) else videoIds
                            // Only frames with flag 0 of the chosen ids are fetched. The ids go
                            // into the IN list unquoted, as the index returned them.
                            val section = "flag = " + 0 + " AND " + "mediaId" + " in (" + TextUtils.join(
                                ",",
                                finalIds.toTypedArray()
                            ) + ")"
                            val res = LocalAiSearchHelper.queryMediaVisionFeatureBySection(section)
                            DefaultLogger.fd(
                                "LocalAISource",
                                "query mediaids " + finalIds.size + "  result size: " + res.size + " cost:" + (System.currentTimeMillis() - startTime)
                            )
                            // Groups every fetched frame feature under its media id, in the order
                            // the query returned them.
                            val dataMap = HashMap<String, java.util.ArrayList<FloatArray>>()
                            if (res.isNotEmpty()) {
                                for (d: MediaVisionFeature in res) {
                                    var visionList: java.util.ArrayList<FloatArray>? = java.util.ArrayList<FloatArray>()
                                    if (dataMap.containsKey(d.mediaid)) visionList =
                                        dataMap.get(d.mediaid)
                                    if (visionList != null) {
                                        visionList.add(d.visionFeature)
                                    }
                                    dataMap.put(d.mediaid, visionList!!)
                                }
                            }
                            val readlVideoResultMap: HashMap<String, Clip.ResultVideo> =
                                HashMap<String, Clip.ResultVideo>()
                            val queryVideoScores = ArrayList<Float>()
                            // Each video's frame list is compared with the text feature as a
                            // whole. The call returns the overall similarity, a sorted similarity,
                            // a begin frame and the add_search value used below.
                            for (datum in dataMap) {
                                val videoResult =
                                    SearchClipManager.getInstance()
                                        .getVideoSimilarityAndBeginFrame(
                                            mediaVisionFeatureResultInfo.getOutput()
                                                .get(-1L),
                                            datum.value
                                        )
                                readlVideoResultMap[datum.key] =
                                    videoResult
                                // Also kept in a per-query list, so the threshold below sees
                                // only this query's videos.
                                queryVideoScores.add(videoResult.video_similarity)
                                synchronized(LocalAISource::class.java) {
                                    mVideoScores.add(videoResult.video_similarity)
                                }
                            }
                            // The video threshold is mMinScore for short queries. For other
                            // queries it is derived from this query's video similarities and the
                            // length of the query text.
                            val finalScore: Float = if (useMinSource(finalQuery)) {
                                mMinScore!!
                            } else {
                                SearchClipManager.getInstance()
                                    .getBestVideoScore(queryVideoScores, finalQuery.length)
                            }

                            logw(
                                ("Clip search video score is: " + finalScore + " "),
                                "LocalAISource"
                            )
                            //对视频需要过滤出其中相似度较高的片段
                            for (result in readlVideoResultMap) {
                                // fill up to suggestion struct
                                val data = dataMap[result.key]
                                // frameCount counts the stored frame features actually found for
                                // the video, not the index hits.
                                val frameCount = data?.size ?: 0
                                DefaultLogger.i(
                                    "LocalAISource",
                                    "frameInfo: media " + result.key + " frame count is " + frameCount
                                )
                                // All three tests must pass. For example, with add_search 0.2, six
                                // frames give 1.2 and pass, while five frames give exactly 1.0 and
                                // fail the last test.
                                if (result.value.video_similarity > finalScore && result.value.add_search > 0.1 && result.value.add_search * frameCount > 1) {
                                    val media = checkMedia[result.key]
                                    if (media != null) {
                                        logi(
                                            "video need add, id  " + result.key + "  path " + media.path + " Clip similarityResult: " + result.value.video_similarity + ", sort similarity: " + result.value.sorted_similarity + ", add_search " + result.value.add_search + " ",
                                            "LocalAISource"
                                        )
                                        // A video suggestion takes the sorted similarity as its
                                        // score. Its begin frame is multiplied by 1000, so frame 3
                                        // becomes 3000.
                                        media.score = result.value.sorted_similarity
                                        media.frame = result.value.begin_frame * 1000L
                                        // Media already added by the image pass keep the
                                        // suggestion built there.
                                        if (mediaIds.contains(media.mediaId)) {
                                            logi("duplicate mediaID: $media", "LocalAISource")
                                        } else {
                                            suggestionResultList.add(createNewSuggestion(finalQuery, media))
                                            mediaIds.add(media.mediaId)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                DefaultLogger.i("LocalAISource", "text feature out put is null")
            }

            //时间和地点需要加上当前sourceMedia不在组合搜索中的片段，addTimeAndLocationMediaIds,并排在后面。
            if (isNeedAddTimeOrLocation) {
                //首先去组合搜索结果的交集
                val mapParam = sourceMediaId subtract mediaIds.intersect(sourceMediaId)


                if (mapParam.isNotEmpty()) {
                    // The supplement rows go through the same table filter and domainVideo check.
                    // Each one gets a low fixed score of 0.1 for both rank and similarity.
                    val map = queryAiMedia(mapParam.toList(), domainVideo)

                    for (item in map) {
                        val suggestion = createNewSuggestion(finalQuery, item.value)
                        suggestion.rankInfo.setRecommendScore(0.1f)
                        suggestion.suggestionSimilarityResult = (0.1f)
                        suggestionResultList.add(suggestion)
                    }
                }
            }
            DefaultLogger.w(
                "LocalAISource",
                "localAIsource doAiSearchByLucene end, result count: " + suggestionResultList.size
            )
            return suggestionResultList.toList()
        }


        /**
         * Lets the vision service search by text and keeps every hit whose media passes
         * queryAiMedia, with no score threshold. One suggestion is made per media id, best raw
         * score first, and archive media can be added afterwards. An empty answer from the service
         * falls back to the archive media.
         */
        private fun doAiSearchByNewAICore(
            finalQuery: String,
            sourceMediaId: Set<String>,
            domainVideo: Boolean,
            isNeedAddTimeOrLocation : Boolean
        ): List<Suggestion> {
            val startTime = System.currentTimeMillis()
            val doAiSearchResult = SearchClipManager.getInstance().queryMediaVisionByText(
                finalQuery, 1000
            )
            if (doAiSearchResult == null || doAiSearchResult.isEmpty()) {
                DefaultLogger.w(
                    "LocalAISource",
                    "doAiSearchByNewAICore: search result is empty"
                )
                // This fallback uses the searched text as the title base and drops null entries
                // from the list.
                return defaultResult(finalQuery, sourceMediaId = sourceMediaId, domainVideo).filterNotNull();
            }
            logw(
                ("doAiSearchByNewAICore seach vision cost: " + (System.currentTimeMillis() - startTime)),
                "LocalAISource"
            )
            val mediaIds = ArrayList<String>()
            for (bundle: Bundle? in doAiSearchResult) {
                val mediaId: String? = bundle?.getString("media_id")
                if (mediaId != null) {
                    mediaIds.add(mediaId)
                }
            }
            // The logged cost covers the service search and the id collection; the table lookup
            // runs after this log.
            logi("queryAiMedia cost: " + (System.currentTimeMillis() - startTime), "LocalAISource")
            val map = queryAiMedia(mediaIds, domainVideo)


            //去除没有通过检查的
            val checkCurrentMediaQueryVision =
                doAiSearchResult.filter {
                    val containsKey = map.containsKey(it.getString("media_id"))
                    if (!containsKey) {
                        DefaultLogger.i(
                            "LocalAISource",
                            "mediaID is " + it.getString("media_id") + ",it is " + it
                        )
                    }
                    containsKey
                }.sortedByDescending { it.getFloat("score") }
            val suggestionResultList =
                HashSet<Suggestion>()
            val mediaIds1 = HashSet<String>()

            // The score is mapped to 2s - 1 as in the Lucene path, for example 0.75 to 0.5, but
            // here it is stored without any threshold.
            checkCurrentMediaQueryVision.forEach { bundle ->
                val score = bundle.getFloat("score") * 2 - 1
                val mediaId = bundle.getString("media_id")
                //需要仅在组合搜索中使用
                if ((sourceMediaId.isEmpty() || isNeedAddTimeOrLocation || sourceMediaId.contains(
                        mediaId
                    ))
                ) {
                    if (mediaId != null) {
                        map[mediaId]?.let {
                            it.score = score
                            it.frame =
                                bundle.getString("media_frame")?.takeIf { f -> f.isNotEmpty() }?.toLong() ?: 0L
                            if (mediaIds1.contains(it.mediaId)) {
                                logi(
                                    "duplicate mediaID: $it", "LocalAISource"
                                )
                            } else {
                                suggestionResultList.add(
                                    createNewSuggestion(
                                        finalQuery, it
                                    )
                                )
                                mediaIds1.add(it.mediaId)
                            }
                        }

                    }
                }
            }


            //只有搜索结果不为空时才补充时间地点的结果
            if (suggestionResultList.isNotEmpty() && isNeedAddTimeOrLocation) {
                //首先去组合搜索结果的交集
                val mapParam = sourceMediaId subtract mediaIds1.intersect(sourceMediaId)
                if (mapParam.isNotEmpty()) {
                    val checkAddTimeMediaMap = queryAiMedia(mapParam.toList(), domainVideo)
                    for (item in checkAddTimeMediaMap) {
                        val suggestion = createNewSuggestion(finalQuery, item.value)
                        suggestion.rankInfo.setRecommendScore(0.1f)
                        suggestion.suggestionSimilarityResult = (0.1f)
                        suggestionResultList.add(suggestion)
                    }
                }
            }

            DefaultLogger.w(
                "LocalAISource",
                "localAIsource doAiSearchByNewAICore end, result count: " + suggestionResultList.size
            )
            return suggestionResultList.toList()
        }


        /**
         * True when the query text is shorter than three characters. Otherwise it is false on
         * non-international builds, and on international builds it is true for one or two
         * space-separated parts. For example, "red car" gives true and "a red car" gives false.
         */
        private fun useMinSource(originalQuery: String): Boolean {
            val length = originalQuery.length
            if (length < 3) {
                return true
            }
            if (!BaseBuildUtil.isInternational()) {
                return false
            }
            // Splits on single spaces, so "red  car" with two spaces yields three parts, one
            // empty, and gives false.
            val split =
                originalQuery.split(" ".toRegex()).toTypedArray()
            return if (split.size > 2) {
                false
            } else true
        }

        /**
         * One cloud-table row prepared for a suggestion. score and frame start at 0 and are
         * overwritten for each hit just before createNewSuggestion copies them.
         */
        private data class AiMedia(
            val path: String,
            val mimeType: String,
            val duration: Long,
            val size: Long,
            val mediaId: String,
            var score: Float = 0f,
            var frame: Long = 0,
            var mediaWidth: Int,
            var mediaHeight: Int,
            val createTime :Long,
            var location:String?
        )

        /**
         * Looks up the given ids in the cloud table and keeps only rows that pass the fixed
         * localGroupId, localFlag and serverStatus conditions and are outside the hidden albums.
         * Rows come newest first by mixedDateTime. The map is keyed by _id, and because
         * mutableMapOf keeps insertion order, iterating it gives that same newest-first order.
         */
        private fun queryAiMedia(
            checkedMediaIdList: List<String>,
            domainVideo: Boolean
        ): Map<String, AiMedia> {
            return SafeDBUtil.safeQuery(
                GalleryApp.sGetAndroidContext(),
                GalleryContract.Cloud.CLOUD_URI,
                PROJECTION,
                "_id in (${TextUtils.join(",", checkedMediaIdList)}) AND ${
                    String.format(
                        Locale.US,
                        "localGroupId != -1000  AND localFlag NOT IN(-1,2,11,15)  AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND ( serverStatus IS NULL OR serverStatus = 'custom')  AND localGroupId NOT IN ( %s )",
                        TextUtils.join(",", SearchResultUtils.queryHideAlbumIdList())
                    )
                }",
                null,
                "mixedDateTime DESC"
            ) { cursor: Cursor? ->
                val allCursor : MutableMap<String, AiMedia> = mutableMapOf()
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // For video-domain queries, rows whose serverType column is "0" or "1" are
                        // skipped; other queries keep every row.
                        val supportMimeType = setOf("0", "1")
                        if (!domainVideo || !supportMimeType.contains(cursor.getString(9))) {
                            // Uses the first non-empty value among microthumbfile, thumbnailFile
                            // and localFile. A row with none of these is skipped.
                            val path = cursor.getString(2)?.takeIf { it.isNotEmpty() }
                                ?: cursor.getString(1)?.takeIf { it.isNotEmpty() }
                                ?: cursor.getString(0)?.takeIf { it.isNotEmpty() }
                            if (!path.isNullOrEmpty()) {
                                val mediaId = cursor.getString(6)
                                val mu = AiMedia(
                                    path = path,
                                    mimeType = cursor.getString(3),
                                    duration = cursor.getLong(4),
                                    size = cursor.getLong(5),
                                    mediaId = mediaId,
                                    score = 0f,
                                    frame = 0L,
                                    mediaWidth = cursor.getInt(7),
                                    mediaHeight = cursor.getInt(8),
                                    createTime = cursor.getLong(10),
                                    location = if (cursor.isNull(11)) null else (cursor.getString(11))
                                )
                                allCursor[mediaId] = mu
                            }
                        }
                    } while (cursor.moveToNext())
                }
                allCursor
            }
        }

        private fun getImageSearchScore(featureText: FloatArray?, finalQuery: String): Float {
            return getScoreFlag(featureText, finalQuery)
        }

        /**
         * Reads mMinScore with !!, so it must only be reached after the lazy setup in
         * queryAISuggestion has run.
         */
        private fun getScoreFlag(floatArray: FloatArray?, originalQuery: String): Float {
            return if (useMinSource(originalQuery)) {
                mMinScore!!
            } else LocalAiSearchHelper.getScoreFlag(randomVector, floatArray, mMinScore!!)
        }

        /**
         * Copies one AiMedia into a suggestion. The title is the query text followed by the media
         * id, so "dog" with id 123 gives "dog123" and titles differ per media. The rank info is
         * built from the same score as the similarity, and the frame is recorded against the media
         * id.
         */
        private fun
                createNewSuggestion(
            originalQuery: String,
            media: AiMedia
        ): MediaItemSuggestion {
            val suggestion = MediaItemSuggestion()
            suggestion.setSuggestionTitle(
                originalQuery +
                        media.mediaId
            )

            suggestion.setSuggestionIcon(media.path)
            suggestion.setSuggestionMediaIds(media.mediaId)
            suggestion.setFileSize(media.size)
            suggestion.setMimeType(media.mimeType)
            suggestion.setDuration(media.duration)
            suggestion.setMediaWidth(media.mediaWidth)
            suggestion.setMediaHeight(media.mediaHeight)
            suggestion.setSectionTypeString(SearchConstants.SectionType.SECTION_TYPE_AI_SEARCH.getName())
            suggestion.suggestionSimilarityResult = (media.score)
            mMinScore?.let { it }
            suggestion.setSuggestionSource(LocalAISource(GalleryApp.sGetAndroidContext()))
            suggestion.setRankInfo(RankInfo.createDefaultRankInfo(media.score))
            suggestion.setSuggestionFrame(
                media.mediaId,
                media.frame
            )
            suggestion.createTime = media.createTime
            suggestion.location = media.location

            return suggestion
        }




        /**
         * Builds suggestions for the archive ids alone, with score 0 and frame 0, in the
         * newest-first order of queryAiMedia. An empty id set gives an empty list without any
         * query.
         */
        private fun defaultResult(
            originalQuery: String?,
            sourceMediaId: Set<String>,
            domainVideo: Boolean
        ): MutableList<Suggestion?> {
            val suggestionResultList: MutableSet<Suggestion?> = LinkedHashSet<Suggestion?>()
            if (sourceMediaId.isNotEmpty()) {
                val careMedia = queryAiMedia(sourceMediaId.toList(), domainVideo)
                careMedia.forEach {
                    suggestionResultList.add(createNewSuggestion(originalQuery ?: "", it.value))
                }
            }
            return suggestionResultList.toMutableList()
        }
    }
}
