/*
 * Helpers that query the gallery's cloud media table and reshape search results. Every cloud query
 * here goes through SafeDBUtil.safeQuery and shares one visibility filter: it excludes
 * localGroupId -1000, limits the allowed localFlag and serverStatus combinations, and excludes
 * albums whose attributes have bit 16 or 2048 set. Callers pass comma-joined id strings or plain
 * paths, and get back ids or file paths of the rows that pass the filter. The suggestion helper
 * works only in memory, keeping a single title entry in step with the number of media items in a
 * flat list that it edits in place.
 */
package com.miui.gallery.search.guideword.utils

import android.database.Cursor
import android.text.TextUtils
import ch.qos.logback.core.util.CloseUtil
import com.miui.gallery.GalleryApp
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.GalleryDBHelper
import com.miui.gallery.search.SearchConstants
import com.miui.gallery.search.core.resultprocessor.SearchResultDataPackHelper
import com.miui.gallery.search.core.suggestion.BaseSuggestionSection
import com.miui.gallery.search.core.suggestion.MediaItemSuggestion
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.util.SafeDBUtil
import java.util.Locale

class SearchResultUtils {
    companion object {

        val SEARCH_HISTORY_PROJECTION = arrayOf("title", "subTitle", "actionUri", "mediaIds", "icon")

        /**
         * Matches the path against the micro-thumbnail, thumbnail and local file columns together,
         * so a thumbnail path also finds its item.
         */
        fun getMediaIdByPath(path: String): String {
            return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(),
                    GalleryContract.Cloud.CLOUD_URI,
                    arrayOf("_id"),
                    "localGroupId != -1000 AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND ( serverStatus IS NULL OR serverStatus = 'custom') " +
                            " AND localGroupId NOT IN ( SELECT _id FROM album " +
                            " WHERE attributes & 16 = 16 OR attributes & 2048 = 2048 )" +
                            " AND (microthumbfile = ? OR thumbnailFile = ? OR localFile = ?)",
                    arrayOf(path, path, path),
                    null) {
                // Only the first matching row's _id is used; no match or a null cursor gives an
                // empty string.
                if (it != null && it.moveToFirst())
                    it.getString(0)
                else ""
            }
        }


