/*
 * Works out which media ids a search media suggestion covers, and rebuilds burst suggestions from
 * the media still available in the gallery database. isMediaItem and getMediaId read ids from a
 * suggestion. resetBurstMedia sends the suggestion's allMedia id list to getAvailableMediaPath,
 * which queries the cloud table and returns an id-to-path map in the original id order.
 * resetBurstMedia then rewrites the suggestion's cover id, icon and media list from that map.
 */
package com.miui.gallery.search.suggestionpage

import android.text.TextUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.search.core.suggestion.MediaItemSuggestion
import com.miui.gallery.util.SafeDBUtil
import java.util.Locale

class SearchResultMediaHelper {
    companion object {
        /**
         * Burst and time-burst suggestions with a non-empty id list use exact membership, so "5"
         * matches "3,5,9" but not "55". Otherwise the id is compared with getMediaId, and a null
         * result never matches.
         */
        fun isMediaItem(mediaId: String, suggestion: MediaItemSuggestion): Boolean {
            if ((suggestion.isBurst || suggestion.isTimeBurst)) {
                val mediaIdsString = suggestion.suggestionMediaIds
                if (!mediaIdsString.isNullOrEmpty()) {
                    val mediaIds = mediaIdsString.split(",")
                    if (mediaIds.isNotEmpty()) {
                        return mediaIds.contains(mediaId)
                    }
                }
            }
            return mediaId.equals(getMediaId(suggestion))
        }

        /**
         * Falls back to suggestionMediaIds, which may be null or a comma-separated list, when
         * there is no cover id.
         */
        fun getMediaId(suggestion: MediaItemSuggestion): String? {
            if (suggestion.coverMediaId.isNullOrEmpty()) {
                return suggestion.suggestionMediaIds
            } else {
                return suggestion.coverMediaId
            }
        }

        /**
         * Mutates and returns the given suggestion; returns null, leaving the suggestion
         * unchanged, when no listed media is available.
         */
        fun resetBurstMedia(suggestion: MediaItemSuggestion): MediaItemSuggestion? {
            val mediaMap: Map<String, String?>? = suggestion.allMedia?.let { SearchResultMediaHelper.getAvailableMediaPath(it) }
            if (mediaMap == null || mediaMap.isEmpty()) return null
            // The first available id in input order becomes the cover, and allMedia shrinks to the
            // available ids only.
            val firstMediaId = mediaMap.keys.first()
            suggestion.suggestionIcon = mediaMap[firstMediaId]
            suggestion.coverMediaId = firstMediaId
            suggestion.allMedia = mediaMap.keys.joinToString(",")
            return suggestion
        }

        private fun getAvailableMediaPath(mediaIdsString: String?): Map<String, String>? {
            if (mediaIdsString == null) return null
            var param = mediaIdsString
            // Drops one leading comma so the IN list does not start with an empty entry.
            if (param.startsWith(",")) {
                param = param.replaceFirst(",","")
            }
            // Only media that are not in the trash, not hidden and belong to visible albums
            return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.Cloud.CLOUD_URI, arrayOf(
                "localFile",
                "thumbnailFile",
                "microthumbfile",
                "_id"
            ), String.format(
                Locale.US,
                "_id IN (%s)",
                param
            ) + " AND localGroupId != -1000 AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND ( serverStatus IS NULL OR serverStatus = 'custom')  AND localGroupId NOT IN ( SELECT _id FROM album  WHERE attributes & 16 = 16 OR attributes & 2048 = 2048 )", null, null) { cursor ->
                if (cursor != null && cursor.moveToFirst()) {
                    val filePathMap = mutableMapOf<String, String>()
                    do {
                        // Prefers localFile, then thumbnailFile, then microthumbfile; rows with no
                        // path at all are skipped.
                        val filePath = when {
                            !TextUtils.isEmpty(cursor.getString(0)) -> cursor.getString(0)
                            !TextUtils.isEmpty(cursor.getString(1)) -> cursor.getString(1)
                            else -> cursor.getString(2)
                        }
                        if (!TextUtils.isEmpty(filePath)) {
                            filePathMap[cursor.getString(3)] = filePath
                        }
                    } while (cursor.moveToNext())
                    // Rebuilt in input order, because the query's row order is not tied to the IN
                    // list. A repeated id keeps its first position, and ids absent from the result
                    // are dropped.
                    val finalMediaMap = linkedMapOf<String, String>()
                    param.split(",").let {
                        if (it.isNotEmpty()) {
                            it.forEach {
                                val desPath = filePathMap[it]
                                if (!desPath.isNullOrEmpty()) {
                                    finalMediaMap[it] = desPath
                                }
                            }
                        }
                    }
                    // The map may be empty if no row had a path; the result is null when the
                    // cursor is null or has no rows.
                    finalMediaMap
                } else null
            }
        }
    }
}
