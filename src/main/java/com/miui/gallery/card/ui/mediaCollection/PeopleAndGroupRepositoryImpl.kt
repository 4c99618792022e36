/*
 * Loads the media shown in people and group albums by joining rows from PeopleDBUtils with media
 * details read through the gallery content provider. The two collection queries take an album
 * group id, fetch its rows, look up details for their media ids, drop rows with no details and
 * return the rest newest first by mixedTime. MediaManager's full-load flag picks the detail
 * source: the Media URI once loading has finished, otherwise the Cloud URI plus a separate
 * Favorites query. The picker path maps a collection type to the same row sources and builds
 * CollectionMedia objects from a wider Cloud query. No state is kept between calls.
 */
package com.miui.gallery.card.ui.mediaCollection

import android.text.TextUtils
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.picker.CollectionMedia
import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.InternalContract.ShareImage
import com.miui.gallery.provider.cache.MediaManager
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.StaticContext
import com.miui.gallery.util.specialtype.SpecialTypeHelper

class PeopleAndGroupRepositoryImpl : ICollectionMediaRepositoryForPicker {

    companion object {
        /**
         * Only queryCollectionMediasByGroupId logs under this tag; the other logging calls use the
         * interface's TAG.
         */
        const val TAG = "PeopleAndGroupRepositoryImpl"
    }

    /**
     * Builds one entry per distinct media id, copying the face box and media type from the row and
     * file, time and favorite details from the detail map.
     */
    fun queryPeopleMediaCollections(albumGroupId: String): List<PeopleAndGroupMediaCollectionInfo> {
        // keep only the first entry for each media id
        val peopleMediaCollections = PeopleDBUtils.queryPeopleCollection(albumGroupId).distinctBy { it.mMediaId }
        // The flag is read once per call, so a load that finishes mid-call does not switch sources
        // until the next call.
        val isFullLoadFinished = MediaManager.getInstance().isFullLoadFinished
        val resultMap =
            if (isFullLoadFinished) {
                queryMediaInfoInCloud(peopleMediaCollections.map { it.mMediaId })
            } else {
                queryFromCloudDb(peopleMediaCollections.map { it.mMediaId })
            }
        // Ids the detail query excluded, such as hidden or rubbish items, are dropped here, so the
        // result can be shorter than the row list. Because of this filter every lookup below finds
        // an entry, and the fallback values only apply if the map somehow lacks one.
        val finalPeopleMediaCollections =
            peopleMediaCollections.filter { resultMap.containsKey(it.mMediaId) }
                .map {
                    // The group id comes from each row and must be non-null; a null mGroupId
                    // throws NullPointerException and aborts the whole query.
                    PeopleAndGroupMediaCollectionInfo(it.mMediaId, it.mGroupId!!).apply {
                        serverId = resultMap[it.mMediaId]?.serverId
                        mediaType = it.mMediaType
                        mimeType = resultMap[it.mMediaId]?.mimeType
                        microThumbnailFile = resultMap[it.mMediaId]?.microThumbnailFile
                        thumbnailFile = resultMap[it.mMediaId]?.thumbnailFile
                        localFile = resultMap[it.mMediaId]?.localFile
                        sha1 = resultMap[it.mMediaId]?.sha1
                        // Face box corners are copied only in the people path; group entries keep
                        // the class defaults.
                        leftTopX = it.mLeftTopX
                        leftTopY = it.mLeftTopY
                        rightBottomX = it.mRightBottomX
                        rightBottomY = it.mRightBottomY
                        mixedTime = resultMap[it.mMediaId]?.mixedTime ?: 0
                        duration = resultMap[it.mMediaId]?.duration ?: 0
                        favorite = resultMap[it.mMediaId]?.isFavorite ?: false
                        orientation = resultMap[it.mMediaId]?.orientation ?: 1
                    }
                }
        // sortedByDescending is stable, so items with equal mixedTime keep the first-seen order
        // left by distinctBy.
        return finalPeopleMediaCollections.sortedByDescending { it.mixedTime }
    }

