/*
 * Finds media items whose recognized text matches the search keywords. The Lucene OCR index
 * returns file paths, which are quoted into an SQL "in" list and matched against the thumbnail or
 * local file columns of the cloud table. Every matching row is folded into a single suggestion
 * that opens an album page for those media ids. Each successful query, with or without hits,
 * records its duration and hit count through TrackController. The source declines every query when
 * AI-core full search is supported.
 */
package com.miui.gallery.search.core.source.local

import android.text.TextUtils
import android.content.Context
import com.google.common.collect.Lists
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.search.SearchConstants.SearchType
import com.miui.gallery.search.SearchConstants.SectionType
import com.miui.gallery.search.core.QueryInfo
import com.miui.gallery.search.core.source.lucene.LuceneManager
import com.miui.gallery.search.core.suggestion.BaseSuggestion
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.search.utils.depend.AiCoreSupportHelper
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.logger.logi

class OcrLocalSource(context: Context) : LocalSingleSectionSuggestionSource(context) {
    /**
     * Column order matters: getMediaIDsByPaths reads cursor index 0 as the id, 1 as thumbnailFile
     * and 2 as localFile.
     */
    @JvmField
    val PROJECTION = arrayOf("_id", "thumbnailFile", "localFile")

    companion object {
        private const val TAG = "OcrLuceneSource"
        private const val OCR_RECOGNITION_START = "403.50.0.1.28892"
    }

    override fun getName(): String = TAG

    /**
     * Extends the parent's search types with preload and external full search.
     */
    override fun getSupportSearchTypes(): Array<SearchType> {
        return super.getSupportSearchTypes()
            .plus(SearchType.SEARCH_TYPE_PRELOAD)
            .plus(SearchType.SEARCH_TYPE_EXTERNAL_FULL)
    }

    override fun match(queryInfo: QueryInfo): Boolean {
        //如果支持fullsearch则 ocr的查询通过fullsearch查询。不从这里找。
        if (AiCoreSupportHelper.isSupportAiCoreFullSearch()) {
            return false
        }
        return super.match(queryInfo)
    }

    /**
     * Yields at most one suggestion. Null keywords, zero matching rows or any exception give an
     * empty list.
     */
    override fun querySuggestion(keyWords: String?, queryInfo: QueryInfo?): MutableList<Suggestion> {
        return try {
            keyWords?.let { findKeyWords ->
                val start = System.currentTimeMillis()
                // Quote each path for the SQL "in" list, doubling embedded quotes
                val fileNameList = LuceneManager.INSTANCE.searchOcr(findKeyWords)
                        .map { "\"${it.replace("\"", "\"\"")}\"" }
                // For example, the paths x.jpg and a"b.jpg become the string "x.jpg","a""b.jpg",
                // which is placed into the selection as-is.
                val resultIds = getMediaIDsByPaths(fileNameList.joinToString(","))
                // With no rows, the zero count is still tracked, and the return leaves
                // querySuggestion itself, not just the let block.
                if (resultIds.isEmpty()) {
                    val cost = System.currentTimeMillis() - start
                    logi("ocr lucene search cost: $cost ", TAG)
                    val recordParams: MutableMap<String, Any?> = HashMap()
                    recordParams["tip"] = OCR_RECOGNITION_START
                    recordParams["duration"] = cost
                    recordParams["count"] = 0
                    TrackController.trackStats(recordParams)
                    return arrayListOf()
                }

                // The first row's path becomes the main icon.
                val iconUri = resultIds[0].second
                val mediaIds = StringBuilder()
                val icons = ArrayList<String>()
                var i = 0
                // Builds "id1,id2,...," in row order and collects every path. The trailing comma
                // is cut off by the substring calls below.
                while (i < resultIds.size) {
                    mediaIds.append(resultIds[i].first).append(",")
                    icons.add(resultIds[i].second)
                    i++
                }
                // Drops the first path equal to the main icon, so backup icons hold the rest. For
                // example, paths [a, b, c] give icon a and backups [b, c].
                icons.remove(iconUri)
                logi("ocr lucene resultIds size is: ${resultIds.size} ", TAG)
                val suggestion = BaseSuggestion().apply {
                    suggestionTitle = findKeyWords
                    suggestionSubTitle = mContext.getString(R.string.text_recognition)
                    suggestionIcon = iconUri
                    suggestionMediaIds = mediaIds.substring(0, mediaIds.length - 1)
                    suggestionId = TAG
                    sectionTypeString = sectionType.getName()
                    backupIcons = icons
                    // The album page receives the keywords and the same comma-separated id list,
                    // with sort_by_media_id_index set to true.
                    intentActionURI = GalleryContract.Common.URI_ALBUM_PAGE.buildUpon()
                            .appendQueryParameter("query", findKeyWords)
                            .appendQueryParameter("id", "2147383644")
                            .appendQueryParameter("media_ids", mediaIds.substring(0, mediaIds.length - 1))
                            .appendQueryParameter("sort_by_media_id_index", "true")
                            .toString()
                }
                val cost = (System.currentTimeMillis() - start)
                logi("ocr lucene search cost: $cost ", TAG)
                val recordParams: MutableMap<String, Any?> = HashMap()
                recordParams["tip"] = OCR_RECOGNITION_START
                recordParams["duration"] = cost
                recordParams["count"] = resultIds.size
                TrackController.trackStats(recordParams)
                arrayListOf<Suggestion>(suggestion)
            } ?: Lists.newArrayList()
        } catch (e: Exception) {
            // Anything thrown by the search, the query or the row mapping ends here as an empty
            // list, and no stats are tracked.
            Lists.newArrayList()
        }

    }

    override fun getSectionType(): SectionType = SectionType.SECTION_TYPE_OCR

    /**
     * pathStrList must already be a comma-separated list of quoted SQL literals, since it is
     * pasted into the selection twice. Returns (id, path) pairs in cursor order.
     */
    fun getMediaIDsByPaths(pathStrList: String): MutableList<Pair<String, String>> {
        // Besides matching either file column, the selection filters rows on localGroupId,
        // localFlag and serverStatus, and excludes albums whose attributes have bit 16 or bit 2048
        // set.
        val selection = "(thumbnailFile in ($pathStrList) OR localFile in ($pathStrList))" +
                " AND localGroupId != -1000" +
                " AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15)" +
                " OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery')))" +
                " AND ( serverStatus IS NULL OR serverStatus = 'custom') " +
                " AND localGroupId NOT IN ( SELECT _id FROM album " +
                " WHERE attributes & 16 = 16 OR attributes & 2048 = 2048 )"
        return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(),
                GalleryContract.Cloud.CLOUD_URI, PROJECTION,
                selection, null, null) {cursor ->
            val result: MutableList<Pair<String, String>> = ArrayList()
            // A null cursor yields an empty list.
            if (cursor == null) return@safeQuery result
            if (cursor.moveToFirst()) {
                do {
                    // The local file path is preferred, and the thumbnail path is used only when
                    // it is null or empty.
                    var filePath = cursor.getString(2)
                    if (TextUtils.isEmpty(filePath)) {
                        filePath = cursor.getString(1)
                    }
                    result.add(Pair(cursor.getInt(0).toString(), filePath!!))
                } while (cursor.moveToNext())
                cursor.close()
            }
            return@safeQuery result
        }
    }
}
