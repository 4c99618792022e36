/*
 * Converts rows returned by an AI core search into gallery media suggestions. buildSuggestionList
 * drives the flow: exchangeToCoreData groups the search cursor's rows by file path into an
 * insertion-ordered map. filterResultData then queries the gallery cloud table for those paths and
 * writes media metadata into the grouped AiCoreData objects in place. coverToSuggestion turns each
 * item that received a media id into a MediaItemSuggestion. The shared map is mutated between
 * steps, so filterResultData must run before conversion for any item to qualify.
 */
package com.miui.gallery.search.utils.depend

import android.database.Cursor
import com.miui.gallery.GalleryApp
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.search.SearchConstants
import com.miui.gallery.search.core.source.local.AiCoreSearchSource
import com.miui.gallery.search.core.suggestion.MediaItemSuggestion
import com.miui.gallery.search.core.suggestion.RankInfo
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.search.utils.SearchLog
import com.miui.gallery.util.SafeDBUtil

class AiCoreDataParseHelper {

    companion object {
        @JvmField
        val PROJECTION: Array<String> = arrayOf(
            "_id",
            "localFile",
            "thumbnailFile",
            "mimeType",
            "duration",
            "size",
            "exifImageWidth",
            "exifImageLength",
            "mixedDateTime",
            "location",
            "microthumbfile"
        )

        private val TAG: String = "AiCoreDataParseHelper"


         /**
          * Maps the recall value to a section: 1 gives the OCR section, 2 the tag section, and any
          * other value, including 0 or a negative, falls through to the AI search section.
          */
         fun getSectionType(aiType: Int): SearchConstants.SectionType {
            return when (aiType) {
                1 -> {
                    SearchConstants.SectionType.SECTION_TYPE_OCR_AI_CORE
                }

                2 -> {
                    SearchConstants.SectionType.SECTION_TYPE_TAG_AI_CORE
                }

                else -> {
                    SearchConstants.SectionType.SECTION_TYPE_AI_SEARCH_AI_CORE
                }
            }
        }


        /**
         * return [MediaItemSuggestion]
         */
        fun coverToSuggestion(
            data: AiCoreData,
            source: AiCoreSearchSource
        ): MediaItemSuggestion {
            // Copies one AiCoreData into a new suggestion; buildSuggestionList only calls this for
            // items whose media id is non-empty.
            val suggestion = MediaItemSuggestion()
            suggestion.apply {
                // The title is the media id followed directly by the recall value, e.g. id "42"
                // with recall 1 gives "421".
                suggestionTitle = data.mediaId + data.galleryRecall
                suggestionIcon = data.filePath
                suggestionMediaIds = data.mediaId
                fileSize = data.size
                suggestion.mimeType = data.mimeType
                suggestion.duration = data.duration
                suggestion.mediaWidth = data.mediaWidth
                suggestion.mediaHeight = data.mediaHeight
                suggestionSource = source
                // The Long recall is narrowed with toInt before the section lookup.
                sectionTypeString = getSectionType(data.galleryRecall.toInt()).getName()
                // The app score is narrowed from Double to Float and feeds both the similarity
                // result and the default rank info.
                suggestionSimilarityResult = data.appScore.toFloat()
                rankInfo = RankInfo.createDefaultRankInfo(data.appScore.toFloat())
                setSuggestionFrame(data.mediaId, data.frame)
                createTime = data.createTime
                location = data.location
            }
            return suggestion
        }

        fun filterResultData(coreDataList: MutableMap<String, ArrayList<AiCoreData>>) {
            // With no paths there is nothing to match, so no query is made and the map stays
            // empty.
            if (coreDataList.isEmpty()) return
            // Paths are quoted for the IN clause, embedded quotes are doubled
            val combinePath =
                ArrayList<String>().apply { addAll(coreDataList.keys) }.joinToString(",") { "\"${it.replace("\"", "\"\"")}\"" }
            // Selects cloud rows whose local or thumbnail path is one of the map keys, further
            // narrowed by group, flag, server status and album attribute conditions. The callback
            // then fills matching items in place.
            SafeDBUtil.safeQuery(
                GalleryApp.sGetAndroidContext(),
                GalleryContract.Cloud.CLOUD_URI,
                PROJECTION,
                "(thumbnailFile in ($combinePath) OR localFile in ($combinePath)) AND localGroupId != -1000 AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND ( serverStatus IS NULL OR serverStatus = 'custom')  AND localGroupId NOT IN ( SELECT _id FROM album  WHERE attributes & 16 = 16 OR attributes & 2048 = 2048 )",
                null,
                null
            ) { cursor: Cursor? ->
                if (cursor != null && cursor.moveToFirst()) {
                    // Columns are read by PROJECTION position: 0 is the id, 1 localFile, 2
                    // thumbnailFile, and 3 to 9 run from mimeType to location. The local path is
                    // tried first, so when it matches a key the thumbnail path of that row is not
                    // looked up. If several rows match one key, the last row read wins.
                    do {
                        val path = cursor.getString(1)
                        val targetList = coreDataList[path]
                        if (targetList != null) {
                            // matched by local file path
                            for (item in targetList) {
                                item.mediaId = cursor.getString(0)
                                item.mimeType = cursor.getString(3)
                                item.duration = cursor.getLong(4)
                                item.size = cursor.getLong(5)
                                item.mediaWidth = cursor.getInt(6)
                                item.mediaHeight = cursor.getInt(7)
                                item.createTime = cursor.getLong(8)
                                item.location = cursor.getString(9)
                                item.filePath = path
                            }
                        } else {
                            // otherwise try the thumbnail path
                            val path1 = cursor.getString(2)
                            val targetList1 = coreDataList[path1]
                            if (targetList1 != null) {
                                for (item in targetList1) {
                                    item.mediaId = cursor.getString(0)
                                    item.mimeType = cursor.getString(3)
                                    item.duration = cursor.getLong(4)
                                    item.size = cursor.getLong(5)
                                    item.mediaWidth = cursor.getInt(6)
                                    item.mediaHeight = cursor.getInt(7)
                                    item.createTime = cursor.getLong(8)
                                    item.location = cursor.getString(9)
                                    item.filePath = path1
                                }
                            }
                        }

                    } while (cursor.moveToNext())
                } else {
                    // A null cursor or one with no rows empties the map, so buildSuggestionList
                    // returns an empty list. Items that merely found no match keep a null media id
                    // and are dropped later instead.
                    coreDataList.clear()
                }
            }
        }

        fun buildSuggestionList(
            cursorResult: Cursor,
            aiCoreSearchSource: AiCoreSearchSource
        ): List<Suggestion> {
            // Output order follows the map: paths in first-seen order, then rows within each path
            // in cursor order.
            val suggestionList = ArrayList<Suggestion>()

            //accumulate the data
            val coreDataList = exchangeToCoreData(cursorResult)
            SearchLog.i(
                TAG,
                "filter empty path, coreDataList size is ${coreDataList.size}"
            )

            //filter invalid local file
            filterResultData(coreDataList)
            SearchLog.i(
                TAG,
                "filter by search section, coreDataList size is ${coreDataList.size}"
            )
            if (!coreDataList.isNullOrEmpty()) {
                for (list in coreDataList.values) {
                    // Items without a media id matched no cloud row in filterResultData and are
                    // skipped.
                    list.forEach { item ->
                        if (!item.mediaId.isNullOrEmpty()) {
                            val result = coverToSuggestion(item, aiCoreSearchSource)
                            suggestionList.add(result)
                        }
                    }
                }
            }

            return suggestionList
        }

        fun exchangeToCoreData(cursor: Cursor): MutableMap<String, ArrayList<AiCoreData>> {
            val coreDataList = LinkedHashMap<String, ArrayList<AiCoreData>>()
            // The do-while reads the current row before moving on, so the caller must have already
            // positioned the cursor on its first row.
            do {
                val filePath = cursor.getString(cursor.getColumnIndex("filepath"))
                // In a Kotlin do-while, continue still evaluates moveToNext, so rows without a
                // path are skipped instead of ending the loop.
                if (filePath.isNullOrEmpty()) continue
                val frame =
                    cursor.getLong(cursor.getColumnIndexOrThrow("frame"))
                // Rows sharing a path collect in one list, e.g. paths A, A, B give {A: two items,
                // B: one item}. Both branches build the item the same way; they differ only in
                // creating the list.
                var list = coreDataList[filePath]
                if (list == null) {
                    list = ArrayList()
                    list.add(
                        AiCoreData(
                            cursor.getDouble(cursor.getColumnIndexOrThrow("appScore")),
                            cursor.getLong(cursor.getColumnIndexOrThrow("recall")),
                            filePath,
                            frame = frame
                        ).also {
                            if (frame > 0L) {
                                SearchLog.d(TAG, "frame is $frame")
                            }
                        }
                    )
                    coreDataList[filePath] = list
                } else {
                    list.add(
                        AiCoreData(
                            cursor.getDouble(cursor.getColumnIndexOrThrow("appScore")),
                            cursor.getLong(cursor.getColumnIndexOrThrow("recall")),
                            filePath,
                            frame = frame
                        ).also {
                            if (frame > 0L) {
                                SearchLog.d(TAG, "frame is $frame")
                            }
                        }
                    )
                }
            } while (cursor.moveToNext())

            return coreDataList
        }

        data class AiCoreData(
            val appScore: Double,
            val galleryRecall: Long,
            var filePath: String,
            var mediaId: String? = null,
            var mimeType: String = "image/*",
            var duration: Long = 0L,
            var size: Long = 0L,
            val frame: Long = 0L,
            var mediaWidth: Int = 0,
            var mediaHeight: Int = 0,
            var createTime: Long = 0L,
            var location: String? = null
        )
    }
}