    /**
     * Unlike the people query there is no distinctBy, so a media id that appears in several group
     * rows yields several identical entries. Every entry takes albumGroupId as its group id, and
     * mediaType and the face box are not set.
     */
    fun queryPeopleGroupCollections(albumGroupId: String): List<PeopleAndGroupMediaCollectionInfo> {
        val groupMediaCollections = PeopleDBUtils.queryGroupCollection(albumGroupId)
        val isFullLoadFinished = MediaManager.getInstance().isFullLoadFinished
        val resultMap =
            if (isFullLoadFinished) {
                queryMediaInfoInCloud(groupMediaCollections.map { it.mMediaId })
            } else {
                queryFromCloudDb(groupMediaCollections.map { it.mMediaId })
            }
        val finalGroupCollections =
            groupMediaCollections.filter { resultMap.containsKey(it.mMediaId) }
                .map {
                    PeopleAndGroupMediaCollectionInfo(it.mMediaId, albumGroupId).apply {
                        serverId = resultMap[it.mMediaId]?.serverId
                        mimeType = resultMap[it.mMediaId]?.mimeType
                        microThumbnailFile = resultMap[it.mMediaId]?.microThumbnailFile
                        thumbnailFile = resultMap[it.mMediaId]?.thumbnailFile
                        localFile = resultMap[it.mMediaId]?.localFile
                        sha1 = resultMap[it.mMediaId]?.sha1
                        mixedTime = resultMap[it.mMediaId]?.mixedTime ?: 0
                        duration = resultMap[it.mMediaId]?.duration ?: 0
                        favorite = resultMap[it.mMediaId]?.isFavorite ?: false
                        orientation = resultMap[it.mMediaId]?.orientation ?: 1
                    }
                }
        return finalGroupCollections.sortedByDescending { it.mixedTime }
    }

    /**
     * An empty id list returns at once, which keeps the query from being built with an empty "_id
     * IN ()" clause.
     */
    fun queryMediaInfoInCloud(cloudIds: List<Long>): Map<Long, CloudMediaInfo> {
        if(cloudIds.isEmpty()){
            return linkedMapOf()
        }
        val uri = GalleryContract.Media.URI
        val columns = arrayOf("_id", "serverId", "microthumbfile", "thumbnailFile",
                "localFile", "sha1", "mimeType", "alias_create_time", "duration",
                "alias_is_favorite", "exifOrientation")
        // Ids are joined straight into the SQL, so the list [5, 9] becomes "_id IN (5,9)". Besides
        // the id match, rows must pass the local-flag and server-status test and must not be
        // hidden, in the rubbish, or in an album with attribute bit 16 set.
        val selection = "_id IN (" + TextUtils.join(",", cloudIds) + ") AND (localGroupId!=-1000) AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND alias_hidden = 0 AND alias_rubbish = 0 AND (localGroupId NOT IN (SELECT _id FROM album WHERE (attributes & 16 != 0)))"
        return SafeDBUtil.safeQuery(StaticContext.sGetAndroidContext(), uri, columns, selection, null, null) {
            val cloudMediaInfoMap = linkedMapOf<Long, CloudMediaInfo>()
            // An empty cursor fails moveToFirst, so the map comes back empty and the callers
            // return no entries.
            if (it.moveToFirst()) {
                do {
                    val cloudId = it.getLong(0)
                    val serverId = it.getString(1)
                    val microFile = it.getString(2)
                    val thumbnailFile = it.getString(3)
                    val localFile = it.getString(4)
                    val sha1 = it.getString(5)
                    val mimeType = it.getString(6)
                    val mixedTime = it.getLong(7)
                    val duration = it.getLong(8)
                    // The favorite column is read as text and counts as favorite only when it
                    // equals exactly "1".
                    val isFavorite = it.getString(9) == "1"
                    val orientation = it.getInt(10)
                    // A LinkedHashMap keeps cursor order; if an id appeared twice, the later row
                    // would replace the earlier one.
                    cloudMediaInfoMap[cloudId] = CloudMediaInfo(cloudId, serverId, microFile, thumbnailFile, localFile, sha1,
                            mimeType, mixedTime, duration, isFavorite, orientation)
                } while (it.moveToNext())
            }
            cloudMediaInfoMap
        }
    }

