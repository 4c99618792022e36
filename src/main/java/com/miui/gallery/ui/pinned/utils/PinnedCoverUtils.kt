/*
 * Looks up what a pinned entry needs: its local collection id, name, cover id, cover path and
 * display name. Each lookup takes a numeric pinned type and sends it to a different store: album
 * helpers and the album cover cache, journey tables, story cards, or people feature data. Cover
 * media lookups go through queryCoverItemInternal. It queries the media provider when MediaManager
 * reports full load finished, and otherwise queries the cloud or share tables directly. Both paths
 * build a CoverItem and pick the local file first, then the thumbnail, then the micro thumbnail.
 * Unmatched types return an empty NecessaryInfo, null or an empty string.
 */
package com.miui.gallery.ui.pinned.utils

import android.content.Context
import com.miui.gallery.GalleryApp
import com.miui.gallery.biz.journey.data.db.JourneyCollections
import com.miui.gallery.biz.journey.data.db.JourneyDBUtils
import com.miui.gallery.biz.story.all.data.StoryRepository
import com.miui.gallery.card.CardManager
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.model.dto.utils.AlbumDataHelper
import com.miui.gallery.people.PeopleFeatureDataManager
import com.miui.gallery.pinned.model.NecessaryInfo
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.cache.AlbumCoversManager
import com.miui.gallery.provider.cache.MediaManager
import com.miui.gallery.provider.cache.ShareMediaManager
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.StaticContext
import com.miui.gallery.util.StringUtils
import com.miui.gallery.util.creation.FeatureMoreUtil
import kotlin.Pair

object PinnedCoverUtils {

    /**
     * 按 serverId 查询媒体的条件：排除隐藏、回收站及 localGroupId 为 -1000 的数据
     */
    const val CUSTOM_QUERY_SERVER_ID_SELECTION =
        "sha1 NOT NULL AND alias_hidden = 0 AND alias_rubbish = 0 AND localGroupId != -1000 AND serverId in (?)"

    /**
     * Media URI with require_full_load=true, used by the cache path of the cover item query.
     */
    val mediaURI = GalleryContract.Media.URI.buildUpon()
        .appendQueryParameter("require_full_load", "true")
        .build()

    /**
     * The cover item queries read cursor columns by position (0 _id, 1 micro thumbnail, 2
     * thumbnail, 3 local file, 7 size, 8 width, 9 height, 10 localFlag, 11 serverId), so
     * reordering this array changes what they read.
     */
    val PROJECTION_MEDIA = arrayOf("_id", "microthumbfile", "thumbnailFile", "localFile", "mimeType", "duration", "dateModified", "size",
        "exifImageWidth", "exifImageLength", "localFlag", "serverId")

    /**
     * Has the same column order as PROJECTION_MEDIA, because queryCoverItemInternalFromDb reads
     * the same positions.
     */
    val PROJECTION_CLOUD = arrayOf("_id", "microthumbfile", "thumbnailFile", "localFile", "mimeType", "duration",
        "dateModified", "size", "exifImageWidth", "exifImageLength", "localFlag", "serverId"
    )

