/*
 * Ranks, de-duplicates, mixes and burst-collapses lists of search suggestions, always working on
 * lists the caller owns. The comparators rank by weight, recommend score and similarity, and push
 * albums behind other types on ties. onlySortSuggestion sorts, folds duplicate media ids into
 * extra weight, then sorts again; resetMediaSuggestionList runs it before dropping AI search
 * entries. mixBanner and createSuggestion query the cloud table to build fixed-weight media
 * suggestions. filterBurstMedia queries media rows and, when bursts are grouped, rebuilds the list
 * with one entry per group.
 */
package com.miui.gallery.search.core.resultprocessor

import android.database.Cursor
import android.text.TextUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.search.SearchConstants
import com.miui.gallery.search.SearchConstants.SectionType
import com.miui.gallery.search.core.source.local.LocalAiSearchHelper
import com.miui.gallery.search.core.suggestion.MediaItemSuggestion
import com.miui.gallery.search.core.suggestion.RankInfo
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.search.core.suggestion.SuggestionRankScoreCreator
import com.miui.gallery.search.guideword.search.IGuideWordSearch
import com.miui.gallery.util.BurstFilterCursor
import com.miui.gallery.util.SafeDBUtil
import java.util.Collections

/**
 * 搜索结果的排序、去重、混合与连拍过滤工具
 */
class SectionResultSortUtils {

