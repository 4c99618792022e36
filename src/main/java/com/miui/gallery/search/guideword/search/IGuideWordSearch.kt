/*
 * Defines the search contract for a guide word and a default way to turn media ids into
 * suggestions. Implementations find ids in query and may pass them to createSuggestion. That
 * method looks the ids up in the media provider with a fixed visibility filter and appends one
 * MediaItemSuggestion per row that has an image path. PROJECTION fixes the column order that every
 * cursor read relies on.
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
import com.miui.gallery.util.SafeDBUtil

interface IGuideWordSearch {
    /**
     * Returns the suggestions for one guide word. The implementations here return an empty list,
     * not null, when nothing matches.
     */
    fun query(wordName: String): MutableList<Suggestion>

    /**
     * Appends to result rather than replacing it. The ids are joined with commas straight into the
     * IN list, so each entry must already be a valid SQL literal such as a numeric _id. Rows
     * outside the filter are dropped even if their id was passed, for example items in an album
     * whose localPath is DCIM/ScreenRecorder.
     */
    fun createSuggestion(
        insertMediaList: Set<String>,
        result: MutableList<Suggestion>
    ) {
        val ids = TextUtils.join(",", insertMediaList)
        SafeDBUtil.safeQuery(
            GalleryApp.sGetAndroidContext(),
            GalleryContract.Media.URI_ALL,
            PROJECTION,
            "_id IN ($ids) AND sha1 NOT NULL AND localGroupId != -1000 AND localFlag NOT IN(-1,2,11,15,19) AND (serverStatus IS NULL OR serverStatus = '' OR serverStatus = 'custom') AND localGroupId NOT IN ( SELECT _id FROM album WHERE localPath IS \"DCIM/ScreenRecorder\" OR attributes & 16 = 16 OR attributes & 2048 = 2048)",
            null,
            null
        ) {
            if (it != null && it.moveToFirst()) {
                do {
                    val suggestionId = it.getString(0)
                    // The icon is the first non-empty of micro thumbnail, thumbnail and local
                    // file; a row with none of them is skipped.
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
                        // continue in a do-while still evaluates moveToNext, so the loop goes on
                        // to the next row.
                        continue
                    }
                    val mediaItemSuggestion = MediaItemSuggestion()
                    mediaItemSuggestion.setSuggestionMediaIds(it.getString(0))
                    // Title and frame key are both the row's _id.
                    mediaItemSuggestion.setSuggestionTitle(suggestionId)
                    mediaItemSuggestion.setSuggestionIcon(imagePath)
                    mediaItemSuggestion.setDuration(it.getLong(4))
                    mediaItemSuggestion.setMimeType(it.getString(5))
                    mediaItemSuggestion.setMediaWidth(it.getInt(7))
                    mediaItemSuggestion.setMediaHeight(it.getInt(8))
                    mediaItemSuggestion.setCreateTime(it.getLong(9))
                    mediaItemSuggestion.setLocation(it.getString(10))
                    mediaItemSuggestion.setSuggestionSimilarityResult(1.0f)
                    mediaItemSuggestion.setSectionTypeString(SearchConstants.SectionType.SECTION_TYPE_SEARCH_BY_GUIDE_WORD.getName())
                    mediaItemSuggestion.setRankInfo(
                        RankInfo.createDefaultRankInfo(
                            SuggestionRankScoreCreator.createGuideWordScore()
                        )
                    )
                    mediaItemSuggestion.setSuggestionFrame(suggestionId, 0)
                    result.add(mediaItemSuggestion)
                } while (it.moveToNext())
            }
        }
    }

    /**
     * Does nothing by default. An implementation may override it, and
     * GuideWordSearchFactory.clearCache calls it on each cached search.
     */
    fun clearCache() {

    }

    companion object {
        /**
         * Reads are by index, so inserting or reordering a column shifts every getter call in both
         * createSuggestion versions. size, at index 6, is fetched but never read.
         */
        val PROJECTION = arrayOf(
            "_id",
            "microthumbfile",
            "thumbnailFile",
            "localFile",
            "duration",
            "mimeType",
            "size",
            "exifImageWidth",
            "exifImageLength",
            "dateTaken",
            "location"
        )
    }
}
