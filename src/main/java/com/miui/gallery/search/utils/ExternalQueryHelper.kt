/*
 * Turns an external search request, given as JSON text, into a JSON array of media result items.
 * querySuggestion parses the request, runs an NLU-parsed synchronous query and flattens the
 * sectioned results. It then collects media ids from two sources: the media-item suggestions and
 * the id list of the first OCR section. It loads file details for those ids from the gallery media
 * table, drops media that are in albums with certain attribute bits set, lack a path or fail the
 * domain filter, and emits at most max items, media-section hits first and OCR hits after.
 */
package com.miui.gallery.search.utils

import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.google.gson.GsonBuilder
import com.miui.gallery.GalleryApp
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.search.SearchConstants
import com.miui.gallery.search.core.QueryInfo
import com.miui.gallery.search.core.query.QueryPackageHelper
import com.miui.gallery.search.core.resultprocessor.SearchResultDataPackHelper
import com.miui.gallery.search.core.resultprocessor.SectionedResultProcessor2
import com.miui.gallery.search.core.source.local.LocalMergeAILocationDailySource
import com.miui.gallery.search.core.suggestion.BaseSuggestion
import com.miui.gallery.search.core.suggestion.FlatDataSuggestion
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.util.BaseFileMimeUtil
import com.miui.gallery.util.GsonUtils
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.logger.logw