    /**
     * 查询置顶类型的必要属性
     */
    fun acquireNecessaryInfoById(type: Int, serverId: String?): NecessaryInfo {
        // A branch that finds nothing does not return, so control falls through to the empty
        // NecessaryInfo at the end and the caller never gets null.
        when (type) {
            1, 2,
            3, 4,
            5, 8,
            16, 17
            -> {
                // Album-like types are resolved by serverId, and the album's numeric id and cover
                // id are stored as strings.
                val album = AlbumDataHelper.queryAlbumForPinnedByServerId(
                    GalleryApp.sGetAndroidContext(),
                    serverId
                )
                album?.let {
                    return NecessaryInfo().apply {
                        localCollectionId = it.albumId.toString()
                        name = it.albumName
                        coverId = it.coverId.toString()
                        coverPath = it.coverPath
                    }
                }
            }

            9 -> {
                // With a usable serverId this branch always returns, even when no journey row is
                // found; the fields are then null. Unlike the album branch, coverPath is never set
                // here.
                if (!StringUtils.isEmpty(serverId)) {
                    val entity: JourneyCollections? =
                        JourneyDBUtils.querySingleByServerId(serverId!!)
                    return NecessaryInfo().apply {
                        localCollectionId = entity?.mLocalCollectionId
                        name = entity?.mName
                        coverId = entity?.mCoverId
                    }
                }
            }

            10 -> {
                // The story card is looked up by serverId, and its covers are passed through
                // checkCoversSync. If no cover survives, nothing is returned here even though the
                // card exists, so the result is an empty NecessaryInfo.
                serverId?.let { id ->
                    CardManager.getInstance().getCardByServerId(id, true)?.let {
                        val featureItem =
                            StoryRepository.INSTANCE.checkCoversSync(it.coverMediaFeatureItems).firstOrNull()
                        if (featureItem != null) {
                            return NecessaryInfo().apply {
                                localCollectionId = it.rowId.toString()
                                name = it.title
                                coverId = featureItem.mediaId.toString()
                                coverPath = featureItem.imagePath
                            }
                        }
                    }
                }
            }

            13 -> {
                return NecessaryInfo().apply {
                    // The result's first, second and third values become cover id, name and local
                    // collection id. A null result still returns an empty NecessaryInfo from this
                    // branch.
                    val group = PeopleFeatureDataManager.queryGroupPinnedInfoByServerId(serverId)
                    if (group != null) {
                        coverId = group.first?.toString()
                        name = group.second
                        localCollectionId = group.third
                    }
                }
            }

            12 -> {
                return NecessaryInfo().apply {
                    // Maps the values the same way as the group branch above, but uses the people
                    // lookup.
                    val people = PeopleFeatureDataManager.queryPeoplePinnedInfoByServerId(serverId)
                    if (people != null) {
                        coverId = people.first?.toString()
                        name = people.second
                        localCollectionId = people.third
                    }
                }
            }
        }

        return NecessaryInfo()
    }


    /**
     * coverId holds the media _id as text, and path holds the best available file path chosen by
     * the query.
     */
    data class CoverItem(
        var coverId: String,
        var coverSeverId: String?,
        var path: String?,
        var size: Int,
        var localFlag: Int,
        var width: Int,
        var height: Int
    )

    /**
     * Uses the default isOtherShare=true, so on the cache path hidden media are excluded.
     */
    fun queryCoverItem(mediaId: String?): CoverItem? {
        return mediaId?.let {
            queryCoverItemInternal(it)
        }
    }

    /**
     * Passes isOtherShare=false, so on the cache path the hidden filter is dropped and hidden
     * media can still serve as a story cover.
     */
    fun queryStoryCoverItem(mediaId: String?): CoverItem? {
        return mediaId?.let {
            queryCoverItemInternal(it, false)
        }
    }

    fun queryCoverItemInternal(mediaId: String?, isOtherShare: Boolean = true): CoverItem? {
        mediaId?.let {
            // An empty id leaves the let block, and the method returns null below.
            if (mediaId.isEmpty()) return@let
            val begin = System.currentTimeMillis()
            // Only the cache path uses isOtherShare; the database path applies its own conditions
            // by id range.
            val coverItem = if (MediaManager.getInstance().isFullLoadFinished()) {
                queryCoverItemInternalFromCache(mediaId, isOtherShare)
            } else {
                queryCoverItemInternalFromDb(mediaId)
            }
            DefaultLogger.d("PinnedCoverUtils", "queryCoverItemInternal for mediaId[${mediaId}] cost ${System.currentTimeMillis() - begin} ms")
            return coverItem
        }
        return null
    }

