/*
 * Shared search for a season joined with a part of the day. query splits the joined guide word and
 * fetches the media ids of the season word. createSuggestion then narrows those ids in the cloud
 * table to the hours given by the subclass's getPartSection, adds the same visibility filter the
 * interface uses, and turns each row into a media suggestion.
 */
package com.miui.gallery.search.guideword.search

import android.text.TextUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.search.SearchConstants
import com.miui.gallery.search.core.suggestion.MediaItemSuggestion
import com.miui.gallery.search.core.suggestion.RankInfo
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.search.core.suggestion.SuggestionRankScoreCreator
import com.miui.gallery.search.guideword.utils.JoinWordsHelper
import com.miui.gallery.search.guideword.utils.TimeGuideWordHelper
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.logger.DefaultLogger
import java.util.Locale

abstract class BaseSeasonDayPartSearch : IGuideWordSearch {

    companion object {
        private const val TAG = "BaseSeasonDayPartSearch"
    }

    /**
     * Must return a SQL condition over the cloud table's columns. It is joined to the rest of the
     * WHERE clause with AND and no parentheses, so a condition containing OR would bind
     * differently.
     */
    abstract fun getPartSection(): String

    /**
     * Only a word that splits into exactly two parts is searched. The first part is the season
     * whose media ids seed the search. The second part is not read here, because the subclass
     * already fixes the hours. Any other shape, or a season with no media, yields an empty list.
     */
    override fun query(wordName: String): MutableList<Suggestion> {
        val list = mutableListOf<Suggestion>()
        val words = JoinWordsHelper.splitJoinGuideWord(wordName)
        if (words.size != 2) {
            return list
        }
        val baseSets = TimeGuideWordHelper.queryTimeMedia(words[0])
        if (baseSets.isEmpty()) {
            return list
        }
        val beginTime = System.currentTimeMillis()
        // The check above guarantees a non-empty set, so the IN list built from it is never empty
        // here.
        createSuggestion(baseSets.toSet(), list)
        DefaultLogger.w(TAG, "query cost time is ${System.currentTimeMillis() - beginTime}")
        return list
    }

    /**
     * Overrides the interface version: it queries the cloud URI instead of all media and puts the
     * part-of-day condition ahead of the visibility filter.
     */
    override fun createSuggestion(seasonMedias: Set<String>, result: MutableList<Suggestion>) {
        val ids = TextUtils.join(",", seasonMedias)
        val section = getPartSection()
        val selectionSectionWithMediaIds = String.format(Locale.US, "_id IN (%s)", ids)
        val deleteSuffixWithVisibableMediaFix =
            "${section} AND sha1 NOT NULL AND localGroupId != -1000 AND localFlag NOT IN(-1,2,11,15,19) AND (serverStatus IS NULL OR serverStatus = '' OR serverStatus = 'custom') AND localGroupId NOT IN ( SELECT _id FROM album WHERE localPath IS \"DCIM/ScreenRecorder\" OR attributes & 16 = 16 OR attributes & 2048 = 2048) AND ${selectionSectionWithMediaIds}"
        SafeDBUtil.safeQuery(
            GalleryApp.sGetAndroidContext(),
            GalleryContract.Cloud.CLOUD_URI,
            IGuideWordSearch.PROJECTION,
            deleteSuffixWithVisibableMediaFix,
            null,
            null
        ) {
            // A null cursor or a cursor with no rows leaves result unchanged.
            if (it != null && it.moveToFirst()) {
                do {
                    val suggestionId = it.getString(0)
                    // The icon is the first non-empty of micro thumbnail, thumbnail and local
                    // file. For example, an empty micro thumbnail and a set thumbnail path give
                    // the thumbnail path.
                    val imagePath = if (!TextUtils.isEmpty(it.getString(1))) {
                        it.getString(1)
                    } else if (!TextUtils.isEmpty(it.getString(2))) {
                        it.getString(2)
                    } else if (!TextUtils.isEmpty(it.getString(3))) {
                        it.getString(3)
                    } else {
                        ""
                    }
                    if (TextUtils.isEmpty(imagePath)) {
                        // In a do-while, continue still runs moveToNext, so a row with no image is
                        // skipped without ending the loop.
                        continue
                    }
                    val mediaItemSuggestion = MediaItemSuggestion()
                    mediaItemSuggestion.setSuggestionMediaIds(it.getString(0))
                    mediaItemSuggestion.setSuggestionTitle(suggestionId)
                    mediaItemSuggestion.setSuggestionIcon(imagePath)
                    mediaItemSuggestion.setDuration(it.getLong(4))
                    mediaItemSuggestion.setMimeType(it.getString(5))
                    // Index 6, size, is in the projection but is not read; width and height come
                    // from indexes 7 and 8.
                    mediaItemSuggestion.setMediaWidth(it.getInt(7))
                    mediaItemSuggestion.setMediaHeight(it.getInt(8))
                    mediaItemSuggestion.setCreateTime(it.getLong(9))
                    mediaItemSuggestion.setLocation(it.getString(10))
                    mediaItemSuggestion.setSuggestionSimilarityResult(1.0f)
                    mediaItemSuggestion.setSectionTypeString(SearchConstants.SectionType.SECTION_TYPE_SEARCH_BY_GUIDE_WORD.getName())
                    mediaItemSuggestion.setRankInfo(RankInfo.createDefaultRankInfo(SuggestionRankScoreCreator.createGuideWordScore()))
                    mediaItemSuggestion.setSuggestionFrame(suggestionId, 0)
                    result.add(mediaItemSuggestion)
                } while (it.moveToNext())
            }
        }
        // result may already have held items, so its size can exceed the number this call added.
        DefaultLogger.d(TAG, "createSuggestion: result size is ${result.size},base media size is ${seasonMedias.size}")
    }
}
