/*
 * Merges single-media search suggestions from the AI core with local results, and folds AI core
 * OCR hits into the top banner. mixAiCoreAndLocalAiResult splits the input by section type and
 * hands each side to SectionResultSortUtils. It then builds one list in a fixed group order,
 * raising the weight of AI core items whose media ids also appear locally. filterAiCoreOcrResult
 * picks out the AI core OCR items. addAiOcrToBanner either merges them into the banner's existing
 * OCR suggestion or builds a new one through createOcrSuggestionByAiCoreOcrList.
 */
package com.miui.gallery.search.core.resultprocessor

import android.text.TextUtils
import android.util.Log
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.search.SearchConstants
import com.miui.gallery.search.core.suggestion.BaseSuggestion
import com.miui.gallery.search.core.suggestion.Suggestion

class AiCoreResultMixHelper {

    companion object {
        private const val TAG = "AiCoreResultMixHelper"

        /**
         * Section types that mark a suggestion as coming from the AI core; every other item in the
         * input counts as local.
         */
        private val aiCoreAiSectionType = arrayOf(
            SearchConstants.SectionType.SECTION_TYPE_TAG_AI_CORE,
            SearchConstants.SectionType.SECTION_TYPE_AI_SEARCH_AI_CORE
        )

        /**
         * Local section types that go ahead of unmatched AI core results even when their weight is
         * not positive.
         */
        private val localMixSectionType = arrayOf(
            SearchConstants.SectionType.SECTION_TYPE_PEOPLE_AI_SEARCH,
            SearchConstants.SectionType.SECTION_TYPE_SEARCH_BY_GUIDE_WORD
        )

        /**
         * Orders results found by both AI core and local search first, then local results of
         * mixed section types or positive weight, then the remaining AI core and local results.
         */
        @JvmStatic
        fun mixAiCoreAndLocalAiResult(
            queryText: String,
            singleMediaItemList: MutableList<Suggestion>
        ): MutableList<Suggestion> {
            val aiCoreList = singleMediaItemList.filter { aiCoreAiSectionType.contains(it.sectionType) }
                .toMutableList()
            val localList: MutableList<Suggestion>
            // With no AI core items the whole input is local, so it is reordered in place and the
            // same list object is returned.
            if (aiCoreList.isEmpty()) {
                Log.i(TAG, "mixData: no ai core list, deal by local rule...")
                SectionResultSortUtils.resetMediaSuggestionList(singleMediaItemList, queryText)
                return singleMediaItemList
            }
            // Membership uses Suggestion equality, so any item equal to an AI core item stays off
            // the local side.
            localList = singleMediaItemList.filter { !aiCoreList.contains(it) }.toMutableList()
            if (localList.isEmpty()) {
                Log.i(TAG, "mixData: no local ai result ,return ai list directly!")
                SectionResultSortUtils.onlySortSuggestion(singleMediaItemList)
                return singleMediaItemList
            }
            val finalList = ArrayList<Suggestion>()
            SectionResultSortUtils.onlySortSuggestion(aiCoreList)
            SectionResultSortUtils.resetMediaSuggestionList(localList, queryText)

            val mediaIdList = localList.map { it.suggestionMediaIds }

            // Matching is exact string equality of suggestionMediaIds: an AI core item with "5"
            // pairs with a local item with "5", but not with one holding "5,6".
            val aiCoreSameImageList = aiCoreList.filter {
                mediaIdList.contains(it.suggestionMediaIds)
            }
            val mixedList = aiCoreSameImageList.map {
                // This mutates the caller's suggestion objects, so the raised weight is also
                // visible outside the returned list; toSet drops duplicate entries and keeps their
                // order.
                it.rankInfo.weight++
                it
            }.toSet()

            if (mixedList.isNotEmpty()) {
                Log.i(TAG, "mixData: mix result size is ${mixedList.size}")
                finalList.addAll(mixedList)
                aiCoreList.removeAll {
                    mixedList.contains(it)
                }
                // Local items that show the same media as a mixed item are dropped, so each shared
                // image appears once, through its AI core entry.
                val aiCoreSet = mixedList.map { it.suggestionMediaIds }.toSet()
                localList.removeAll {
                    aiCoreSet.contains(it.suggestionMediaIds)
                }
            }

            val localMixList = localList.filter {
                // Local items relabelled by PeopleAiSearchHelper.resetPeopleSearchId carry weight
                // 10 and the people section type, so they land in this group.
                localMixSectionType.contains(it.sectionType) || it.rankInfo.weight > 0
            }.toSet()

            if (localMixList.isNotEmpty()) {
                Log.i(TAG, "mixData: local mix size is ${localMixList.size}")
                finalList.addAll(localMixList)
                localList.removeAll(localMixList)
            }

            // The final order is mixed, local mix, remaining AI core, then remaining local; each
            // group keeps the order its sort step left.
            if (aiCoreList.isNotEmpty()) {
                Log.i(TAG, "mixData: aiCore final result size is ${aiCoreList.size}")
                finalList.addAll(aiCoreList)
            }

            if (localList.isNotEmpty()) {
                Log.i(TAG, "mixData: local final result size is ${localList.size}")
                finalList.addAll(localList)
            }
            return finalList
        }

        @JvmStatic
        fun filterAiCoreOcrResult(singleMediaItemList: MutableList<Suggestion>): List<Suggestion> {
            if (singleMediaItemList.isEmpty()) {
                return ArrayList()
            }
            return singleMediaItemList.filter {
                it.sectionType == SearchConstants.SectionType.SECTION_TYPE_OCR_AI_CORE
            }
        }

        @JvmStatic
        fun addAiOcrToBanner(
            queryText: String,
            aiCoreOcrList: List<Suggestion>,
            topBannerItemList: MutableList<Suggestion>
        ) {
            if (aiCoreOcrList.isEmpty()) {
                return
            }
            // Only the first existing OCR banner item is merged into; if it is not a
            // BaseSuggestion, the AI core hits are not added at all.
            val existOcrList = topBannerItemList.filter { it.sectionType == SearchConstants.SectionType.SECTION_TYPE_OCR }
            if (existOcrList.isEmpty()) {
                topBannerItemList.add(createOcrSuggestionByAiCoreOcrList(queryText, aiCoreOcrList))
            } else {
                if (existOcrList[0] is BaseSuggestion) {
                    val baseSuggestion = existOcrList[0] as BaseSuggestion
                    // Example: banner ids "1,2" with AI core items "2" and "3" give addMediaIds
                    // ["3"] and the merged string "1,2,3"; the non-null assertion throws if the
                    // banner item has no ids.
                    val originImageIds = baseSuggestion.suggestionMediaIds!!.split(",")
                    val addMediaIds = aiCoreOcrList.filter {
                        !originImageIds.contains(it.suggestionMediaIds)
                    }.map {
                        it.suggestionMediaIds
                    }
                    if (addMediaIds.isNotEmpty()) {
                        val mergeMediaIds = (originImageIds + addMediaIds).joinToString(",")
                        baseSuggestion.suggestionMediaIds = mergeMediaIds
                        // The link is rebuilt so that the album page receives the merged id list
                        // in the same order as the suggestion.
                        baseSuggestion.intentActionURI =
                            GalleryContract.Common.URI_ALBUM_PAGE.buildUpon()
                                .appendQueryParameter("query", queryText)
                                .appendQueryParameter("id", "2147383644")
                                .appendQueryParameter("media_ids", mergeMediaIds)
                                .appendQueryParameter("sort_by_media_id_index", "true")
                                .toString()
                    }
                }
            }
        }

        @JvmStatic
        fun createOcrSuggestionByAiCoreOcrList(
            query: String,
            aiCoreOcrList: List<Suggestion>
        ): BaseSuggestion {
            return BaseSuggestion().apply {
                this.suggestionTitle = query
                this.suggestionSubTitle = GalleryApp.sGetAndroidContext()
                    .getString(R.string.text_recognition)
                // first() throws on an empty list; addAiOcrToBanner returns early before it can
                // reach this case.
                this.suggestionIcon = aiCoreOcrList.first().suggestionIcon
                // Ids are joined in list order, and the same string feeds both the suggestion and
                // its link.
                val mediaIds = TextUtils.join(",", aiCoreOcrList.map { it.suggestionMediaIds })
                this.suggestionMediaIds = mediaIds
                this.suggestionId = "OcrLuceneSource"
                this.sectionTypeString = SearchConstants.SectionType.SECTION_TYPE_OCR.getName()
                this.backupIcons = aiCoreOcrList.map { it.suggestionIcon }
                this.intentActionURI = GalleryContract.Common.URI_ALBUM_PAGE.buildUpon()
                    .appendQueryParameter("query", query)
                    .appendQueryParameter("id", "2147383644")
                    .appendQueryParameter("media_ids", mediaIds)
                    .appendQueryParameter("sort_by_media_id_index", "true")
                    .toString()
            }
        }
    }
}