    fun queryCoverItemInternalFromCache(mediaId: String, isOtherShare: Boolean): CoverItem? {
        DefaultLogger.d("PinnedCoverUtils", "queryCoverItemInternalFromCache for mediaId[${mediaId}]")
        // mediaId is bound through the selection argument, not concatenated into the selection.
        return SafeDBUtil.safeQuery(
            GalleryApp.sGetAndroidContext(),
            mediaURI,
            PROJECTION_MEDIA,
           if (isOtherShare) {
               "(sha1 NOT NULL AND alias_hidden = 0 AND alias_rubbish = 0 AND localGroupId != -1000) AND (_id IN (?))"
           } else {
               "sha1 NOT NULL AND alias_rubbish = 0 AND localGroupId != -1000 AND _id in (?)"
           },
            arrayOf(mediaId), null
        ) {
            if (it != null) {
                if (it.moveToFirst()) {
                    // Takes the local file, then the thumbnail, then the micro thumbnail. For
                    // example, a row with no local file but with a thumbnail yields the thumbnail
                    // path.
                    var path = it.getString(3)
                    if (path.isNullOrEmpty()) {
                        path = it.getString(2)
                    }
                    if (path.isNullOrEmpty()) {
                        path = it.getString(1)
                    }
                    val coverId = it.getString(0)
                    val size = it.getInt(7)
                    val width = it.getInt(8)
                    val height = it.getInt(9)
                    val localFlag = it.getInt(10)
                    val serverId = it.getString(11)
                    val coverItem =
                        CoverItem(coverId, serverId, path, size, localFlag, width, height)
                    it.close()
                    return@safeQuery coverItem
                }
            }
            // Also reached when the cursor is null or has no matching row.
            null
        }
    }

    fun queryCoverItemInternalFromDb(mediaId: String): CoverItem? {
        DefaultLogger.d("PinnedCoverUtils", "queryCoverItemInternalFromDb for mediaId[${mediaId}]")
        val columnValue: Long
        try {
            // A non-numeric id such as "abc" is logged and yields null.
            columnValue = mediaId.toLong()
        } catch (e: NumberFormatException) {
            DefaultLogger.e("PinnedCoverUtils", "queryCoverItemInternalFromDb error -> invalidate mediaIdStr[${mediaId}] to parse long")
            return null
        }
        // Ids that ShareMediaManager classifies as other-share go to the share image table; all
        // others go to the cloud table.
        val targetUri = if (ShareMediaManager.isOtherShareMediaId(columnValue)) {
            GalleryContract.ShareImage.SHARE_URI
        } else {
            GalleryContract.Cloud.CLOUD_URI
        }

        // Both conditions accept rows whose localFlag is null or outside the listed values, plus
        // rows with localFlag 0 whose serverStatus is custom or recovery. Only the cloud variant
        // also excludes localGroupId -1000.
        val customCondition = if (ShareMediaManager.isOtherShareMediaId(columnValue)) {
            "(localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery')))"
        } else {
            "(localGroupId!=-1000) AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery')))"
        }
        return SafeDBUtil.safeQuery(
            StaticContext.sGetAndroidContext(), targetUri, PROJECTION_CLOUD,
            "_id = " + columnValue +
                    " AND " + customCondition, null, null
        ) {
            if (it != null) {
                if (it.moveToFirst()) {
                    val coverId = it.getString(0)

                    val midThumbnail = it.getString(1)
                    val previewPath = it.getString(2)
                    val originPath = it.getString(3)
                    val size = it.getInt(7)
                    val width = it.getInt(8)
                    val height = it.getInt(9)
                    val localFlag = it.getInt(10)
                    val serverId = it.getString(11)

                    // Uses the same priority as the cache path: the original file, then the
                    // preview, then the micro thumbnail.
                    val path = if (originPath.isNullOrEmpty()) {
                        if (previewPath.isNullOrEmpty()) {
                            midThumbnail
                        } else{
                            previewPath
                        }
                    } else {
                        originPath
                    }
                    return@safeQuery CoverItem(coverId.toString(), serverId, path, size, localFlag, width, height)
                }
            }
            null
        }
    }

