/*
 * Keeps the pinned-collection rows in step with an in-memory index of what is pinned, and turns
 * those rows into the lists the album screens and pickers show. The no-argument fetchPinnedData
 * reads every row through PinnedCollectionsDbUtils and rebuilds the per-type key sets in the
 * companion's mPinnedMapCaches. It does this under a fair read-write lock, and the static
 * isAlbumPinned and queryPinnedPhotoAlbumType lookups read those sets. The picker overloads filter
 * and decorate the rows with batched album and media-count queries. Add, update and delete write
 * to the database, adjust the cache, post foreground events and request a pinned sync.
 */
package com.miui.gallery.pinned.utils

import android.text.TextUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.biz.journey.data.repository.JourneyCollectionRepositoryImpl
import com.miui.gallery.bus.GalleryForegroundEventHelper
import com.miui.gallery.bus.foreground.custom.MoreUpdatePinEvent
import com.miui.gallery.model.datalayer.config.ModelConfig
import com.miui.gallery.model.datalayer.config.ModelManager
import com.miui.gallery.model.datalayer.repository.AbstractAlbumRepository
import com.miui.gallery.model.datalayer.repository.album.common.CommonAlbumModelImpl
import com.miui.gallery.model.datalayer.repository.album.common.QueryParam
import com.miui.gallery.model.dto.Album
import com.miui.gallery.model.dto.utils.AlbumDataHelper
import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.provider.album.config.QueryFlagsBuilder
import com.miui.gallery.trash.TrashQueryModelImpl
import com.miui.gallery.ui.album.common.MediaGroupTypeViewBean
import com.miui.gallery.ui.featured.data.MediaTypeInfoBean
import com.miui.gallery.ui.pinned.model.PinnedCollections
import com.miui.gallery.ui.pinned.utils.PinnedCollectionsDbUtils
import com.miui.gallery.ui.pinned.utils.PinnedCoverUtils
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.PickFeatureAlbumUtil
import com.miui.gallery.util.StringUtils
import com.miui.gallery.util.SyncUtil
import com.miui.gallery.util.creation.FeatureMoreUtil
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.concurrent.ThreadManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * The only state is in the companion object, so every instance shares one cache and one lock,
 * whether it came from getInstance or the public constructor.
 */
class PinnedOperationManager {
    /**
     * Returns the same list it queried, so the overloads below can remove entries from it in
     * place. The cache reflects the database only after this call, or after add and delete update
     * it.
     */
    fun fetchPinnedData(): MutableList<PinnedCollections>? {
        // The query runs before the lock is taken, so readers of the cache are not blocked while
        // the database is read.
        val queryAll = PinnedCollectionsDbUtils.queryAll()
        cacheReadWriteLock.writeLock().lock()
        try {
            // Clearing first drops keys for pins that no longer exist. putCaches takes the write
            // lock again on this thread, which the reentrant write lock permits.
            mPinnedMapCaches.clear()
            for (pinnedCollection in queryAll!!) {
                // Types 6, 7, 11 and 15 are cached by name. All other types are
                // cached by local collection id, and rows without one are left out of the cache.
                if (pinnedCollection.type == 6 || pinnedCollection.type == 7 || pinnedCollection.type == 11 || pinnedCollection.type == 15) {
                    putCaches(pinnedCollection.type, pinnedCollection.name)
                } else {
                    val localCollectionId = pinnedCollection.localCollectionId
                    if (localCollectionId != null) {
                        putCaches(pinnedCollection.type, localCollectionId)
                    }
                }
            }
        } finally {
            cacheReadWriteLock.writeLock().unlock()
        }
        return queryAll
    }

