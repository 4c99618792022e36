/*
 * Reads people albums and their photos from the gallery content provider and turns the rows into
 * items for selecting photos, flagging each person who has a matching AI image record. Person
 * lists come from the persons URI. They are ordered so that people with a usable AI image come
 * after those without one, and they are kept in one shared cached list that later calls can return
 * or reorder without querying again. Photos of one person, or photos picked by id, become
 * selection items. Each item gets a local path, a download type and a SHA-256 from one shared
 * fallback over the thumbnail, micro thumbnail and original file columns.
 */
package com.miui.gallery.ai

import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.ai.bean.AiSelectPhotoItem
import com.miui.gallery.ai.bean.PersonImage
import com.miui.gallery.ai.bean.fromCursorToSelectPhotoItem
import com.miui.gallery.ai.utils.AiImageStatusUtils
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.cache.ShareMediaManager
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.util.FileUtils
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.StorageUtils
import com.miui.gallery.util.UriUtil
import com.miui.gallery.util.face.PeopleCursorHelper
import com.miui.gallery.util.face.PeopleItem

/**
 * Holds no instance state; every member lives in the companion object and is called on the class.
 */
class AiPersonAlbumDataHelper {

    companion object {
        /**
         * Shared person list that queryShownPersonAlbum fills and resetCacheList reorders. Callers
         * receive this same instance, so a later query that clears or reorders it also changes the
         * list an earlier caller is holding.
         */
        private val _cacheList = arrayListOf<PeopleItem>()

        /**
         * Columns read for one person's photos. It includes sha1 and the three path columns that
         * getUsePathAndDownloadType reads, so removing any of them breaks path resolution.
         */
        private val PEOPLE_ALBUM_CONTENT_PROJECTION = arrayOf(
            "_id",
            "microthumbfile",
            "thumbnailFile",
            "mixedDateTime",
            "mimeType",
            "duration",
            "faceXScale",
            "faceYScale",
            "faceWScale",
            "faceHScale",
            "exifOrientation",
            "photo_id",
            "sha1",
            "localFile",
            "serverId",
            "isFavorite",
            "location",
            "specialTypeFlags",
            "size",
            "exifImageWidth",
            "exifImageLength",
            "specialTypeFlagsNew"
        )

        /**
         * Returns true when the persons table has at least one row. COUNT(*) yields a single row,
         * so the limit of one does not cut the count, and a null or empty cursor gives false.
         */
        fun hasPersonAlbum(context: Context): Boolean {
            return SafeDBUtil.safeQuery(
                context,
                UriUtil.appendLimit(GalleryContract.PeopleFace.PERSONS_URI, 1, 0),
                arrayOf("COUNT(*)"),
                null, null, null
            ) { cursor ->
                if (cursor != null && cursor.moveToNext()) {
                    cursor.getInt(0) > 0
                } else {
                    false
                }
            }
        }

        /**
         * Returns the people to show, with people who have no AI image first. count caps how many
         * person rows are read. When fetchCache is set and the cache is non-empty, no query runs:
         * the cache is reordered against imageList if one is given and then returned. An empty
         * cache always triggers a fresh query.
         */
        fun queryShownPersonAlbum(
            context: Context,
            imageList: List<PersonImage>? = null,
            count: Int = 1000,
            fetchCache: Boolean = false
        ): List<PeopleItem> {
            if (fetchCache && _cacheList.isNotEmpty()) {
                if (!imageList.isNullOrEmpty()) {
                    resetCacheList(imageList)
                }
                return _cacheList
            }
            // Clearing first means a null cursor returns an empty list instead of stale entries
            // from an earlier call.
            _cacheList.clear()
            return SafeDBUtil.safeQuery(
                context,
                UriUtil.appendLimit(GalleryContract.PeopleFace.PERSONS_URI, count, 0),
                PeopleCursorHelper.PROJECTION, null, null, null
            ) { cursor ->
                cursor?.let { _cacheList.addAll(generatePeopleAlbumData(context, cursor, imageList)) }
                _cacheList
            }
        }

        // Moves the cached people that have an AI image to the end of the list.
        private fun resetCacheList(imageList: List<PersonImage>?) {
            // Items keep their relative order: with the cache [A, B, C] and only B matching, the
            // result is [A, C, B]. An item that stops matching only has its flag cleared and keeps
            // its place, so a person moved to the end by an earlier call stays there.
            val movedToEnd = arrayListOf<PeopleItem>()
            _cacheList.forEach { item ->
                if (hasAiImage(imageList, item)) {
                    item.setHasAiImage(true)
                    movedToEnd.add(item)
                } else {
                    // Cached items keep flags from earlier calls, so people no longer matched are
                    // reset here. Matched ones are flagged as having an AI image.
                    item.setHasAiImage(false)
                }
            }

            if (movedToEnd.isNotEmpty()) {
                // Removing by set and then appending keeps the moved items in their cache order.
                // The removal relies on PeopleItem equality to find them.
                _cacheList.removeAll(movedToEnd.toSet())
                _cacheList.addAll(movedToEnd)
            }
        }

        /**
         * Reads every person row and returns those without an AI image followed by those with one,
         * each group in cursor order. Matched people are flagged here and get their status from
         * hasAiImage.
         */
        private fun generatePeopleAlbumData(
            context: Context,
            cursor: Cursor,
            imageList: List<PersonImage>?
        ): List<PeopleItem> {
            val noImageList = arrayListOf<PeopleItem>()
            val imageItemList = arrayListOf<PeopleItem>()
            while (cursor.moveToNext()) {
                val peopleItem = PeopleItem.fromCursor(cursor)
                // PeopleCursorHelper.PROJECTION has no picture count and fromCursor leaves it 0,
                // so each listed person counts as one picture.
                peopleItem.pictureCount = 1
                if (peopleItem.pictureCount < 1) {
                    continue
                }
                if (hasAiImage(imageList, peopleItem)) {
                    peopleItem.setHasAiImage(true)
                    imageItemList.add(peopleItem)
                } else {
                    noImageList.add(peopleItem)
                }
            }
            noImageList.addAll(imageItemList)
            return noImageList
        }

        /**
         * True when some image's peopleId begins with the person's serverId and its status is not
         * a creation failure. On the first such image it also sets the person's AI image status
         * through dealTrainState, so the call has a side effect. A null list, a null peopleId, or
         * only failed images give false and leave the status untouched.
         */
        private fun hasAiImage(
            imageList: List<PersonImage>?,
            peopleItem: PeopleItem
        ): Boolean {
            if (imageList == null) {
                return false
            }
            // Matching is a prefix test, so a peopleId of "p1_2" matches a person whose serverId
            // is "p1". Only the first match in list order sets the status.
            imageList.forEach { image ->
                if (image.peopleId?.startsWith(peopleItem.serverId) == true
                    && !PersonImage.IMAGE_CREATE_FAIL_STATUS.contains(image.status)
                ) {
                    peopleItem.setAiImageStatus(AiImageStatusUtils.dealTrainState(image.status))
                    return true
                }
            }
            return false
        }

        /**
         * Lists one person's photos newest first, passing serverId and localId as selection
         * arguments to the one-person URI. Each row becomes a selection item whose path, download
         * type and SHA-256 come from getUsePathAndDownloadType, and a null path is stored as an
         * empty string. A null cursor gives an empty list.
         */
        fun queryPeopleAlbumContent(
            context: Context,
            serverId: String,
            localId: String
        ): List<AiSelectPhotoItem> {
            return SafeDBUtil.safeQuery(
                context,
                GalleryContract.PeopleFace.ONE_PERSON_URI,
                PEOPLE_ALBUM_CONTENT_PROJECTION,
                null, arrayOf(serverId, localId), "mixedDateTime DESC ",
                object : SafeDBUtil.QueryHandler<List<AiSelectPhotoItem>> {
                    override fun handle(cursor: Cursor?): List<AiSelectPhotoItem> {
                        val selectedList = arrayListOf<AiSelectPhotoItem>()
                        cursor?.let {
                            while (cursor.moveToNext()) {
                                val item = fromCursorToSelectPhotoItem(cursor)
                                val usePathAndDownloadType =
                                    getUsePathAndDownloadType(cursor, item.sha1)
                                val usePath = usePathAndDownloadType.first
                                val downloadType = usePathAndDownloadType.second
                                item.localPath = usePath ?: ""
                                item.downloadType = downloadType
                                // The hash is taken from the chosen path, which may be a thumbnail
                                // rather than the original file.
                                item.sha256 = FileUtils.getSha256(usePath)
                                selectedList.add(item)
                            }
                        }
                        return selectedList
                    }
                }
            )
        }

        /**
         * Loads photos for a comma-separated id string. Each id is parsed with toLong, so ids must
         * be bare decimal numbers; a space or other text throws NumberFormatException. An empty
         * string returns an empty list without any query.
         */
        fun queryPhotoByIds(
            ids: String
        ): List<AiSelectPhotoItem> {
            if (TextUtils.isEmpty(ids)) {
                return emptyList()
            }

            val idArray = ids.split(",")
            val cloudIdList = arrayListOf<String>()
            val shareIdList = arrayListOf<String>()
            // Ids that ShareMediaManager marks as another user's shared media are mapped to their
            // original media id and looked up in the share table. All other ids are looked up in
            // the cloud table.
            idArray.forEach { idStr ->
                if (ShareMediaManager.isOtherShareMediaId(idStr.toLong())) {
                    shareIdList.add(ShareMediaManager.getOriginalMediaId(idStr.toLong()).toString())
                } else {
                    cloudIdList.add(idStr)
                }
            }

            val resultList = arrayListOf<AiSelectPhotoItem>()
            // Only the listed image types are returned, compared in lower case, and ids that are
            // missing or are not such images are dropped silently. No sort order is given, so the
            // results need not follow the order of ids.
            if (cloudIdList.isNotEmpty()) {
                val cloudIdLists = SafeDBUtil.safeQuery(
                    GalleryApp.sGetAndroidContext(),
                    GalleryContract.Cloud.CLOUD_URI,
                    arrayOf(
                        "_id", "microthumbfile", "thumbnailFile", "sha1", "localFile",
                        "exifOrientation", "size", "serverId", "serverType"
                    ),
                    "_id IN (${TextUtils.join(",", cloudIdList)})"
                            + " AND (lower(mimeType) IN "
                            + "('image/jpeg', 'image/png', 'image/x-ms-bmp', 'image/webp', 'image/vnd.wap.wbmp', 'image/heif', 'image/heic' ,'image/x-adobe-dng'))",
                    null, null,
                    object : SafeDBUtil.QueryHandler<List<AiSelectPhotoItem>> {
                        override fun handle(cursor: Cursor?): List<AiSelectPhotoItem> {
                            val result = arrayListOf<AiSelectPhotoItem>()
                            while (cursor != null && cursor.moveToNext()) {
                                val item = AiSelectPhotoItem(
                                    cloudId = cursor.getLong(cursor.getColumnIndex("_id")),
                                    microThumbnail = cursor.getString(cursor.getColumnIndex("microthumbfile")),
                                    thumbnailFile = cursor.getString(cursor.getColumnIndex("thumbnailFile")),
                                    localFile = cursor.getString(cursor.getColumnIndex("localFile")),
                                    sha1 = cursor.getString(cursor.getColumnIndex("sha1")),
                                    exifOrientation = cursor.getInt(cursor.getColumnIndex("exifOrientation")),
                                    size = cursor.getLong(cursor.getColumnIndex("size")),
                                    serverId = cursor.getLong(cursor.getColumnIndex("serverId")),
                                    id = cursor.getLong(cursor.getColumnIndex("_id"))
                                )
                                val result2 = getUsePathAndDownloadType(cursor, item.sha1)
                                val usePath = result2.first
                                val downloadType = result2.second
                                item.localPath = usePath ?: ""
                                item.downloadType = downloadType
                                item.sha256 = FileUtils.getSha256(usePath)
                                result.add(item)
                            }
                            return result
                        }
                    })
                // Cloud results always come before share results in the returned list, whatever
                // their order in ids.
                resultList.addAll(cloudIdLists)
            }

            if (shareIdList.isNotEmpty()) {
                val shareList = SafeDBUtil.safeQuery(
                    GalleryApp.sGetAndroidContext(),
                    GalleryContract.ShareImage.SHARE_URI,
                    arrayOf(
                        "_id", "microthumbfile", "thumbnailFile", "sha1", "localFile",
                        "exifOrientation", "size", "serverId", "serverType"
                    ),
                    "_id IN (${TextUtils.join(",", shareIdList)})"
                            + " AND (lower(mimeType) IN "
                            + "('image/jpeg', 'image/png', 'image/x-ms-bmp', 'image/webp', 'image/vnd.wap.wbmp', 'image/heif', 'image/heic' ,'image/x-adobe-dng'))",
                    null, null,
                    object : SafeDBUtil.QueryHandler<List<AiSelectPhotoItem>> {
                        override fun handle(cursor: Cursor?): List<AiSelectPhotoItem> {
                            val result = arrayListOf<AiSelectPhotoItem>()
                            while (cursor != null && cursor.moveToNext()) {
                                // Here _id is the share table row found by the original media id,
                                // so cloudId and id hold that value, not the id the caller passed.
                                val item = AiSelectPhotoItem(
                                    cloudId = cursor.getLong(cursor.getColumnIndex("_id")),
                                    microThumbnail = cursor.getString(cursor.getColumnIndex("microthumbfile")),
                                    thumbnailFile = cursor.getString(cursor.getColumnIndex("thumbnailFile")),
                                    localFile = cursor.getString(cursor.getColumnIndex("localFile")),
                                    sha1 = cursor.getString(cursor.getColumnIndex("sha1")),
                                    exifOrientation = cursor.getInt(cursor.getColumnIndex("exifOrientation")),
                                    size = cursor.getLong(cursor.getColumnIndex("size")),
                                    serverId = cursor.getLong(cursor.getColumnIndex("serverId")),
                                    id = cursor.getLong(cursor.getColumnIndex("_id"))
                                )
                                val result2 = getUsePathAndDownloadType(cursor, item.sha1)
                                val usePath = result2.first
                                val downloadType = result2.second
                                item.localPath = usePath ?: ""
                                item.downloadType = downloadType
                                item.sha256 = FileUtils.getSha256(usePath)
                                result.add(item)
                            }
                            return result
                        }
                    })
                resultList.addAll(shareList)
            }
            return resultList
        }

        // Prefers the thumbnail, then the micro thumbnail, then the original file,
        // and finally the prior micro thumbnail path derived from the sha1.
        private fun getUsePathAndDownloadType(
            cursor: Cursor,
            sha1: String?
        ): Pair<String?, DownloadType> {
            var usePath = cursor.getString(
                cursor.getColumnIndex("microthumbfile")
            )
            val thumbNailPath = cursor.getString(
                cursor.getColumnIndex("thumbnailFile")
            )
            val originalPath = cursor.getString(
                cursor.getColumnIndex("localFile")
            )
            // THUMBNAIL is kept only when thumbnailFile is non-empty, and every fallback switches
            // to MICRO. For example, an empty thumbnailFile with microthumbfile "m.jpg" gives
            // ("m.jpg", MICRO). Empty thumbnail and micro paths with localFile "a.jpg" give
            // ("a.jpg", MICRO).
            var downloadType = DownloadType.THUMBNAIL
            if (!TextUtils.isEmpty(thumbNailPath)) {
                usePath = thumbNailPath
            } else {
                downloadType = DownloadType.MICRO
            }
            if (TextUtils.isEmpty(usePath)) {
                usePath = originalPath
                downloadType = DownloadType.MICRO
            }
            if (TextUtils.isEmpty(usePath)) {
                usePath = StorageUtils.getSafePriorMicroThumbnailPath(sha1)
                downloadType = DownloadType.MICRO
            }
            return Pair(usePath, downloadType)
        }
    }
}