    fun queryCoverPath(type: Int, coverId: Long, collectionId: String?): String? {
        when (type) {
            1, 2,
            3, 4,
            5, 8,
            16, 17
            -> {
                // Album-like types return an empty string, not null, when collectionId is empty or
                // the album has no cached covers.
                var path = ""
                if (collectionId?.isNotEmpty() == true) {
                    val list = AlbumCoversManager.getInstance().getAlbumCovers(collectionId.toLong())
                    if (list.isNotEmpty()) {
                        // Only the first cover in the cached list is used.
                        path = list[0].coverPath
                    }
                }
                return path
            }

            // Types 7, 11, 15, 9 and 10 all resolve through queryCoverItem. A missing item falls
            // through to the null at the end.
            7, 11, 15 -> {
                queryCoverItem(coverId.toString())?.let {
                    return it.path
                }
            }

            9 -> {
                queryCoverItem(coverId.toString())?.let {
                    return it.path
                }
            }

            10 ->{
                queryCoverItem(coverId.toString())?.let {
                    return it.path
                }
            }

            12, 13, 14 -> {
                // People and group types resolve the path from the cover id alone and ignore
                // collectionId.
                return PeopleFeatureDataManager.queryPathById(coverId)
            }
        }

        return null
    }

    fun queryCoverIdAndPath(type: Int, coverId: Long, collectionId: String?): Pair<Long?, String?>? {
        when (type) {
            1, 2,
            3, 4,
            5, 8,
            16, 17 -> {
                // For album-like types the result is Pair(0L, null) whenever no cover is found,
                // whether collectionId is null, empty or has no covers.
                collectionId?.let { id ->
                    if (id.isNotEmpty()) {
                        val list = AlbumCoversManager.getInstance().getAlbumCovers(id.toLong())
                        if (list.isNotEmpty()) {
                            return Pair(list[0].coverId, list[0].coverPath)
                        }
                        return Pair(0L, null)
                    }
                }
                return Pair(0L, null)
            }

            7, 11, 15 -> {
                queryCoverItem(coverId.toString())?.let {
                    // Keeps the coverId passed in and takes only the path from the media row.
                    return Pair(coverId, it.path)
                }
            }

            9 -> {
                queryCoverItem(coverId.toString())?.let {
                    // Here the id comes from the found row's _id, not from the argument.
                    return Pair(it.coverId.toLong(), it.path)
                }
            }

            10 -> {
                // Always returns a pair, with a null path when no story cover row matches. It uses
                // the story query, which on the cache path admits hidden media.
                return Pair(coverId, queryStoryCoverItem(coverId.toString())?.path)
            }

            12, 13, 14 -> {
                // Always returns a pair, even when no path is found.
                return Pair(coverId, PeopleFeatureDataManager.queryPathById(coverId))
            }
        }

        // Reached for unmatched types, or when types 7, 11, 15 or 9 find no cover item.
        return null
    }

    fun queryCollectionName(context: Context, collectionId: String?, type: Int): String {
        var collectionName = ""
        when (type) {
            1, 2,
            3, 4,
            5, 8,
            16, 17,
            18 -> {
                // Unlike acquireNecessaryInfoById, this lookup takes the local collection id, not
                // a serverId.
                collectionId?.let {
                    val album = AlbumDataHelper.queryAlbumForPinned(context, it)
                    album?.let {
                        collectionName = album.displayedAlbumName ?: ""
                    }
                }
            }

            9 -> {
                collectionId?.let {
                    JourneyDBUtils.querySingleByLocalId(collectionId)?.let {
                        collectionName = it.mName ?: ""
                    }
                }
            }

            10 -> {
                collectionId?.let {
                    // Story cards are fetched by numeric card id, so collectionId is parsed to
                    // Long.
                    CardManager.getInstance().getCardByCardId(collectionId.toLong())?.let {
                        collectionName = it.title ?: ""
                    }
                }
            }

            12 -> {
                collectionId?.let {
                    PeopleFeatureDataManager.queryPeopleNameByAlbumId(it)?.let {
                        collectionName = it
                    }
                }
            }

            13 -> {
                collectionId?.let {
                    PeopleFeatureDataManager.queryGroupNameByAlbumId(it)?.let {
                        collectionName = it
                    }
                }
            }
        }

        // Stays empty when the type is unmatched, collectionId is null, or the lookup finds
        // nothing.
        return collectionName
    }

    fun queryMoreName(moreType: String): String {
        var name = ""
        val titleRes = FeatureMoreUtil.getTitleResFromType(moreType)
        // A title resource of 0 means the more type has no title, so the name stays empty.
        if (titleRes != 0) {
            name = ResourceUtils.getString(titleRes)
        }
        return name
    }
}