    /**
     * Fills photoCount in place according to each row's type. Rows of other types, and album rows
     * whose album is not found, keep whatever count they already had. A null list does nothing.
     */
    fun fetchPinnedDataItemCount(data: List<PinnedCollections>?, isOpenCenter: Boolean = false) {
        if (data != null) {
            var countMap: Map<String, Int>? = null
            for (item in data) {
                when (item.type) {
                    1, 2, 3, 4, 5, 16, 17, 18, 8 -> {
                        // Runs one album query per album-type row. A null result leaves photoCount
                        // unchanged.
                        val album = AlbumDataHelper.queryAlbumForPinned(
                            GalleryApp.sGetAndroidContext(),
                            item.localCollectionId
                        )
                        if (album != null) {
                            item.photoCount = album.photoCount
                        }
                    }

                    6 -> {
                        // Every type 6 row triggers its own trash-count query, and the Long result
                        // is narrowed to Int.
                        item.photoCount = TrashQueryModelImpl().queryTrashCount().toInt()
                    }

                    15 -> {
                        // The count map is fetched at most once per call and reused for all type
                        // 15 rows. isOpenCenter picks between the no-argument query and the
                        // (false, null, null) one.
                        if (countMap == null) {
                            countMap = if (isOpenCenter) {
                                FeatureMoreUtil.queryMediaCount()
                            } else {
                                FeatureMoreUtil.queryMediaCount(false, null, null)
                            }
                        }
                        // A name missing from the map, or a null name, gives a count of 0.
                        item.photoCount = countMap?.get(item.name) ?: 0
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * When fromPick is true, rows are stripped according to the picker settings. Albums and counts
     * are then batch-queried for the rows that remain, and rows with no matching album or no
     * counted content are dropped. When fromPick is false, counts are filled in and rows for empty
     * system albums are dropped. Both paths then refresh the type 15 covers from the media group
     * beans.
     */
    fun fetchPinnedData(
        fromPick: Boolean,
        pickViewModelHelper: PickViewModel?,
        fromMediaPicker: Boolean = false
    ): List<PinnedCollections>? {
        // 查询置顶数据
        val data = fetchPinnedData()

        DefaultLogger.d(TAG, "fromPick" + fromPick + " + fetchPinnedData" + data?.size.toString())

        if (fromPick) {
            // pick 和MediaPicker
            if (
                pickViewModelHelper?.mFromType == 1031
                && data != null
            ) {
                // Runs only for mFromType 1031. It drops type 16 rows whose parsed id
                // Album.isOtherShareAlbum accepts, and a bad id is parsed as 0L.
                data.removeIf {
                    it.type == 16
                            && Album.isOtherShareAlbum(getAlbumId(it))
                }
            }

            // MediaPicker 情况
            if (pickViewModelHelper?.mMediaType == 1) {
                // Runs when mMediaType is 1 and removes types 6, 10, 13, 12 and 18. A null helper
                // gives null == 1, which is false, so it falls to the else branch, which removes
                // only 6 and 10.
                data?.removeIf {
                    it.type == 6 ||
                    it.type == 10 ||
                    it.type == 13 ||
                    it.type == 12 ||
                    (it.type == 18)
                }
            } else {
                data?.removeIf {
                    it.type == 6 ||
                    it.type == 10
                }
            }

            // A null helper counts as false here. Type 4 rows are removed only when
            // serverCollectionId matches the literal exactly.
            if (pickViewModelHelper?.albumGroupType == true) {
                data?.removeIf {
                    it.type == 1
                    || it.type == 3
                    || ( it.type == 4 && TextUtils.equals(
                        "-2147483644",
                        it.serverCollectionId
                    ))
                    ||  it.type == 18
                }

            }

            // Grouping happens after filtering, so the batch queries cover only the rows still
            // present. Type 18 ids are included, so the type 18 branch below can look its albums
            // up.
            val albumIdGroupPair = generateGroupPair(data)
            val albumIdGroup = albumIdGroupPair.first
            val countMapKeyGroup = albumIdGroupPair.second

            // An empty id list skips the query entirely.
            val albumMap: Map<Long, Album> = if (albumIdGroup.isNotEmpty()) {
                PickFeatureAlbumUtil.queryAlbumsByIdWhenPicker(pickViewModelHelper, albumIdGroup)
            } else {
                emptyMap()
            }

            // Counts are queried only with a non-null helper and albumGroupType false. Otherwise
            // the map is empty, and every type 7, 11 or 15 row with a non-null name is then
            // removed below.
            val countMap: Map<String, Int> =
                if (countMapKeyGroup.isNotEmpty() && pickViewModelHelper != null && !pickViewModelHelper.albumGroupType) {
                    FeatureMoreUtil.queryMediaCount(true, pickViewModelHelper, countMapKeyGroup)
                } else {
                    emptyMap()
                }

            val pinnedJourneyLocalIds = JourneyCollectionRepositoryImpl().queryPinnedJourneyLocalIdSetForPickerMimeType(pickViewModelHelper)

            // A predicate result of true drops the row. Rows that are kept may have their cover
            // fields overwritten as a side effect.
            data?.removeIf {
                when (it.type) {
                    1, 2, 3, 4,
                    5,
                    8,
                    16,
                    17 -> {
                        var albumId = 0L
                        try {
                            // A null or non-numeric id throws, the exception is swallowed, and the
                            // lookup key stays 0L.
                            albumId = it.localCollectionId.toLong()
                        } catch (e: Exception) {}
                        val data = albumMap[albumId]
                        if (data != null) {
                            // A surviving album row takes its cover id and path from the freshly
                            // queried album, not from the stored pin.
                            it.coverPath = data.coverPath
                            it.coverId = data.coverId
                            false
                        } else {
                            true
                        }
                    }
                    7, 11, 15 -> {
                        // 判断是否有内容
                        var isRemove = false
                        // A row whose name is null is never removed here, even when the count map
                        // is empty.
                        if (it.name != null) {
                            if (!countMap.containsKey(it.name)) {
                                isRemove = true
                            }
                        }
                        isRemove
                    }
                    9 -> {
                        // A journey row survives only if its local id is in the set returned for
                        // this picker's mime type.
                        !pinnedJourneyLocalIds.contains(it.localCollectionId)
                    }
                    // With a null helper every type 18 row is kept. With mFromType 1015, only rows
                    // whose id Album.isCardLicenseAlbum accepts are tested, and all other type 18
                    // rows stay. With any other mFromType, a row is dropped when its album is
                    // missing or has photoCount 0.
                    18 -> {
                        if (pickViewModelHelper != null) {
                            if (pickViewModelHelper.mFromType == 1015) {
                                // toLongOrNull keeps a null or non-numeric id from throwing, and
                                // such a row falls through and is kept.
                                val cardAlbumId = it.localCollectionId.toLongOrNull()
                                if (cardAlbumId != null && Album.isCardLicenseAlbum(cardAlbumId)){
                                    if (pickViewModelHelper.albumGroupType) {
                                        return@removeIf true
                                    } else {
                                        val data = albumMap[getAlbumId(it)]
                                        if (data == null || data.photoCount == 0) {
                                            return@removeIf true
                                        }
                                    }
                                }
                            } else {
                                val data = albumMap[getAlbumId(it)]
                                if (data == null || data.photoCount == 0) {
                                    return@removeIf true
                                }
                            }
                        }
                        false
                    }
                    else -> {
                        false
                    }
                }
            }

        } else {
            // fromMediaPicker is passed as isOpenCenter, which decides which media-count query
            // fills the type 15 rows.
            fetchPinnedDataItemCount(data, fromMediaPicker)
            val set = getEmptySystemAlbumIds()
            data?.removeIf {
                // A row is dropped only when its type is a photo-album type and its
                // serverCollectionId is one of the empty system album server ids.
                photoAlbumTypeList.contains(it.type) && set.contains(it.serverCollectionId)
            }
        }
        // If the Optional is absent the list is empty, so the type 15 cover refresh below does
        // nothing.
        val mediaGroupTypeViewBeans = FeatureMoreUtil.getMediaGroupTypeViewBeans(fromPick, pickViewModelHelper)
        val mediaGroupTypeViewBeanList: List<MediaGroupTypeViewBean> = if (mediaGroupTypeViewBeans.isPresent) {
            mediaGroupTypeViewBeans.get()
        } else ArrayList()

        // For each type 15 row, the name is mapped to a media type and compared with every bean.
        // Because the loop does not stop at the first match, the last matching bean with valid
        // mediaInfos decides the cover.
        data?.forEach {
            if (it.type == 15) {
                val mediaType = FeatureMoreUtil.getMediaTypeFromType(it.name)
                mediaGroupTypeViewBeanList.forEach { item ->
                    if (
                        mediaType == item.mediaType &&
                        BaseMiscUtil.isValid(item.mediaInfos)
                        && it.coverId != (item.mediaInfos[0] as MediaTypeInfoBean).mediaId.toLong()
                        ) {
                            // The first mediaInfos element must be a MediaTypeInfoBean, or the
                            // cast throws. The cover path is re-queried only when the id actually
                            // changes.
                            it.coverId = (item.mediaInfos[0] as MediaTypeInfoBean).mediaId.toLong()
                            it.coverPath = PinnedCoverUtils.queryCoverPath(it.type, it.coverId, it.localCollectionId)
                    }
                }
            }
        }
        return data
    }

    /**
     * Follows the picker path of the overload above, but keyed only on a media type value. It has
     * no share-album or albumGroupType filtering and no type 18 rule, and type 18 rows are never
     * removed. It queries counts whenever any names exist, and it does not refresh type 15 covers.
     */
    fun fetchPinnedData(mediaType: Int): List<PinnedCollections>? {
        val data = fetchPinnedData()

        DefaultLogger.d(TAG, "fromMediaPicker " + " + fetchPinnedData" + data?.size.toString())

        if (mediaType == 1) {
            // Unlike the PickViewModel overload, mediaType 1 does not remove type 18 here.
            data?.removeIf {
                it.type == 6 ||
                it.type == 10 ||
                it.type == 13 ||
                it.type == 12
            }
        } else {
            data?.removeIf {
                it.type == 6 ||
                it.type == 10
            }
        }

        val albumIdGroupPair = generateGroupPair(data)
        val albumIdGroup = albumIdGroupPair.first
        val countMapKeyGroup = albumIdGroupPair.second

        val albumMap: Map<Long, Album> = if (albumIdGroup.isNotEmpty()) {
            // The album query is the mediaType variant, so which albums come back, and so which
            // album rows survive below, depends on mediaType.
            PickFeatureAlbumUtil.queryAlbumsByIdWhenPicker(mediaType, albumIdGroup)
        } else {
            emptyMap()
        }

        val countMap: Map<String, Int> =
            if (countMapKeyGroup.isNotEmpty()) {
                // No helper condition applies here. The counts are fetched whenever at least one
                // type 7, 11 or 15 row has a name.
                FeatureMoreUtil.queryMediaCount(mediaType, countMapKeyGroup)
            } else {
                emptyMap()
            }

        val pinnedJourneyLocalIds = JourneyCollectionRepositoryImpl().queryPinnedJourneyLocalIdSetForPickerMimeType(mediaType)
        // Album rows without a matching album are dropped, and the others take its cover. Named
        // rows absent from the count map and journey rows absent from the id set are dropped.
        data?.removeIf {
            when (it.type) {
                1, 2, 3, 4,
                5,
                8,
                16,
                17 -> {
                    var albumId = 0L
                    try {
                        albumId = it.localCollectionId.toLong()
                    } catch (e: Exception) {}
                    val data = albumMap[albumId]
                    if (data != null) {
                        it.coverPath = data.coverPath
                        it.coverId = data.coverId
                        false
                    } else {
                        true
                    }
                }
                7, 11, 15 -> {
                    // 判断是否有内容
                    var isRemove = false
                    if (it.name != null) {
                        if (!countMap.containsKey(it.name)) {
                            isRemove = true
                        }
                    }
                    isRemove
                }
                9 -> {
                    !pinnedJourneyLocalIds.contains(it.localCollectionId)
                }
                else -> {
                    false
                }
            }
        }
        return data
    }

    /**
     * Every non-photo-album type returns true. A photo-album type returns false when the id is one
     * of the albums that Album's helpers identify, and isCameraAlbum is given the raw string. For
     * example, type 7 with any id gives true.
     */
    fun canUnpin(type: Int, localId: String?): Boolean {
        if (photoAlbumTypeList.contains(type)) {
            var albumID = 0L
            try {
                // A null id becomes 0L through the elvis operator, and a non-numeric id throws, is
                // caught, and also leaves 0L.
                albumID = localId?.toLong()?:0L
            } catch (e: Exception) {}
            if (Album.isVideoAlbum(albumID)
                || Album.isAllPhotosAlbum(albumID)
                || Album.isFavoritesAlbum(albumID)
                || Album.isCameraAlbum(localId)
                || Album.isScreenshotsRecorders(albumID)
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Collects the server ids of the listed album ids whose photoCount is zero or below. The
     * result feeds the non-picker filter in fetchPinnedData. A missing repository or a null result
     * yields an empty set.
     */
    fun getEmptySystemAlbumIds(): Set<String> {
        val emptySystemAlbumIds = mutableSetOf<String>()
        val queryFlags = QueryFlagsBuilder().joinAllVirtualAlbum().build()
        // The ids are joined into the SQL text with TextUtils.join, so the selection carries no
        // bound arguments.
        val albumId = listOf<Any>(1L, 2147483642, 2147483644, Int.MAX_VALUE, 2147483645)
        val queryParam = QueryParam.Builder().selection("_id IN (${TextUtils.join(",", albumId)}) AND photoCount <=0",null).build()
        // blockingFirst blocks the calling thread until the repository emits its first result.
        val albums = (ModelManager.getInstance().getModel(ModelConfig.ModelNames.ALBUM_REPOSITORY) as AbstractAlbumRepository?)?.queryAlbums(queryFlags,queryParam)?.blockingFirst()
        albums?.result?.run {
            forEach {
                emptySystemAlbumIds.add(it.serverId)
            }
        }
        return emptySystemAlbumIds
    }


    /**
     * Splits rows into numeric album ids for types 1 to 5, 8, 16, 17 and 18, and names for types
     * 7, 11 and 15. Nulls are skipped, and a non-numeric id is logged and skipped. Duplicates are
     * kept. For example, (2,"12"), (15,"x") and (4,"abc") give ([12], ["x"]).
     */
    fun generateGroupPair(data: List<PinnedCollections>?): Pair<List<Long>, List<String>>{
        val albumIdGroup = mutableListOf<Long>()
        val countMapKeyGroup = mutableListOf<String>()
        data?.forEach { item ->
            when (item.type) {
                1, 2, 3, 4,
                5,
                8,
                16,
                17,
                18 -> {
                    item.localCollectionId?.let { albumIdStr ->
                        try {
                            val albumId = albumIdStr.toLong()
                            albumIdGroup.add(albumId)
                        } catch (e: Exception) {
                            DefaultLogger.e(TAG, "albumIdStr toLong Exception msg= "+ e.message)
                        }
                    }
                }
                7, 11, 15 -> {
                    item.name?.let { countMapKeyGroup.add(it) }
                }
                else -> {}
            }
        }
        return Pair(albumIdGroup, countMapKeyGroup)
    }

    /**
     * Takes the write lock, which may already be held by fetchPinnedData on the same thread. A
     * missing or empty set is replaced by a new set holding the key, and otherwise the key is
     * added.
     */
    fun putCaches(type: Int, localCollectionId: String) {
        cacheReadWriteLock.writeLock().lock()
        try {
            val pinnedId = mPinnedMapCaches[type]
            if (!pinnedId.isNullOrEmpty()) {
                pinnedId.add(localCollectionId)
            } else {
                val pinnedHashSet = HashSet<String>()
                pinnedHashSet.add(localCollectionId)
                mPinnedMapCaches[type] = pinnedHashSet
            }
        } finally {
            cacheReadWriteLock.writeLock().unlock()
        }
    }

    /**
     * Inserts pins for the system albums that the query returns, in a fixed order. It does not
     * touch the cache, post events or request a sync, so isAlbumPinned sees these pins only after
     * the next fetchPinnedData.
     */
    fun initialPinned() {
        val commonAlbumModelImpl = CommonAlbumModelImpl(GalleryApp.sGetAndroidContext())
        val flags = QueryFlagsBuilder()
            .joinAllVirtualAlbum()
            .excludeRealScreenshotsAndRecorders()
            .excludeEmptyThirdPartyAlbum()
            .build()

        // blockingFirst waits on the calling thread for the first emission of the album query.
        val albumList = commonAlbumModelImpl.queryAlbums(flags).blockingFirst().result

        val typeMap: MutableMap<Int, Pair<Int, Album>> = mutableMapOf()
        //确保排序
        var size = 0
        for (i in albumList) {
            if (i.isVideoAlbum || i.isFavoritesAlbum || i.isCameraAlbum || i.isAllPhotosAlbum || i.isScreenshotsRecorders) {
                // The type and the row use the same test order, so each album gets a matching
                // pair. An album that passes the outer check with none of the four flags is the
                // all-photos album, which gets type 4 in row 0.
                val type = when {
                    i.isVideoAlbum -> 2
                    i.isFavoritesAlbum -> 5
                    i.isScreenshotsRecorders -> 3
                    i.isCameraAlbum -> 1
                    else -> 4
                }
                val row = when {
                    i.isVideoAlbum -> 3
                    i.isFavoritesAlbum -> 4
                    i.isScreenshotsRecorders -> 2
                    i.isCameraAlbum -> 1
                    else -> 0
                }
                size++
                typeMap[row] = Pair(type, i)
            }
        }

        // The range is inclusive and walks every row from 0 to 4. Rows with no album are skipped.
        for (i in 0..4) {
            val typeInfo = typeMap[i]
            if (typeInfo != null) {
                val type = typeInfo.first
                val i = typeInfo.second
                // Rows are inserted in ascending row order, each with its own timestamp, so the
                // all-photos pin gets the earliest pin time and the favorites pin the latest.
                val status = PinnedCollectionsDbUtils.addPinned(
                    type,
                    i.coverId,
                    i.albumName,
                    System.currentTimeMillis(),
                    i.albumId.toString(),
                    i.coverPath,
                    i.serverId,
                    null,
                    true
                )
                DefaultLogger.d(TAG, "initialPinned status: $status, album: $type")
            }
        }
    }

    /**
     * The database result decides everything that follows: on failure, nothing else changes. The
     * listener is passed straight to PinnedCollectionsDbUtils.addPinned and is invoked only from
     * there.
     */
    fun addPinnedOperation(
        type: Int,
        coverId: Long,
        name: String?,
        localId: String?,
        coverPath: String?,
        serverId: String?,
        listener: ((isExist: Boolean, isSystemAlbum: Boolean) -> Unit)? = null
    ): Boolean {
        // A null name is stored and cached as an empty string. The type 15 event below still
        // receives the original, possibly null, name.
        val newName = name ?: ""
        val addResult = PinnedCollectionsDbUtils.addPinned(
            type,
            coverId,
            newName,
            System.currentTimeMillis(),
            localId,
            coverPath,
            serverId,
            listener,
            false
        )
        if (addResult) {
            if (type == 6 || type == 7 || type == 11 || type == 15) {
                putCaches(type, newName)
            } else if (localId != null) {
                putCaches(type, localId)
            }
            GalleryForegroundEventHelper.postAddRemovePin(localId, type, true)
            if (type == 15) {
                GalleryForegroundEventHelper.postMoreAddPinEvent(name)
            }
            SyncUtil.requestSyncPinned(GalleryApp.sGetAndroidContext())
        }
        return addResult
    }

    /**
     * Returns false without touching the database when coverId, name and serverId are all null.
     * Name-keyed types with a null name find no row and also return false. The cache is not
     * changed here, even when a name-keyed pin is renamed.
     */
    fun update(type: Int, localCollectionId: String, coverId: Long?, name: String?, serverId: String?): Boolean {
        if (coverId == null && name == null && serverId == null) {
            return false
        }
        val pinCollection = when (type) {
            6 ->
                if (name != null) PinnedCollectionsDbUtils.querySingle(name, false) else null
            7, 11, 15 ->
                if (name != null) PinnedCollectionsDbUtils.querySingle(name, true) else null
            else -> PinnedCollectionsDbUtils.querySingle(localCollectionId, type)
        }
        var update = false
        if (pinCollection != null) {
            if (coverId != null) {
                pinCollection.coverId = coverId
                // A new coverId always re-derives the cover path from the type, the id and the
                // local collection id.
                pinCollection.coverPath = PinnedCoverUtils.queryCoverPath(type, coverId, localCollectionId)
            }
            // Like coverId and serverId, name is assigned only when it is not null.
            if (name != null) {
                pinCollection.name = name
            }

            if (serverId != null) {
                pinCollection.serverCollectionId = serverId
            }
            update = PinnedCollectionsDbUtils.update(pinCollection)
            if (update) {
                // The MoreUpdatePinEvent is posted only for a type 15 row that has no local
                // collection id and only when a non-empty name was passed in. Every successful
                // update posts the general pin update.
                if (pinCollection.type == 15 &&
                    (pinCollection.localCollectionId.isNullOrEmpty()) && !name.isNullOrEmpty()
                ) {
                    GalleryForegroundEventHelper.postCustomEvent(MoreUpdatePinEvent(name))
                }
                GalleryForegroundEventHelper.postPinUpdate(pinCollection.localCollectionId, pinCollection.type)
            }
        }
        return update
    }

    /**
     * Forwards the entity's own fields, so a row whose fields are all null returns false. A
     * non-null name on a name-keyed row is used to look the row up again.
     */
    fun update(pinnedCollection: PinnedCollections): Boolean {
        return update(pinnedCollection.type, pinnedCollection.localCollectionId, pinnedCollection.coverId, pinnedCollection.name, pinnedCollection.serverCollectionId)
    }

    /**
     * Looks up name-keyed types by name and all others by local id and type. A missing row returns
     * false. On success the matching key is removed from the cache, a removal event is posted, and
     * a sync is requested. The key step is skipped when that key is null.
     */
    fun deletePinnedOperation(localId: String?, type: Int, name: String? = null): Boolean {
        var result = false
        // Name-keyed types are soft-deleted by setting localFlag to 1 and refreshing the
        // pin time.
        if (type == 6 || type == 7 || type == 11 || type == 15) {
            // The lookup passes false for every name-keyed type, including 7, 11 and 15.
            val pinned = PinnedCollectionsDbUtils.querySingle(name, false)
            if (pinned != null) {
                pinned.localFlag = 1
                pinned.pinTime = System.currentTimeMillis()
                result = PinnedCollectionsDbUtils.update(pinned)
            }
        } else {
            val pinned = PinnedCollectionsDbUtils.querySingle(localId, type)
            if (pinned != null) {
                // The serverCollectionId decides the path: an empty one means the row is removed
                // outright, and any other value means it is flagged instead.
                if (StringUtils.isEmpty(pinned.serverCollectionId)) {
                    // 没有同步到云端，可直接在本地删除
                    result = PinnedCollectionsDbUtils.removePinned(localId, type)
                } else {
                    // 设置delete标识，同步后删除
                    pinned.localFlag = 1
                    pinned.pinTime = System.currentTimeMillis()
                    result = PinnedCollectionsDbUtils.update(pinned)
                }
            } else {
                result = false
            }
        }

        if (result) {
            if (type == 6 || type == 7 || type == 11 || type == 15) {
                name?.also {
                    removeCache(type, it)
                    GalleryForegroundEventHelper.postAddRemovePin(it, type, false)
                }
            } else {
                localId?.also {
                    removeCache(type, it)
                    GalleryForegroundEventHelper.postAddRemovePin(it, type, false)
                }
            }
            SyncUtil.requestSyncPinned(GalleryApp.sGetAndroidContext())
        }
        return result
    }

    /**
     * Does nothing when the type has no set or an empty set. A set that becomes empty stays in the
     * map.
     */
    fun removeCache(type: Int, localCollectionId: String) {
        cacheReadWriteLock.writeLock().lock()
        try {
            val pinnedId = mPinnedMapCaches[type]
            if (!pinnedId.isNullOrEmpty()) {
                pinnedId.remove(localCollectionId)
            }
        } finally {
            cacheReadWriteLock.writeLock().unlock()
        }
    }

    /**
     * A null argument returns true without any database work.
     */
    fun deletePinnedOperation(pinnedCollections: PinnedCollections?): Boolean {
        if (pinnedCollections == null) {
            return true
        }
        return deletePinnedOperation(pinnedCollections.localCollectionId, pinnedCollections.type, pinnedCollections.name)
    }

    fun deletePinnedInThread(localId: String?, type: Int, name: String?) {
        // Runs on the ThreadManager pool selected by 47. The boolean result is discarded, so
        // callers cannot observe failure.
        ThreadManager.execute(47) {
            deletePinnedOperation(localId, type, name)
        }
    }

    /**
     * A null or non-numeric local id gives 0L.
     */
    fun getAlbumId(pinnedCollection: PinnedCollections): Long {
        var albumId = 0L
        try {
            albumId = pinnedCollection.localCollectionId.toLong()
        } catch (e: Exception) {}
        return albumId
    }

    companion object {
        const val TAG = "PinnedOperationManager"

        /**
         * The synchronized lazy mode creates at most one shared instance even when first called
         * from several threads.
         */
        private val lazyInstance: PinnedOperationManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PinnedOperationManager()
        }

        @JvmStatic
        fun getInstance(): PinnedOperationManager = lazyInstance

        /**
         * A fair lock hands access to waiting threads roughly in arrival order.
         */
        private val cacheReadWriteLock = ReentrantReadWriteLock(true)
        /**
         * The order matters: queryPinnedPhotoAlbumType returns the first type in this list whose
         * set holds the id.
         */
        private val photoAlbumTypeList = listOf<Int>(1, 4, 5, 17, 16, 3, 2, 8)
        /**
         * Maps a type code to the keys pinned under it, which are names for types 6, 7, 11 and 15
         * and local ids otherwise. All writes in this file happen under the write lock, and reads
         * happen under the read lock.
         */
        var mPinnedMapCaches = ConcurrentHashMap<Int, HashSet<String>>()
            private set

        /**
         * Photo-album types share one namespace, so an id pinned under type 1 reports as pinned
         * when asked with type 4. Other types check only their own set.
         */
        fun isAlbumPinned(type: Int, uniqueStr: String): Boolean {
            cacheReadWriteLock.readLock().lock()
            try {
                // 照片类型收口判断收藏固定
                if (photoAlbumTypeList.contains(type)) {
                    for (i in photoAlbumTypeList) {
                        val pinnedId = mPinnedMapCaches[i]
                        if (!pinnedId.isNullOrEmpty() && pinnedId.contains(uniqueStr)) {
                            return true
                        }
                    }
                    return false
                } else {
                    val pinnedId = mPinnedMapCaches[type]
                    return if (!pinnedId.isNullOrEmpty()) pinnedId.contains(uniqueStr) else false
                }
            } finally {
                cacheReadWriteLock.readLock().unlock()
            }
        }

        /**
         * Returns -1 for a null or empty id, or when no set has it. If id "12" sits in the sets
         * for types 4 and 2, the result is 4, since 4 comes before 2 in the list.
         */
        fun queryPinnedPhotoAlbumType(localId: String?): Int {
            if (localId.isNullOrEmpty()) return -1
            cacheReadWriteLock.readLock().lock()
            try {
                for (i in photoAlbumTypeList) {
                    val pinnedId = mPinnedMapCaches[i]
                    if (!pinnedId.isNullOrEmpty() && pinnedId.contains(localId)) {
                        return i
                    }
                }
                return -1
            } finally {
                cacheReadWriteLock.readLock().unlock()
            }
        }
    }
}
