/*
 * Looks up image aesthetic scores (iaaScore) and four crop boxes for gallery images, keyed by file
 * path, sha1 or media id. Each public entry point builds a map of PreferMember records and hands
 * them to handleImageIaaCrop. That method fills the records first from PreferCacheUtil, then from
 * PreferMemberDBUtils, and only then from the external quality_search content provider. The shared
 * sha1List and pathList are shortened as each stage finds an entry, so later stages only see what
 * is still missing. Provider results are written back to the cache and, optionally, to the local
 * database.
 */
package com.miui.gallery.biz.prefer.util

import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.biz.prefer.data.db.PreferMember
import com.miui.gallery.biz.prefer.data.db.PreferMemberDBUtils
import com.miui.gallery.biz.story.all.data.StoryDataSource
import com.miui.gallery.biz.story.all.data.StoryRepository
import com.miui.gallery.biz.story.all.util.CardMediaRule
import com.miui.gallery.card.ui.imageprefer.ImagePreferInfo
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.cache.MediaManager
import com.miui.gallery.search.utils.depend.AiCoreSupportHelper
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.logger.DefaultLogger

/**
 * Carries no instance state; all helpers are in the companion object, and the column projections
 * below fix the cursor indices the converters read.
 */
class PreferUtil {
    companion object{
        private const val TAG = "PreferUtil"
        /**
         * Provider used for score lookups; its rows are read by position through projection, so
         * the two must stay in step.
         */
        val uri: Uri = Uri.parse("content://com.xiaomi.aicr.provider.NLSCapabilityProvider/quality_search")
        @JvmField
        val uri_Limit: Uri = Uri.parse("content://com.xiaomi.aicr.provider.NLSCapabilityProvider/quality_search/limit")
        /**
         * Column order matters: convertPreferMemberFromCursor reads file_path at 0, iaaScore at 1
         * and the four crop boxes at 2 to 5.
         */
        val projection = arrayOf("file_path", "iaaScore", "cropBbox_1_1", "cropBbox_2_1", "cropBbox_2_3", "cropBbox_4_3")

        /**
         * covertToIdPreferMemberMap reads _id at 0, localFile at 1, thumbnailFile at 2 and sha1 at
         * 3; this applies to both the media and the cloud projection.
         */
        val queryPathMediaProjection = arrayOf(
            "_id",
            "localFile",
            "thumbnailFile",
            "sha1"
        )

        val queryPathCloudProjection = arrayOf(
            "_id",
            "localFile",
            "thumbnailFile",
            "sha1"
        )
        /**
         * Index order 0 to 9 is what covertImagePreferInfo reads, so any reordering here must be
         * mirrored there.
         */
        @JvmField
        val IMAGE_IAA_COVER_PROJECTION = arrayOf(
            "_id",
            "localFile",
            "thumbnailFile",
            "sha1",
            "size",
            "exifImageWidth",
            "exifImageLength",
            "alias_create_time",
            "mimeType",
            "exifOrientation"
        )

        /**
         * Returns an open cursor that the caller must close. queryImageIaaCropFromMiAi closes it
         * through use() and keeps each list at 500 paths or fewer.
         */
        fun getImageIaaFromMiAi(pathList: List<String>): Cursor? {
            // 拼接 selectionArgs 和构建 IN 子句
            val timeStart = System.currentTimeMillis()
            // Builds one bound placeholder per path. For example, 3 paths give "?, ?, ?", so paths
            // are passed as arguments and never spliced into the SQL.
            val placeholders = StringBuilder()
            for (i in pathList.indices) {
                placeholders.append("?")
                if (i < pathList.size - 1) {
                    placeholders.append(", ")
                }
            }

            // 拼装 selection
            val selection = "iaaScore IS NOT NULL AND iaaScore != '' AND iaaScore > 0 AND file_path IN ($placeholders)"
            DefaultLogger.i(TAG, "getImageIaaFromMiAi selection=$selection")
            val selectionArgs = pathList.toTypedArray() // 将 pathList 转为 String[]

            val cursor: Cursor? = GalleryApp.sGetAndroidContext()
                .contentResolver
                .query(uri, projection, selection, selectionArgs, "iaaScore DESC")
            DefaultLogger.d(TAG, "getImageIaaFromMiAi  costs ${System.currentTimeMillis() - timeStart}ms")
            return cursor
        }


        /**
         * Gives a record with only filePath set, with no score or crops; a null or empty path
         * yields null.
         */
        fun buildDefaultImagePreferInfo(filePath: String?): ImagePreferInfo? {
            if (filePath == null || filePath.length == 0) return null
            val imagePreferInfo = ImagePreferInfo()
            imagePreferInfo.filePath = filePath
            return imagePreferInfo
        }

        /**
         * Reads only the first row. Media columns come from IMAGE_IAA_COVER_PROJECTION and the
         * score and crops come from member. A null cursor, an empty cursor or a null member gives
         * null.
         */
        fun covertImagePreferInfo(cursor: Cursor?, member: PreferMember?): ImagePreferInfo? {
            if (cursor == null || !cursor.moveToFirst() || member == null) return null
            var localFile = cursor.getString(1)
            // Falls back to the thumbnail path when the row has no local original file.
            val filePath = if (TextUtils.isEmpty(localFile)) cursor.getString(2) else localFile
            val imagePreferInfo = ImagePreferInfo()
            imagePreferInfo.mediaId = cursor.getLong(0)
            imagePreferInfo.filePath = filePath
            imagePreferInfo.sha1 = cursor.getString(3)
            imagePreferInfo.fileSize = cursor.getLong(4)
            imagePreferInfo.setWidth(cursor.getLong(5))
            imagePreferInfo.setHeight(cursor.getLong(6))
            imagePreferInfo.mixedTime = cursor.getLong(7)
            imagePreferInfo.mimeType = cursor.getString(8)
            imagePreferInfo.orientation = cursor.getInt(9)

            imagePreferInfo.setIaaScore(member.getIaaScore())
            imagePreferInfo.setCrop11(member.getCropBbox_1_1())
            imagePreferInfo.setCrop21(member.getCropBbox_2_1())
            imagePreferInfo.setCrop23(member.getCropBbox_2_3())
            imagePreferInfo.setCrop43(member.getCropBbox_4_3())
            return imagePreferInfo
        }

        /**
         * Result is keyed by file path; pathToSha1Map supplies the sha1 used for the cache and
         * database lookups.
         */
        fun getImageIaaCrop(pathToSha1Map: Map<String, String>, onlyFromLocal: Boolean, saveToLocalDb: Boolean): Map<String, PreferMember> {
            val timeStart = System.currentTimeMillis()
            // Nothing is looked up when the device lacks the crop algorithm or the input is empty.
            if (!AiCoreSupportHelper.isAiCoreSupportIaaCropAlgo()) return emptyMap()
            if (pathToSha1Map.isEmpty()) return emptyMap()

            val paths = pathToSha1Map.keys.toMutableList()
            // distinct() keeps one lookup per sha1. Two paths of the same image still each get
            // filled, because the cache and database stages walk every member in the map.
            val sha1List = pathToSha1Map.values.distinct().toMutableList()

            val preferMemberMap = mutableMapOf<String, PreferMember>()
            // map is used only for its side effect of filling preferMemberMap; its result is
            // discarded.
            pathToSha1Map.map { (path, sha1) ->
                val member = PreferMember()
                member.mPath = path
                member.mSha1 = sha1
                preferMemberMap[path] = member
            }

            // 从内存缓存、本地数据库、MiAI获取IaaCrop信息
            handleImageIaaCrop(preferMemberMap, sha1List, paths, onlyFromLocal, saveToLocalDb)

            // Only entries whose mIaaScore is non-zero are returned, so members that no stage
            // filled in are dropped while their score still reads 0.
            val ret = mutableMapOf<String, PreferMember>().apply {
                for ((key, value) in preferMemberMap) {
                    if (value.mIaaScore != 0f) {
                        this[key] = value
                    }
                }
            }
            DefaultLogger.d(TAG, "getImageIaa total costs ${System.currentTimeMillis() - timeStart}ms")
            return ret
        }

        // onlyFromLocal:只从本地获取数据，不调用MiAI接口获取数据
        // saveToLocalDb:从MiAI接口获取的数据是否保存到本地数据库
        fun getImageIaaCropBySha1(sha1List: MutableList<String>, onlyFromLocal: Boolean, saveToLocalDb: Boolean): Map<String, PreferMember> {
            DefaultLogger.d(TAG, "getImageIaaCropBySha1 sha1List:$sha1List.joinToString(','), size:${sha1List.size}, " +
                    "onlyFromLocal:$onlyFromLocal, saveToLocalDb:$saveToLocalDb")
            if (!AiCoreSupportHelper.isAiCoreSupportIaaCropAlgo()) return emptyMap()
            if (sha1List.isEmpty()) return emptyMap()

            val timeStart = System.currentTimeMillis()
            val preferMemberMap = mutableMapOf<String, PreferMember>()
            // The null check guards against null elements a Java caller could put in the list.
            sha1List.map { sha1 ->
                sha1?.let {
                    val member = PreferMember()
                    member.mSha1 = sha1
                    preferMemberMap[sha1] = member
                }
            }
            DefaultLogger.d(TAG, "getImageIaaCropBySha1 preferMemberMap.size:${preferMemberMap.size}")
            var pathList = mutableListOf<String>()

            // 根据sha1查找真实path路径
            if (!onlyFromLocal) {
                val mediaInfos = StoryRepository.INSTANCE.queryMediaInfoSync(sha1List, CardMediaRule.RULE_NONE)
                DefaultLogger.d(TAG, "getImageIaaCropBySha1 mediaInfos.size:${mediaInfos?.size}")
                // When no media row matches, the method returns right away, filtering the freshly
                // built members the same way as the final result.
                if (mediaInfos.isNullOrEmpty()) {
                    val ret = mutableMapOf<String, PreferMember>().apply {
                        for ((key, value) in preferMemberMap) {
                            if (value.mIaaScore != 0f) {
                                this[key] = value
                            }
                        }
                    }
                    return ret
                }

                pathList = mediaInfos.mapNotNull { it.betterUri }.toMutableList()
                mediaInfos?.forEach() {
                    // Only sha1s that were requested get a path; a media row with an empty
                    // betterUri leaves its member pathless.
                    if (it.betterUri?.isNotEmpty() == true && preferMemberMap.keys.contains(it.sha1)) {
                        preferMemberMap[it.sha1]?.mPath = it.betterUri!!
                    }
                }
                DefaultLogger.d(TAG, "getImageIaaCropBySha1 pathList: $pathList.joinToString(\',\') ")

                // Members whose sha1 resolved to no path are dropped before any lookup, because
                // the provider stage matches results by path.
                preferMemberMap.values.removeIf { it.mPath.isNullOrEmpty() }
            }
            DefaultLogger.d(TAG, "getImageIaaCropBySha1 preferMemberMap.size:${preferMemberMap.size}")
            for ((key,value) in preferMemberMap) {
                DefaultLogger.d(TAG, "getImageIaaCropBySha1 mSha1:$key, mPath:${value.mPath}")
            }
            // 从内存缓存、本地数据库、MiAI获取IaaCrop信息
            handleImageIaaCrop(preferMemberMap, sha1List, pathList, onlyFromLocal, saveToLocalDb)
            val ret = mutableMapOf<String, PreferMember>().apply {
                for ((key, value) in preferMemberMap) {
                    if (value.mIaaScore != 0f) {
                        this[key] = value
                    }
                }
            }
            DefaultLogger.d(TAG, "getImageIaaCropBySha1 total costs ${System.currentTimeMillis() - timeStart}ms")
            return ret
        }

        /**
         * Single-sha1 lookup that uses handleImageIaaCrop's defaults: onlyFromLocal = true and a
         * null pathList, so the provider is never queried.
         */
        fun getImageIaaCropBySha1FromLocal(sha1: String?): PreferMember? {
            DefaultLogger.d(TAG, "getImageIaaCropBySha1FromLocal sha1:$sha1")
            if (sha1 == null || sha1.length == 0) return null
            val timeStart = System.currentTimeMillis()
            // 从内存缓存和本地数据库获取IaaCrop信息
            val preferMember = PreferMember().also { member ->
                member.mSha1 = sha1
            }
            val preferMemberMap = mutableMapOf(sha1 to preferMember)
            // saveToLocalDb is false, but that flag is only read after a provider query, which
            // this local-only call never reaches.
            handleImageIaaCrop(preferMemberMap, mutableListOf(sha1), saveToLocalDb = false)
            val ret = mutableMapOf<String, PreferMember>().apply {
                for ((key, value) in preferMemberMap) {
                    if (value.mIaaScore != 0f) {
                        this[key] = value
                    }
                }
            }
            // Null when neither cache nor database held a non-zero score for this sha1.
            val member = ret[sha1]
            DefaultLogger.d(TAG, "getImageIaaCropBySha1FromLocal total costs ${System.currentTimeMillis() - timeStart}ms")
            return member
        }

        /**
         * On a cache hit the cached record takes the member's path and sha1 before copyFrom. The
         * map entry therefore keeps its key and its own path while gaining the cached score and
         * crops.
         */
        fun <T> queryImageIaaCropFromCache(preferMemberMap: Map<T, PreferMember>?, sha1List: MutableList<String>, pathList: MutableList<String>?) {
            if (preferMemberMap == null || preferMemberMap.isEmpty()) return
            for ((key,value) in preferMemberMap) {
                PreferCacheUtil.instance.getFromCache(value.mSha1)?.let {
                    DefaultLogger.i(TAG, "queryImageIaaCropFromCache sha1:${value.mSha1}, iaaScore:${it.mIaaScore}, " +
                            "crop11:${it.mCropBbox_1_1}, crop21:${it.mCropBbox_2_1}, " +
                            "crop23:${it.mCropBbox_2_3}, crop43:${it.mCropBbox_4_3}")
                    it.mPath = value.mPath
                    it.mSha1 = value.mSha1
                    value.copyFrom(it)
                    // Removing the sha1 and path marks this item as resolved, so the database and
                    // provider stages skip it. remove drops only the first equal element.
                    sha1List.remove(value.mSha1)
                    pathList?.remove(value.mPath)
                }
            }
        }

        /**
         * Issues one batch query for all sha1s still pending after the cache stage, then merges
         * each hit into its member exactly as the cache stage does.
         */
        fun <T> queryImageIaaCropFromLocalDB(preferMemberMap: Map<T, PreferMember>?, sha1List: MutableList<String>, pathList: MutableList<String>?) {
            if (preferMemberMap == null || preferMemberMap.isEmpty()) return
            val preferMemberFromLocalDB = PreferMemberDBUtils.queryBySha1ToMap(sha1List)
            preferMemberMap?.forEach { (key, value) ->
                if (preferMemberFromLocalDB.containsKey(value.mSha1)) {
                    preferMemberFromLocalDB[value.mSha1]?.let {
                        DefaultLogger.i(TAG, "queryImageIaaCropFromLocalDB sha1:${value.mSha1}, iaaScore:${it.mIaaScore}, " +
                                "crop11:${it.mCropBbox_1_1}, crop21:${it.mCropBbox_2_1}, " +
                                "crop23:${it.mCropBbox_2_3}, crop43:${it.mCropBbox_4_3}")
                        it.mPath = value.mPath
                        it.mSha1 = value.mSha1
                        value.copyFrom(it)
                        // Each hit is struck from the pending lists; this is what lets
                        // handleImageIaaCrop stop early once every sha1 is resolved.
                        sha1List.remove(value.mSha1)
                        pathList?.remove(value.mPath)
                    }
                }
            }
        }

        /**
         * Result is keyed by media id. Ids that match no row or have no usable file path get no
         * entry at all.
         */
        fun getImageIaaCropByIds(ids: List<Long>, onlyFromLocal: Boolean, saveToLocalDb: Boolean): Map<Long, PreferMember> {
            DefaultLogger.d(TAG, "getImageIaaCropByIds ids:${ids}.joinToString(\',\')")
            DefaultLogger.d(TAG, "getImageIaaCropByIds onlyFromLocal:${onlyFromLocal}, saveToLocalDb:$saveToLocalDb")
            if (!AiCoreSupportHelper.isAiCoreSupportIaaCropAlgo()) return emptyMap()
            if (ids.isEmpty()) return emptyMap()

            val timeStart = System.currentTimeMillis()
            // Resolves each id to its path and sha1; sha1List and pathList below start in the same
            // order as the map's values.
            val preferMemberMap = queryPreferMemberMapByIds(ids)
            if (preferMemberMap == null || preferMemberMap.isEmpty()) {
                DefaultLogger.d(TAG, "getImageIaaCropByIds preferMemberMap is NULL")
                return emptyMap()
            }
            DefaultLogger.d(TAG, "getImageIaaCropByIds preferMemberMap.size:${preferMemberMap?.size}")
            var sha1List = preferMemberMap.values.map { it.mSha1 }.toMutableList()
            val pathList = preferMemberMap.values.map { it.mPath }.toMutableList()
            DefaultLogger.d(TAG, "getImageIaaCropByIds sha1List:${sha1List}.joinToString(\',\')")
            DefaultLogger.d(TAG, "getImageIaaCropByIds pathList:${pathList}.joinToString(\',\')")
            // 从内存缓存、本地数据库、MiAI获取IaaCrop信息
            handleImageIaaCrop(preferMemberMap, sha1List, pathList, onlyFromLocal, saveToLocalDb)


            val ret = mutableMapOf<Long, PreferMember>().apply {
                for ((key, value) in preferMemberMap) {
                    if (value.mIaaScore != 0f) {
                        this[key] = value
                    }
                }
            }
            DefaultLogger.d(TAG, "getImageIaaCropByIds total costs ${System.currentTimeMillis() - timeStart}ms")
            return ret
        }

        /**
         * The database is queried only if the cache left some sha1 pending. Both timing logs
         * measure from the same start, so the second one is cumulative.
         */
        fun <T> handleImageIaaCropFromLocal(preferMemberMap: Map<T, PreferMember>?, sha1List: MutableList<String>, pathList: MutableList<String>?) {
            var timeStart = System.currentTimeMillis()
            // 从内存缓存获取IaaCrop信息
            queryImageIaaCropFromCache(preferMemberMap, sha1List, pathList)
            DefaultLogger.d(TAG, "handleImageIaaCropFromLocal  getFromCacheBatch costs ${System.currentTimeMillis() - timeStart}ms")
            // 从本地数据库获取IaaCrop信息
            if (sha1List.isNotEmpty()) {
                queryImageIaaCropFromLocalDB(preferMemberMap, sha1List, pathList)
                DefaultLogger.d(TAG, "handleImageIaaCropFromLocal  getFromPreferMemberDB costs ${System.currentTimeMillis() - timeStart}ms")
            }
        }

        /**
         * Provider results are keyed by file path, so a member is filled only if its mPath exactly
         * matches a returned file_path.
         */
        fun <T> handleImageIaaCropFromMIAI(preferMemberMap: Map<T, PreferMember>?,
                                           preferMemberFromMiAI: Map<String, PreferMember>?,
                                           saveToLocalDb: Boolean) {
            if (preferMemberMap == null || preferMemberFromMiAI == null || preferMemberMap.isEmpty() || preferMemberFromMiAI.isEmpty()) {
                return
            }
            preferMemberMap?.forEach { (key, value) ->
                val preferMember = preferMemberFromMiAI[value.mPath]
                if (preferMember != null) {
                    DefaultLogger.i(TAG, "handleImageIaaCropFromMIAI preferMember.mPath:${preferMember.mPath}, iaaScore:${preferMember.mIaaScore}, " +
                            "crop11:${preferMember.mCropBbox_1_1}, crop21:${preferMember.mCropBbox_2_1}, " +
                            "crop23:${preferMember.mCropBbox_2_3}, crop43:${preferMember.mCropBbox_4_3}")
                    // The member's sha1 and path are stamped onto the provider record before
                    // copying, so the saved copy of a matched record carries its sha1.
                    preferMember.mSha1 = value.mSha1
                    preferMember.mPath = value.mPath
                    value.copyFrom(preferMember)
                }
            }
            // Saves every provider result, matched or not, to the cache and, when saveToLocalDb is
            // true, to the database.
            saveImageIaaCrop(preferMemberFromMiAI, saveToLocalDb)
        }

        /**
         * Stages run in a fixed order: cache, database, provider. Each stage works only on what
         * the previous ones left in sha1List and pathList, and the map's values are updated in
         * place rather than returned.
         */
        fun <T> handleImageIaaCrop(preferMemberMap: Map<T, PreferMember>?,
                                   sha1List: MutableList<String>,
                                   pathList: MutableList<String>? = null,
                                   onlyFromLocal: Boolean = true,
                                   saveToLocalDb: Boolean = true) {
            handleImageIaaCropFromLocal(preferMemberMap, sha1List, pathList)
            // The early return is driven by sha1List, but the provider query below uses pathList.
            // A null or empty pathList therefore ends the method without a provider query.
            if (sha1List.isEmpty()) {
                DefaultLogger.d(TAG, "handleImageIaaCrop return for sha1List is NULL")
                return
            }
            if (onlyFromLocal) {
                DefaultLogger.d(TAG, "handleImageIaaCrop return for onlyFromLocal is true")
                return
            }
            var startTime = System.currentTimeMillis()
            // Sends only the paths still left after the local stages, which avoids re-querying
            // items already found.
            val preferMemberFromMiAI = queryImageIaaCropFromMiAi(pathList)
            DefaultLogger.d(TAG, "handleImageIaaCrop queryImageIaaCropFromMiAi costs ${System.currentTimeMillis() - startTime}ms, " +
                    "preferMemberFromMiAI.size:${preferMemberFromMiAI?.size}")
            if (preferMemberFromMiAI == null || preferMemberFromMiAI.isEmpty()) {
                return
            }
            handleImageIaaCropFromMIAI(preferMemberMap, preferMemberFromMiAI, saveToLocalDb)
        }

        // 根据pathList，从MiAI数据库获取IaaCrop信息
        fun queryImageIaaCropFromMiAi(pathList: List<String>?) : MutableMap<String, PreferMember>? {
            if (pathList == null || pathList.isEmpty()) {
                DefaultLogger.i(TAG, "queryImageIaaCropFromMiAi pathList is NULL")
                return null
            }
            DefaultLogger.i(TAG, "queryImageIaaCropFromMiAi pathList:$pathList.joinToString(',')")
            val preferMemberFromMiAI = mutableMapOf<String, PreferMember>()
            // 将 pathList 分割为每 500 个为一组
            pathList.chunked(500).forEach { chunk ->
                val cursor = getImageIaaFromMiAi(chunk.filterNotNull())
                if (cursor == null || cursor?.count == 0) {
                    DefaultLogger.i(TAG, "queryImageIaaCropFromMiAi cursor is NULL")
                }
                // use() closes each chunk's cursor, including when conversion throws, and accepts
                // a null cursor.
                cursor.use {cursorNotNull ->
                    if (cursorNotNull != null) {
                        var hasNext = cursorNotNull.moveToFirst()
                        if (hasNext) {
                            DefaultLogger.d(TAG, "queryImageIaaCropFromMiAi, cursor size: ${cursorNotNull.count}")
                            do {
                                // Rows scoring 0 or less come back as null and are skipped.
                                val preferMember = convertPreferMemberFromCursor(cursorNotNull)
                                if (preferMember != null) {
                                    preferMemberFromMiAI[preferMember.mPath] = preferMember
                                }
                            } while (cursorNotNull.moveToNext())
                        }
                    }
                }
            }
            return preferMemberFromMiAI
        }

        /**
         * The cache receives every distinct provider record, while the database write keeps only
         * records with a score above zero.
         */
        fun saveImageIaaCrop(
            preferMemberFromMiAI: Map<String, PreferMember>?,
            saveToLocalDb: Boolean) {
            if (preferMemberFromMiAI == null || preferMemberFromMiAI.isEmpty()) {
                return
            }
            DefaultLogger.i(TAG, "saveImageIaaCrop preferMemberFromMiAI.size:${preferMemberFromMiAI.size}")
            PreferCacheUtil.instance.putToCacheBatch(preferMemberFromMiAI.values.distinct().toMutableList())
            if (saveToLocalDb){
                PreferMemberDBUtils.addBatch(preferMemberFromMiAI.values.distinct().filter { it.mIaaScore > 0f }.toMutableList())
            }
        }

        /**
         * Relies on the projection order: file_path at 0, iaaScore at 1, crops at 2 to 5. A score
         * of 0 or less, such as 0.0 or -1, gives null.
         */
        fun convertPreferMemberFromCursor(cursor: Cursor?): PreferMember? {
            if (cursor == null) return null
            val iaaScore = cursor.getFloat(1)
            if (iaaScore <= 0) return null
            val member = PreferMember()
            member.mPath = cursor.getString(0)
            member.mIaaScore = cursor.getFloat(1)
            member.mCropBbox_1_1 = cursor.getString(2)
            member.mCropBbox_2_1 = cursor.getString(3)
            member.mCropBbox_2_3 = cursor.getString(4)
            member.mCropBbox_4_3 = cursor.getString(5)
            return member
        }

        /**
         * Always returns a non-null map. It is empty on no ids, no rows or any exception, and it
         * is a LinkedHashMap when empty.
         */
        fun queryPreferMemberMapByIds(ids: List<Long>?): Map<Long, PreferMember> {
            if (ids == null || ids.isEmpty()) {
                return LinkedHashMap<Long, PreferMember>()
            }
            val startTime = System.currentTimeMillis()
            try {
                // Reads the full media table once MediaManager has finished loading and falls back
                // to the cloud table before that. Both paths go through the same converter.
                var convertedIdPreferMap = if (MediaManager.getInstance().isFullLoadFinished()) {
                    DefaultLogger.i(TAG, "queryPreferMemberMapByIds -- MediaManager isFullLoadFinished")
                    // Ids are joined directly into the IN clause: [3, 7] gives "_id in (3,7)",
                    // combined with the table's base selection.
                    val selection = "_id in (" + TextUtils.join(",", ids) + ")"
                    SafeDBUtil.safeQuery(
                        GalleryApp.sGetAndroidContext(),
                        GalleryContract.Media.URI_ALL,
                        queryPathMediaProjection,
                        StoryDataSource.BASE_MEDIA_SELECTION + " AND " + selection,
                        null,
                        null,
                        { cursor ->
                            if (cursor != null) {
                                covertToIdPreferMemberMap(cursor)
                            } else null
                        }
                    )
                } else {
                    var selection = "_id in (" + TextUtils.join(",", ids) + ")"
                    SafeDBUtil.safeQuery(
                        GalleryApp.sGetAndroidContext(),
                        GalleryContract.Cloud.CLOUD_URI,
                        queryPathCloudProjection,
                        StoryDataSource.BASE_CLOUD_SELECTION + " AND " + selection,
                        null,
                        null,
                        { cursor ->
                            if (cursor != null) {
                                covertToIdPreferMemberMap(cursor)
                            } else null
                        }
                    )
                }
                // The converter yields null for an empty cursor, which is mapped to an empty map
                // here.
                return convertedIdPreferMap ?: LinkedHashMap<Long, PreferMember>()
            } catch (throwable: Exception) {
                return LinkedHashMap<Long, PreferMember>()
            } finally {
                DefaultLogger.d(TAG, "queryPreferMemberMapByIds costs ${System.currentTimeMillis()-startTime}ms")
            }
        }

        /**
         * Each row is keyed by _id; its path is localFile, or thumbnailFile when there is no local
         * file. Rows with neither are skipped. A null or empty cursor gives null.
         */
        fun covertToIdPreferMemberMap(cursor: Cursor?): Map<Long, PreferMember>? {
            if (cursor == null || !cursor.moveToFirst()) return null
            DefaultLogger.d(TAG, "covertToIdPreferMemberMap cursor.count:${cursor.count}")
            var ret = mutableMapOf<Long, PreferMember>()
            do {
                val info = PreferMember()
                if (!TextUtils.isEmpty(cursor.getString(1))) {
                    info.mPath = cursor.getString(1)
                    info.mSha1 = cursor.getString(3)
                    ret[cursor.getLong(0)] = info
                } else if (!TextUtils.isEmpty(cursor.getString(2))) {
                    info.mPath = cursor.getString(2)
                    info.mSha1 = cursor.getString(3)
                    ret[cursor.getLong(0)] = info
                }
            } while (cursor.moveToNext())
            return ret
        }
    }
}