class ExternalQueryHelper {
    companion object {
        /**
         * Exposed as a plain static field so Java callers can read it without going through the
         * companion.
         */
        @JvmField
        val MICROSOFT_ALLOWED_CLIENTS = listOf("com.microsoft.pda.evaluation", "com.microsoft.appmanager")
        /**
         * Column order is positional: the query handler reads these by index 0 to 11, so inserting
         * or reordering a column shifts every getString/getLong below.
         */
        val PROJECTION = arrayOf(
            "_id", "microthumbfile",
            "thumbnailFile", "localFile",
            "mimeType", "duration", "dateModified",
            "size", "exifImageWidth",
            "exifImageLength", "localGroupId", "media_store_file_id"
        )

        /**
         * Holds one media row; the defaults only survive until the cursor loop overwrites them,
         * except mediaDownloadStatus, which stays 0 unless localFile is empty.
         */
        data class MediaIdData constructor(
            val mediaId: String,
            var mediaPath: String? = null,
            var mediaMimeType: String = "image/jpeg-test",
            var mediaDuration: Long = -1L,
            var mediaDownloadStatus: Int = 0,
            var mediaDateModify: Long = 0L,
            var mediaSize: Long = 0L,
            var mediaWidth: Long = 0L,
            var mediaHeight: Long = 0L,
            var mediaAlbumId: Long = 0L,
            var mediaStoreID: Long = 0L
        )

        /**
         * Returns an empty list when the first suggestion is not a flat-data suggestion, its
         * payload is not a list, or no OCR section carries ids.
         */
        fun extractOcrMediaIds(flatData: List<Suggestion>) : List<String> {
            // Only the first element of flatData is inspected; any further elements are ignored.
            val suggestion = flatData.firstOrNull() as? FlatDataSuggestion<*>
            val ocrMediaIds: String?  = (suggestion?.flatData as? List<*>).orEmpty().let {
                // The first OCR-section element with non-null ids wins, so ids of any later OCR
                // section are never returned.
                list -> list.firstNotNullOfOrNull {
                    // Every element must be a BaseSuggestion; any other element type throws
                    // ClassCastException here.
                    it as BaseSuggestion
                    it.takeIf { it.sectionType == SearchConstants.SectionType.SECTION_TYPE_OCR }?.suggestionMediaIds
                }
            }
            // Example: "12,15,40" becomes ["12", "15", "40"], and null becomes an empty list.
            return ocrMediaIds?.split(",").orEmpty()
        }

        /**
         * Keeps only suggestions whose section type is in MEDIA_ITEM_SECTIONS, in their original
         * order; nothing in the items themselves is modified.
         */
        fun resetAllMediaItem(flatData: List<Suggestion>) : List<Suggestion> {
            return flatData.filter {
                SearchResultDataPackHelper.MEDIA_ITEM_SECTIONS.contains(it.sectionType)
            }
        }

        /**
         * Returns "" when the JSON does not parse, the body is empty, the query yields no result
         * or there are no source results; otherwise it returns the JSON array of at most max
         * items.
         */
        fun querySuggestion(text: String, max: Int): String {
            Log.e("SearchTimeTag", "=====ready start external query====")
            "query text $text , limit $max".logw("ExternalQueryHelper")
            val searchInfo: SearchInfo? = GsonUtils.fromJson(text, SearchInfo::class.java)
            if (searchInfo == null || searchInfo.body.isEmpty()) {
                return ""
            }
            val startTime = System.currentTimeMillis()
            // Any running incremental search task is cancelled and the source's history is cleared
            // before the new query is built.
            SearchClipManager.getInstance().cancelIncrementalSearchTask()
            LocalMergeAILocationDailySource.clearHistoryData()

            val queryInfoBuilder = QueryInfo.Builder(SearchConstants.SearchType.SEARCH_TYPE_EXTERNAL_FULL).addParam("query", searchInfo.body)
            // The timeout is passed on only when it is positive; zero or a negative value leaves
            // the default.
            if (searchInfo.timeout > 0L) {
                queryInfoBuilder.addParam("query_timeout", searchInfo.timeout.toString())
            }
            val queryBuilder = queryInfoBuilder.build()
            // NLU parsing sees the original body text, not nlubody.
            val nluCallback =
                NluUtil.getNluResultBundler(queryBuilder.getParam("query"), false, searchInfo.client)
            val queryInfo = NluUtil.parseQueryInfo(queryBuilder, nluCallback)

            // For the clients in the allowed list, nlubody is added under the query key after NLU
            // parsing, so the search itself runs with that text.
            if (MICROSOFT_ALLOWED_CLIENTS.contains(searchInfo.client)) {
                queryInfo.addParam("query", searchInfo.nlubody)
            }
            val result = QueryPackageHelper.getQueryResultSync(queryInfo) ?: return ""
            val sourceResults = result.getSourceResults()
            if (sourceResults.isEmpty()) {
                return ""
            }
            var processedResult = SectionedResultProcessor2().process(sourceResults)
            // Unchecked casts: the processor's data must be a FlatDataSuggestion whose payload is
            // a list of Suggestion, or this throws.
            var flatData = processedResult.data as FlatDataSuggestion<*>
            var originFlatData = flatData.flatData as List<Suggestion>

            val ocrMediaIds = extractOcrMediaIds(originFlatData)
            var miniResultMediaSuggestion = resetAllMediaItem(originFlatData)
            val dataList = ArrayList<SearchResultDataItem>()
            val mediaIds = ArrayList<String>()

            // Albums whose media must be left out of the result
            val hiddenAlbums = hashSetOf<Long>()
            // Fills hiddenAlbums with every album id whose attributes have bit 16 or bit 2048 set;
            // the handler returns null, so the set is its only output.
            SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.Album.URI, arrayOf(
                "_id"), "attributes & 16 = 16 OR attributes & 2048 = 2048", null, null, SafeDBUtil.QueryHandler<String> {
                    if (it == null || !it.moveToFirst()) {
                        return@QueryHandler null
                    }
                    do {
                        hiddenAlbums.add(it.getLong(0))
                    } while (it.moveToNext())
                    null
            })

            // One id string per media-item suggestion, then the OCR ids are appended; an id
            // appearing twice maps to a single entry in mediaMap.
            for (data in miniResultMediaSuggestion) {
                mediaIds.add(data.suggestionMediaIds)
            }
            mediaIds.addAll(ocrMediaIds)
            val mediaMap = HashMap<String, MediaIdData>()
            if (mediaIds.isNotEmpty()) {
                // Only rows with a sha1 that are not alias-hidden, not in the rubbish and whose
                // localGroupId is not -1000 come back, so other ids are simply absent from
                // mediaMap.
                SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.Media.URI, PROJECTION, "(sha1 NOT NULL AND alias_hidden = 0 AND alias_rubbish = 0 AND localGroupId != -1000) AND (_id IN (?))", arrayOf(TextUtils.join(",", mediaIds.toTypedArray())), null,
                        SafeDBUtil.QueryHandler<String> { cursor ->
                            if (cursor == null || !cursor.moveToFirst()) {
                                return@QueryHandler null
                            }
                            "query result count is : ${cursor.count}".logw(
                                "ExternalQueryHelper"
                            )
                            do {
                                val id = cursor.getString(0)
                                val mediaIdData = MediaIdData(mediaId = id)

                                // Fall back from the original file to the thumbnail, then to the micro thumbnail
                                var mediaPath = cursor.getString(3)
                                // The original file is preferred. When it is empty, the item is
                                // marked with status 1 and the thumbnail is tried, then the micro
                                // thumbnail; a row with all three empty keeps an empty path and is
                                // skipped later.
                                if (mediaPath.isNullOrEmpty()) {
                                    mediaIdData.mediaDownloadStatus = 1
                                    mediaPath = cursor.getString(2)
                                }
                                if (mediaPath.isNullOrEmpty()) {
                                    mediaPath = cursor.getString(1)
                                }
                                mediaIdData.mediaPath = mediaPath
                                mediaIdData.mediaMimeType = cursor.getString(4)
                                mediaIdData.mediaDuration = cursor.getLong(5)
                                mediaIdData.mediaDateModify = cursor.getLong(6)
                                mediaIdData.mediaSize = cursor.getLong(7)
                                mediaIdData.mediaWidth = cursor.getLong(8)
                                mediaIdData.mediaHeight = cursor.getLong(9)
                                mediaIdData.mediaAlbumId = cursor.getLong(10)
                                mediaIdData.mediaStoreID = cursor.getLong(11)
                                // Keyed by the _id string so that lookups by suggestionMediaIds
                                // and by OCR id match.
                                mediaMap[mediaIdData.mediaId] = mediaIdData
                            } while (cursor.moveToNext())
                            null
                        })
            }