    companion object {
        private const val TAG = "SectionResultSortUtils"

        /**
         * Orders higher suggestionSimilarityResult first: o1 0.9 and o2 0.5 give a result of -0.4,
         * so it returns -1 and o1 goes first. When similarities are equal, an album goes after a
         * non-album. A null side, or two equal suggestions, compare as 0.
         */
        val similarComparator = Comparator<Suggestion> { o1, o2 ->
            if (o1 == null || o2 == null) {
                return@Comparator 0
            }
            if (o1 == o2) {
                return@Comparator 0
            }
            // Only the sign of this float difference is used below, so small gaps such as 0.3
            // against 0.2 still order the pair instead of being truncated to an int 0.
            val result = o2.suggestionSimilarityResult - o1.suggestionSimilarityResult
            if (result == 0F) {
                // 相似度相同时，相册放后面
                if (o1.sectionType == SectionType.SECTION_TYPE_ALBUM) {
                    if (o2.sectionType == SectionType.SECTION_TYPE_ALBUM) 0 else 1
                } else if (o2.sectionType == SectionType.SECTION_TYPE_ALBUM) {
                    -1
                } else {
                    0
                }
            } else {
                if (result > 0) 1 else -1
            }
        }

        /**
         * Descending order by rankInfo weight, then by recommendScore. If either side or its
         * rankInfo is null, the pair compares as equal.
         */
        private val suggestionComparator = Comparator<Suggestion> { o1, o2 ->
            if (o1 == null || o2 == null) {
                return@Comparator 0
            }
            val rankInfo1 = o1.rankInfo ?: return@Comparator 0
            val rankInfo2 = o2.rankInfo ?: return@Comparator 0

            // 权重相同时再比较推荐分
            if (rankInfo1.weight > 0 || rankInfo2.weight > 0) {
                val weightDiff = rankInfo2.weight - rankInfo1.weight
                if (weightDiff != 0) {
                    return@Comparator weightDiff
                }
            }

            // Example: scores 0.4 for o1 and 0.7 for o2 give a difference of 0.3 > 0, so it
            // returns 1 and o2 goes first.
            if (rankInfo2.recommendScore - rankInfo1.recommendScore == 0F) {
                0
            } else {
                if (rankInfo2.recommendScore - rankInfo1.recommendScore > 0) 1 else -1
            }
        }

        @JvmField
        val CAN_MIX_SECTION = arrayListOf(SectionType.SECTION_TYPE_PEOPLE, SectionType.SECTION_TYPE_LOCATION, SectionType.SECTION_TYPE_DAILY)

        /**
         * Banner排序：OCR优先，其次按权重、推荐分，推荐分相同时相册放后面
         */
        fun sortBannerSuggestion(bannerSuggestion: List<Suggestion>): List<Suggestion> {
            // sortedWith returns a new sorted list and leaves the input alone; if sorting throws,
            // the input list is returned in its original order.
            return try {
                bannerSuggestion.sortedWith { s1, s2 ->
                    if (s1 == null || s2 == null) {
                        return@sortedWith 0
                    }
                    if (s1 == s2) {
                        return@sortedWith 0
                    }

                    // OCR suggestions go before every non-OCR suggestion, whatever their rank.
                    if (isOcrTag(s1) && !isOcrTag(s2)) {
                        return@sortedWith -1
                    }
                    if (isOcrTag(s2) && !isOcrTag(s1)) {
                        return@sortedWith 1
                    }

                    val rankInfo1 = s1.rankInfo
                    val rankInfo2 = s2.rankInfo

                    // Without rankInfo on both sides, the order falls back to the similarity rules
                    // of similarComparator.
                    if (rankInfo1 == null || rankInfo2 == null) {
                        return@sortedWith similarComparator.compare(s1, s2)
                    }

                    if (rankInfo1.weight > 0 || rankInfo2.weight > 0) {
                        // Unlike suggestionComparator, this returns the weight difference even
                        // when it is 0, so two equal positive weights, say 5 and 5, compare as
                        // equal and never reach the score check.
                        return@sortedWith rankInfo2.weight - rankInfo1.weight
                    }

                    if (s1.rankInfo == null || s2.rankInfo == null) {
                        return@sortedWith similarComparator.compare(s1, s2)
                    }

                    // On equal scores an album goes last; two non-albums fall through to
                    // compareTo, which then yields 0.
                    if (s2.rankInfo.recommendScore == s1.rankInfo.recommendScore) {
                        //推荐概率一致时，相册优先放后面
                        if (s1.sectionType == SectionType.SECTION_TYPE_ALBUM) {
                            return@sortedWith if (s2.sectionType == SectionType.SECTION_TYPE_ALBUM) 0 else 1
                        }

                        if (s2.sectionType == SectionType.SECTION_TYPE_ALBUM) {
                            return@sortedWith -1
                        }
                    }

                    // Reversed operands give descending order of recommendScore.
                    s2.rankInfo.recommendScore.compareTo(s1.rankInfo.recommendScore)
                }
            } catch (e: Exception) {
                bannerSuggestion
            }
        }

        /**
         * Matches on the section type's string name, not on the sectionType value.
         */
        fun isOcrTag(suggestion: Suggestion): Boolean {
            return TextUtils.equals(SectionType.SECTION_TYPE_OCR.getName(), suggestion.sectionTypeString)
        }

        /**
         * The first sort puts the highest-ranked copy of each media id first, so that copy is kept
         * by the dedup step. The second sort is needed because the dedup step raises weights.
         */
        fun onlySortSuggestion(singleMediaItemList: MutableList<Suggestion>) {
            Collections.sort(singleMediaItemList, suggestionComparator)
            removeRepeatAndWeightingSuggestion(singleMediaItemList)
            Collections.sort(singleMediaItemList, suggestionComparator)
        }

        fun resetMediaSuggestionList(singleMediaItemList: MutableList<Suggestion>, queryText: String) {
            // 排序
            onlySortSuggestion(singleMediaItemList)

            // Runs after sorting, so removing AI search entries keeps the order of the rest.
            ensureRemoveClipResult(singleMediaItemList, queryText)
        }

        /**
         * Removes every SECTION_TYPE_AI_SEARCH entry in place, but only when
         * LocalAiSearchHelper.ignoreAiSearch accepts the query; otherwise, and for an empty list,
         * the list is unchanged.
         */
        fun ensureRemoveClipResult(
            list: MutableList<Suggestion>,
            queryText: String
        ) {
            if (list.isEmpty()) {
                return
            }
            if (LocalAiSearchHelper.ignoreAiSearch(queryText)) {
                DefaultLogger.w(TAG, "ensureRemoveClipResult: ready to remove clip result")
                val allData = ArrayList<Suggestion>()
                allData.addAll(list)
                // Iterating a copy lets entries be removed from the original list without changing
                // the collection being looped over.
                for (suggestion in allData) {
                    if (suggestion.sectionType == SectionType.SECTION_TYPE_AI_SEARCH) {
                        list.remove(suggestion)
                    }
                }
                return
            }
            return
        }

        /**
         * Keys on the suggestionMediaIds string: the first occurrence is stored with count 0, and
         * each later one is queued for removal and raises the count by one. Example: ids A, B, A,
         * A leave A=2 and B=0. Two A entries are removed, and the remaining A gains weight 2.
         */
        fun removeRepeatAndWeightingSuggestion(list: MutableList<Suggestion>) {
            val map = HashMap<String, Int>()
            val willRemove = ArrayList<Suggestion>()
            for (suggestion in list) {
                val key = suggestion.suggestionMediaIds
                val value = map[key]
                val count = if (value == null) {
                    0
                } else {
                    willRemove.add(suggestion)
                    value + 1
                }
                map[key] = count
            }
            DefaultLogger.w(TAG, "removeRepeatSuggestion:shouldRemove item size is ${willRemove.size},allSingleSize is ${list.size}")
            //除去重复项
            list.removeAll(willRemove.toSet())
            //按重复次数增加权重
            for (suggestion in list) {
                val count = map[suggestion.suggestionMediaIds]
                if (count != null && suggestion.rankInfo != null) {
                    // The duplicate count is added to the existing weight, which then lifts the
                    // entry in the re-sort by suggestionComparator.
                    suggestion.rankInfo.weight += count
                }
            }
        }

        /**
         * Returns an empty list when photograph is empty, before the people ids in allMediaResult
         * are reset. Otherwise the result holds only suggestions built from LocalAiSearchHelper's
         * mix ids, with duplicate ids merged through toSet.
         */
        fun mixBanner(photograph: List<Suggestion>, queryText: String, allMediaResult: MutableList<Suggestion>): List<Suggestion> {
            val result = mutableListOf<Suggestion>()
            if (photograph.isEmpty()) {
                return result
            }
            val mixData = LocalAiSearchHelper.getMixData()
            PeopleAiSearchHelper.resetPeopleSearchId(LocalAiSearchHelper.getPeopleResultMedia() ,allMediaResult)
            if (mixData != null && mixData.isNotEmpty()) {
                createSuggestion(mixData.toSet(), result)
            }
            return result
        }
        
        /**
         * The ids are joined with commas into an IN clause. The rest of the selection filters rows
         * by localGroupId, localFlag and serverStatus, and excludes groups whose album attributes
         * have bit 16 or 2048 set.
         */
        fun createSuggestion(insertMediaList: Set<String>, result: MutableList<Suggestion>) {
            DefaultLogger.w(TAG, "mix medias size is ${insertMediaList.size}")
            val selection = "_id IN (" + TextUtils.join(",", insertMediaList) +
                    ") AND localGroupId != -1000 AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND ( serverStatus IS NULL OR serverStatus = 'custom')  AND localGroupId NOT IN ( SELECT _id FROM album  WHERE attributes & 16 = 16 OR attributes & 2048 = 2048 )"
            SafeDBUtil.safeQuery(
                GalleryApp.sGetAndroidContext(),
                GalleryContract.Cloud.CLOUD_URI,
                IGuideWordSearch.PROJECTION,
                selection,
                null,
                null
            ) {
                // For each row, the first non-empty value of columns 1 to 3 of
                // IGuideWordSearch.PROJECTION becomes the icon; a row with none of them is
                // skipped.
                if (it != null && it.moveToFirst()) {
                    do {
                        val icon = if (!it.getString(1).isNullOrEmpty()) {
                            it.getString(1)
                        } else if (!it.getString(2).isNullOrEmpty()) {
                            it.getString(2)
                        } else if (!it.getString(3).isNullOrEmpty()) {
                            it.getString(3)
                        } else {
                            ""
                        }
                        if (icon.isNullOrEmpty()) {
                            // In a Kotlin do-while, continue jumps to the loop condition, so
                            // moveToNext still runs and skipped rows don't stall the cursor.
                            continue
                        }
                        val id: String = it.getString(0)
                        val item = MediaItemSuggestion()
                        item.suggestionMediaIds = id
                        item.coverMediaId = id
                        item.suggestionTitle = id
                        item.suggestionIcon = icon
                        item.duration = it.getLong(4)
                        item.mimeType = it.getString(5)
                        item.fileSize = it.getLong(6)
                        item.mediaWidth = it.getInt(7)
                        item.mediaHeight = it.getInt(8)
                        item.createTime = it.getLong(9)
                        item.location = it.getString(10)
                        // Similarity 1 and weight 10 make these entries rank ahead of any entry of
                        // lower positive weight under suggestionComparator; for example, weight 10
                        // sorts before weight 3.
                        item.suggestionSimilarityResult = 1F
                        item.sectionTypeString = SearchConstants.SectionType.SECTION_TYPE_SEARCH_BY_GUIDE_WORD.getName()
                        val rankInfo = RankInfo.createDefaultRankInfo(SuggestionRankScoreCreator.createGuideWordScore())
                        rankInfo.weight = 10
                        item.rankInfo = rankInfo
                        item.setSuggestionFrame(id, 0L)
                        result.add(item)
                    } while (it.moveToNext())
                }
            }
        }

        /**
         * Column 6 (_id) is read by index in filterBurstMedia and getBurstMedias, so its position
         * here must not change.
         */
        private val BURST_FILTER_PROJECTION = arrayOf(
            "localFile",
            "thumbnailFile",
            "microthumbfile",
            "mimeType",
            "duration",
            "size",
            "_id",
            "burst_group_id",
            "burst_index",
            "specialTypeFlags",
            "specialTypeFlagsNew",
            "is_time_burst"
        )

        /**
         * Takes the media ids from the suggestions, queries their rows, and wraps them in a
         * BurstFilterCursor. If the grouped count differs from the list size, the list is rebuilt
         * with one suggestion per group position. If no rows come back or the counts match, the
         * list is left as it is.
         */
        fun filterBurstMedia(singleMediaItemList: MutableList<Suggestion>) {
            val idList = ArrayList<String>(singleMediaItemList.size)
            for(suggestion in singleMediaItemList) {
                suggestion.run {
                    idList.add(suggestionMediaIds)
                }
            }
            val ids = TextUtils.join(",", idList)
            val selection = "_id IN (" + ids + ")"
            val order = String.format("INSTR %s", ids)
            SafeDBUtil.safeQuery(
                    GalleryApp.sGetAndroidContext(),
                    GalleryContract.Media.URI_ALL,
                    BURST_FILTER_PROJECTION,
                    selection,
                    null,
                    order
            ) {cursor ->
                if (cursor != null && cursor.count > 0) {
                    val burstFilterCursor = BurstFilterCursor(cursor)
                    val burstCount = burstFilterCursor.count
                    // Equal counts mean no rows were merged into groups, so the original list and
                    // its order are kept.
                    if (burstCount != singleMediaItemList.size) {
                        val tmp = ArrayList<Suggestion>()
                        tmp.addAll(singleMediaItemList)
                        // The copy in tmp keeps the originals for lookup; any suggestion not
                        // picked as a group's first row is dropped from the rebuilt list.
                        singleMediaItemList.clear()
                        for (pos in 0 until burstCount) {
                            val burstIndex = burstFilterCursor.getBurstFirstPicCursorIndex(pos)
                            if (burstIndex.isEmpty()) {
                                continue
                            }
                            // The first cursor index of a group supplies the id, which becomes the
                            // kept suggestion's coverMediaId.
                            val cursorIndex = burstIndex[0]
                            cursor.moveToPosition(cursorIndex)
                            val id = cursor.getString(6)

                            // A missing or non-MediaItemSuggestion match skips the group, so that
                            // media leaves the result.
                            val item = getOriginMediaSuggestion(tmp, id)
                            if (item == null) {
                                continue
                            }

                            item.coverMediaId = id
                            item.burst = burstFilterCursor.isBurstPosition(pos)
                            item.burstCount = burstFilterCursor.getBurstCount(pos)
                            item.timeBurst = burstFilterCursor.isTimeBurstPosition(pos)
                            item.allMedia = getBurstMedias(burstIndex, cursor)

                            singleMediaItemList.add(item)
                        }
                    }
                }
            }
        }

        /**
         * Moves the cursor to each given index and joins the column-6 ids with commas; the cursor
         * is left on the last index, and the caller repositions it on each iteration.
         */
        fun getBurstMedias(indexList: List<Int>, cursor: Cursor): String {
            val burstMedias = ArrayList<String>()
            for (index in indexList) {
                cursor.moveToPosition(index)
                val id = cursor.getString(6)
                burstMedias.add(id)
            }
            return TextUtils.join(",", burstMedias)
        }

        /**
         * Linear search for the first suggestion whose ids equal id. If that first match isn't a
         * MediaItemSuggestion, it returns null without checking later entries.
         */
        fun getOriginMediaSuggestion(list: MutableList<Suggestion>, id: String): MediaItemSuggestion? {
            for (suggestion in list) {
                if (TextUtils.equals(suggestion.suggestionMediaIds, id)) {
                    return suggestion as? MediaItemSuggestion
                }
            }
            return null
        }
    }
}