    /**
     * Used while the full media load is unfinished. Favorites come from a separate query because
     * this source is read without the alias favorite column. The main selection matches the Media
     * one except that it has no hidden-item condition.
     */
    private fun queryFromCloudDb(cloudIds: List<Long>): Map<Long, CloudMediaInfo> {
        // Collects every cloud_id in the list whose isFavorite is above zero; items with no
        // Favorites row count as not favorite.
        val favoriteSet = SafeDBUtil.safeQuery(StaticContext.sGetAndroidContext(), GalleryContract.Favorites.URI,
                arrayOf("cloud_id"),
                "cloud_id IN (" + TextUtils.join(",", cloudIds) + ") AND isFavorite > 0",
                null, null) {
            val favorites = hashSetOf<Long>()
            if (it.moveToFirst()) {
                do {
                    favorites.add(it.getLong(0))
                } while (it.moveToNext())
            }
            favorites
        }
        // This column order differs from queryMediaInfoInCloud's, so indices are not shared:
        // localFile is index 2 here but index 4 there, and microthumbfile is index 4 here but
        // index 2 there.
        val columns = arrayOf("_id", "serverId", "localFile", "thumbnailFile",
                "microthumbfile", "mimeType", "sha1", "mixedDateTime",
                "duration", "exifOrientation")
        val selection = "_id IN (" + TextUtils.join(",", cloudIds) + ") AND (localGroupId!=-1000) AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND alias_rubbish = 0 AND (localGroupId NOT IN (SELECT _id FROM album WHERE (attributes & 16 != 0)))"
        val cloudMediaInfoMap = SafeDBUtil.safeQuery(StaticContext.sGetAndroidContext(), GalleryContract.Cloud.CLOUD_URI, columns, selection, null, null) {
            var cloudMediaInfoMap = linkedMapOf<Long, CloudMediaInfo>()
            // A null cursor is treated like an empty one and yields an empty map.
            if (it != null && it.moveToFirst()) {
                do {
                    val cloudId = it.getLong(0)
                    val serverId = it.getString(1)
                    val localFile = it.getString(2)
                    val thumbnailFile = it.getString(3)
                    val microFile = it.getString(4)
                    val mimeType = it.getString(5)
                    val sha1 = it.getString(6)
                    val mixedTime = it.getLong(7)
                    val duration = it.getLong(8)
                    // Membership in the set built above stands in for the favorite column the
                    // other source provides.
                    val isFavorite = favoriteSet.contains(cloudId)
                    val orientation = it.getInt(9)
                    val cloudMediaInfo = CloudMediaInfo(cloudId, serverId, microFile, thumbnailFile, localFile, sha1,
                            mimeType, mixedTime, duration, isFavorite, orientation)
                    cloudMediaInfoMap[cloudId] = cloudMediaInfo
                } while (it.moveToNext())
            }
            cloudMediaInfoMap
        }
        return cloudMediaInfoMap
    }

    /**
     * Serves the picker. Both branches always read the Cloud URI, whatever the full-load flag, and
     * pass on every row id without de-duplicating. Any collection type other than 1 or 2 gives an
     * empty list.
     */
    override fun queryCollectionMediasByGroupId(groupId: String, collectionType: Int, pickViewModel: PickViewModel): List<CollectionMedia> {
        DefaultLogger.d(TAG, "queryCollectionMediasByGroupId collectionType: $collectionType, groupId: $groupId")
        return when (collectionType) {
            // people album
            1 -> {
                val peopleMediaCollections = PeopleDBUtils.queryPeopleCollection(groupId)
                queryCollectionMediasByCloudIdList(peopleMediaCollections.map { it.mMediaId }, pickViewModel)
            }
            // group album
            2 -> {
                val groupMediaCollections = PeopleDBUtils.queryGroupCollection(groupId)
                queryCollectionMediasByCloudIdList(groupMediaCollections.map { it.mMediaId }, pickViewModel)
            }
            else -> emptyList()
        }
    }