        /**
         * A null element returns null without querying; otherwise the result lists paths, not ids,
         * despite the local variable name.
         */
        fun getBackupIcon(element: String?): List<String>? {
            if (element == null) return null
            var iconsString = element
            // Strips one leading comma so the clause stays valid, for example ",3,5" becomes "_id
            // IN (3,5)".
            if (iconsString.startsWith(",")) {
                iconsString = iconsString.replaceFirst(",", "")
            }

            return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(),
                    GalleryContract.Cloud.CLOUD_URI,
                    arrayOf("localFile", "thumbnailFile", "microthumbfile", "_id"), String.format(Locale.US, "_id IN (%s)", iconsString)
                    + " AND localGroupId != -1000 AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND ( serverStatus IS NULL OR serverStatus = 'custom') " +
                            " AND localGroupId NOT IN ( SELECT _id FROM album " +
                            " WHERE attributes & 16 = 16 OR attributes & 2048 = 2048 )",
                    null,
                    null) {
                val ids = ArrayList<String>()
                if (it != null && it.moveToFirst()) {
                    // Keyed by _id so paths can be looked up later in the caller's order rather
                    // than the cursor's order.
                    val idPathMap = LinkedHashMap<String, String>()
                    do {
                        // 优先级：localFilePath > thumbnailFile > microthumbfile
                        val path = if (!TextUtils.isEmpty(it.getString(0)))
                            it.getString(0)
                        else if (!TextUtils.isEmpty(it.getString(1)))
                            it.getString(1)
                        else it.getString(2)

                        // Rows whose three file columns are all empty are left out of the map, so
                        // their ids yield nothing.
                        if (!TextUtils.isEmpty(path)) {
                            idPathMap[it.getString(3)] = path
                        }
                    } while (it.moveToNext())
                    // Walks the input ids in their own order: for "7,3" with both visible the
                    // result is [path of 7, path of 3]; ids that are filtered out or have no path
                    // are skipped, and a repeated id adds its path twice.
                    val mMediaIds = iconsString.split(",")
                    if (mMediaIds.isNotEmpty()) {
                        for (mediaId in mMediaIds) {
                            val path = idPathMap[mediaId]
                            if (!path.isNullOrEmpty()) {
                                ids.add(path)
                            }
                        }
                    }
                }
                // Stays empty when no row matches or the cursor is null.
                ids
            }
        }

        /**
         * Returns the input ids that still pass the visibility filter, in the order the cursor
         * yields them, which need not match the input order.
         */
        @JvmStatic
        fun filterAvailableMedias(srcMediaList: Collection<String>): List<String> {
            return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(),
                    GalleryContract.Cloud.CLOUD_URI,
                    arrayOf("_id"),
                    String.format(Locale.US, "_id IN (%s)", TextUtils.join(",", srcMediaList))
                            + " AND localGroupId != -1000 AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND ( serverStatus IS NULL OR serverStatus = 'custom') " +
                            " AND localGroupId NOT IN ( SELECT _id FROM album " +
                            " WHERE attributes & 16 = 16 OR attributes & 2048 = 2048 )",
                    null,
                    null) {
                val mediaIds = ArrayList<String>()
                if (it != null && it.moveToFirst()) {
                    do {
                        // Each visible row is added once, so duplicate input ids collapse to a
                        // single entry.
                        mediaIds.add(it.getString(0))
                    } while (it.moveToNext())
                }
                mediaIds
            }
        }

        /**
         * Reads the album table directly and returns the ids of albums that match the same
         * attribute test the cloud queries exclude.
         */
        fun queryHideAlbumIdList(): List<String> {
            val hideAlbumIds = ArrayList<String>()
            var cursor: Cursor? = null
            try {
                cursor = GalleryDBHelper.getInstance().readableDatabase.query("SELECT _id FROM album " +
                        " WHERE attributes & 16 = 16 OR attributes & 2048 = 2048")
                if (cursor.moveToFirst()) {
                    do {
                        hideAlbumIds.add(cursor.getString(0))
                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
                // On any exception it returns whatever ids were collected so far; the finally
                // block still closes the cursor first.
                return hideAlbumIds
            } finally {
                CloseUtil.closeQuietly(cursor)
            }
            return hideAlbumIds
        }

        /**
         * 取出媒体项，并按媒体数量更新、移除或插入标题项
         */
        @JvmStatic
        fun filterMediaItemAndResetTitle(flatData: MutableList<Suggestion>): List<Suggestion> {
            val mediaItems = ArrayList<Suggestion>()
            var titleItem: Suggestion? = null
            // Sorts entries into media items and the title; when several title entries exist, the
            // last one wins.
            flatData.forEach { item ->
                if (SearchResultDataPackHelper.MEDIA_ITEM_SECTIONS.contains(item.sectionType)) {
                    mediaItems.add(item)
                } else if (SearchConstants.SectionType.SECTION_TYPE_TITLE == item.sectionType) {
                    titleItem = item
                }
            }
            // A title that is not a BaseSuggestionSection is treated as absent and falls into the
            // insert branch.
            if (titleItem is BaseSuggestionSection) {
                // With no media left, the title is dropped from flatData; otherwise its text is
                // rebuilt from the media count.
                if (mediaItems.isEmpty()) {
                    flatData.remove(titleItem)
                } else {
                    (titleItem as BaseSuggestionSection).sectionTitle = SearchResultDataPackHelper.getSectionTitle(mediaItems.size)
                }
            } else {
                if (mediaItems.isNotEmpty()) {
                    // The insert position comes from the first MediaItemSuggestion, not from the
                    // section-type test above; if none exists, no title is inserted.
                    val firstMediaItem = flatData.firstOrNull { it is MediaItemSuggestion }
                    firstMediaItem?.let {
                        // For flatData [A, M1, M2] the new title goes in at index 1, giving [A,
                        // title, M1, M2].
                        val position = flatData.indexOf(firstMediaItem)
                        val titleItem = BaseSuggestionSection(null, SearchConstants.SectionType.SECTION_TYPE_TITLE.getName(), null).apply {
                            this.sectionTitle = SearchResultDataPackHelper.getSectionTitle(mediaItems.size)
                        }
                        flatData.add(position, titleItem)
                    }

                    return mediaItems
                }
            }
            // Only the media items are returned; title changes are seen solely through the mutated
            // flatData.
            return mediaItems
        }
    }
}