            // Shared by both loops: with max = 3 and two accepted media-section items, the OCR
            // loop can add at most one.
            var count = 0
            for (mediaIdData in miniResultMediaSuggestion) {
                if (count >= max) {
                    break
                }
                // Suggestions with no matching row are dropped without counting toward max.
                var data = mediaMap[mediaIdData.suggestionMediaIds]
                if (data != null && !TextUtils.isEmpty(data.mediaPath)) {
                    if (data.mediaAlbumId in hiddenAlbums) {
                        continue
                    }
                    // With domain "video", only rows whose stored mime type starts with "video"
                    // are kept.
                    if ("video" == searchInfo.domain && !data.mediaMimeType.startsWith("video")) {
                        "need video, skip it $mediaIdData".logw("ExternalQueryHelper")
                        continue
                    }
                    // The path becomes a single encoded segment of the search content URI, and the
                    // mime type is reduced to either "image/jpeg" or "video/mp4".
                    val extra1 = Extra(
                        title = mediaIdData.suggestionTitle,
                        suggestionIconUrl = Uri.parse("content://com.miui.gallery.search").buildUpon().appendPath(data.mediaPath!!).toString(),
                        sectionType = mediaIdData.sectionTypeString,
                        score = mediaIdData.suggestionSimilarityResult,
                        galleryMediaID = mediaIdData.suggestionMediaIds,
                        mimeType = if (BaseFileMimeUtil.isImageFromMimeType(data.mediaMimeType)) {
                            "image/jpeg"
                        } else {
                            "video/mp4"
                        },
                        downloadStatus = data.mediaDownloadStatus,
                        duration = data.mediaDuration,
                        timestamp = data.mediaDateModify,
                        size = data.mediaSize,
                        width = data.mediaWidth,
                        height = data.mediaHeight,
                        mediaStoreID = data.mediaStoreID
                    )
                    // The frame returned by getSuggestionFrame is truncated to an Int by toInt().
                    extra1.targetFrame = mediaIdData.getSuggestionFrame(mediaIdData.suggestionMediaIds).toInt()
                    dataList.add(
                        SearchResultDataItem(
                            1, null, extra1, searchInfo.query_id, searchInfo.session_id,
                            mediaIdData.sectionTypeString
                        )
                    )
                    count++
                }
            }


            // OCR hits follow the same filters, but their title is the id itself, their score is 0
            // and their section is OCR.
            for (mediaId in ocrMediaIds) {
                if (count >= max) {
                    break
                }
                var data = mediaMap[mediaId]
                if (data == null || TextUtils.isEmpty(data.mediaPath) ||
                    (data.mediaAlbumId in hiddenAlbums)) {
                    continue
                }
                if ("video" == searchInfo.domain && !data.mediaMimeType.startsWith("video")) {
                    "need video, skip it $mediaId".logw("ExternalQueryHelper")
                    continue
                }
                val extra1 = Extra(
                    title = mediaId,
                    suggestionIconUrl = Uri.parse("content://com.miui.gallery.search").buildUpon().appendPath(data.mediaPath!!).toString(),
                    sectionType = SearchConstants.SectionType.SECTION_TYPE_OCR.getName(),
                    score = 0.0f,
                    galleryMediaID = mediaId,
                    mimeType = if (BaseFileMimeUtil.isImageFromMimeType(data.mediaMimeType)) {
                        "image/jpeg"
                    } else {
                        "video/mp4"
                    },
                    downloadStatus = data.mediaDownloadStatus,
                    duration = data.mediaDuration,
                    timestamp = data.mediaDateModify,
                    size = data.mediaSize,
                    width = data.mediaWidth,
                    height = data.mediaHeight,
                    mediaStoreID = data.mediaStoreID
                )
                dataList.add(
                    SearchResultDataItem(
                        1, null, extra1, searchInfo.query_id, searchInfo.session_id,
                        SearchConstants.SectionType.SECTION_TYPE_OCR.getName()
                    )
                )
                count++
            }

            // HTML escaping is disabled so characters such as '<', '>' and '=' in titles and URIs
            // stay literal in the output.
            val result_text = GsonBuilder().disableHtmlEscaping().create().toJson(dataList)
            // The method returns whatever logw gives back for this text, not result_text directly.
            val loggedResult = result_text.logw(
                "ExternalQueryHelper",
                "search is $text  result is:"
            )
            val cost = System.currentTimeMillis() - startTime
            Log.w("SearchTimeTag", "external query finish, cost: $cost")
            // The counts report rows found in mediaMap and how many of them are not images, not
            // how many items were emitted after the filters and the max cut.
            SearchForBuriedPointsUtil.trackExternalQuery(
                System.currentTimeMillis() - startTime,
                searchInfo.body, mediaMap.size,
                mediaMap.values.filter { !BaseFileMimeUtil.isImageFromMimeType(it.mediaMimeType) }.size,
                searchInfo.client
            )
            Log.e("SearchTimeTag", "===== external query finish =====")
            return loggedResult
        }
    }
}