    /**
     * An empty id list returns before any query is built. Otherwise rows come back in descending
     * dateModified order from the SQL, not in idList order.
     */
    fun queryCollectionMediasByCloudIdList(idList: List<Long>, pickViewModel: PickViewModel): List<CollectionMedia> {
        if (idList.isEmpty()) {
            return emptyList()
        }
        // The full id list is logged at warn level, so a large album produces a long log line.
        DefaultLogger.w(ICollectionMediaRepositoryForPicker.TAG, "queryCollectionMediasByCloudIdList idList: $idList")
        // This selection is stricter than the detail queries: serverStatus must be null or
        // 'custom', and albums with attribute bit 2048 are excluded as well as those with bit 16.
        return SafeDBUtil.safeQuery(StaticContext.sGetAndroidContext(),
                GalleryContract.Cloud.CLOUD_URI,
                arrayOf("_id", "sha1", "microthumbfile",
                        "thumbnailFile", "localFile",
                        "serverType", "title", "duration",
                        "size", "mimeType", "location",
                        ShareImage.ALIAS_MICRO_THUMBNAIL, " CASE WHEN mixedDateTime NOT NULL THEN mixedDateTime ELSE dateTaken END ",
                        "STRFTIME('%Y%m%d', CASE WHEN mixedDateTime NOT NULL THEN mixedDateTime ELSE dateTaken END /1000, 'unixepoch', 'localtime')",
                        " CASE WHEN localFlag = 0  THEN 0 WHEN localFlag IN (5, 6, 9) THEN 1 ELSE 3 END ", "exifImageWidth",
                        "exifImageLength", ShareImage.ALIAS_CLEAR_FIRST,
                        "specialTypeFlags", "specialTypeFlagsNew",
                        " CASE WHEN mixedDateTime NOT NULL THEN mixedDateTime ELSE dateTaken END ","realSize"),
                "_id IN (${TextUtils.join(",", idList)}) AND localGroupId != -1000 AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND ( serverStatus IS NULL OR serverStatus = 'custom')  AND localGroupId NOT IN ( SELECT _id FROM album  WHERE attributes & 16 = 16 OR attributes & 2048 = 2048 )",
                null,
                "dateModified DESC"
        ) { cursor ->
            val resultList = arrayListOf<CollectionMedia>()
            // The computed columns use mixedDateTime when it is not null and dateTaken otherwise.
            // Index 13 formats that millisecond value as an eight-digit year-month-day number read
            // with getInt. Index 14 maps localFlag 0 to 0, localFlag 5, 6 or 9 to 1, and any other
            // value to 3.
            cursor?.let {
                if (cursor.moveToFirst()) {
                    // Collects each row id, each followed by ", ", for the single debug line
                    // written after the loop.
                    val builder = StringBuilder()
                    do {
                        builder.append("${cursor.getLong(0)}, ")
                        // Index 12 and index 20 read the same timestamp expression, once as
                        // createTime and once as sortTime. Favorites are not looked up here, so
                        // isFavorite is always false.
                        resultList.add(CollectionMedia(
                                id = cursor.getLong(0),
                                sha1 = cursor.getString(1),
                                microThumb = cursor.getString(2),
                                thumbnail = cursor.getString(3),
                                filePath = cursor.getString(4),
                                type = cursor.getInt(5),
                                title = cursor.getString(6),
                                duration = cursor.getLong(7),
                                size = cursor.getLong(8),
                                mimeType = cursor.getString(9),
                                location = cursor.getString(10),
                                smallSizeThumb = cursor.getString(11),
                                createTime = cursor.getLong(12),
                                createDate = cursor.getInt(13),
                                syncState = cursor.getInt(14),
                                width = cursor.getInt(15),
                                height = cursor.getInt(16),
                                clearThumbnail = cursor.getString(17),
                                isFavorite = false,
                                specialTypeFlags = SpecialTypeHelper.mergeSpecialTypeFlagsStr(cursor.getLong(18), cursor.getString(19)),
                                sortTime = cursor.getLong(20),
                                burstGroupKey = 0,
                                isTimeBurst = false,
                                burstIndex = 0,
                                thumbBlob = null,
                                sourcePkg = null,
                            realSize = cursor.getLong(21)
                        ))
                    } while (cursor.moveToNext())
                    // Written only when the cursor had at least one row; an empty result produces
                    // no debug line.
                    DefaultLogger.d(ICollectionMediaRepositoryForPicker.TAG, "queryCollectionMediasByCloudIdList: $builder")
                }
            }
            resultList
        }
    }

    /**
     * Detail record for one media id, filled in by both detail queries. Orientation is nullable
     * here, but both queries always pass the cursor's integer value.
     */
    public data class CloudMediaInfo(
        val id :Long,
        val serverId: String?,
        val microThumbnailFile: String?,
        val thumbnailFile:String?,
        val localFile: String?,
        val sha1: String?,
        val mimeType: String?,
        val mixedTime: Long,
        val duration: Long,
        val isFavorite: Boolean,
        val orientation: Int?,
    )
}
