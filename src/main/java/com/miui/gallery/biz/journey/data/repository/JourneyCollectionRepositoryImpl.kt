/*
 * Builds journey (trip) collection view data from the journey tables and from gallery media. Each
 * public query loads collections and their members through JourneyDBUtils and
 * JourneyMemberDBUtils, then resolves member media ids through queryNormalMediaInfoByIdList. Any
 * member whose media that lookup does not return is dropped, and a collection left without media
 * is dropped as well. Picker callers pass a PickViewModel whose mMediaType narrows results: 0
 * keeps non-video, 1 keeps video, and any other value keeps everything. queryAllJourneyIaaCrop
 * writes a best-scored cover_id per collection, and the list and crop-cover queries read that id
 * back. The class keeps no state of its own beyond the log tag, so every call goes to the database
 * afresh.
 */
package com.miui.gallery.biz.journey.data.repository

import android.content.ContentValues
import android.text.TextUtils
import com.miui.gallery.biz.journey.data.bean.viewbean.JourneyCollectionFeaturedItemViewBean
import com.miui.gallery.biz.journey.data.bean.viewbean.JourneyCollectionViewBean
import com.miui.gallery.biz.journey.data.bean.viewbean.JourneyDetailMemberItemViewBean
import com.miui.gallery.biz.journey.data.bean.viewbean.JourneyDetailViewBean
import com.miui.gallery.biz.journey.data.bean.viewbean.JourneyMemberViewBean
import com.miui.gallery.biz.journey.data.db.JourneyCollections
import com.miui.gallery.biz.journey.data.db.JourneyDBUtils
import com.miui.gallery.biz.journey.data.db.JourneyMember
import com.miui.gallery.biz.journey.data.db.JourneyMemberDBUtils
import com.miui.gallery.biz.prefer.data.db.PreferMember
import com.miui.gallery.biz.prefer.util.PreferUtil
import com.miui.gallery.card.ui.imageprefer.ImagePreferInfo
import com.miui.gallery.card.ui.mediaCollection.ICollectionMediaRepositoryForPicker
import com.miui.gallery.dao.GalleryInfoEntityManager
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.picker.CollectionMedia
import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.cache.MediaManager
import com.miui.gallery.ui.pinned.utils.PinnedCollectionsDbUtils
import com.miui.gallery.util.BaseFileMimeUtil
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.StaticContext
import com.miui.gallery.util.specialtype.SpecialTypeHelper

/**
 * 适用于旅行的MediaCollection的实现
 */
class JourneyCollectionRepositoryImpl: IJourneyCollectionRepository, ICollectionMediaRepositoryForPicker {

    companion object {
        /**
         * Log tag for this repository's own messages; the picker media query logs under
         * ICollectionMediaRepositoryForPicker.TAG instead.
         */
        const val TAG = "JourneyCollectionRepositoryImpl"
    }

    /**
     * Loads every normal collection, loads all their members in one batch, and resolves all member
     * media in one query. A lazy sequence then keeps only collections that still have visible
     * media of the requested kind and builds one view bean each. count below 1 means no limit.
     * fromMemory is not read here.
     */
    override fun queryAllJourneyCollections(
        count: Int,
        fromMemory: Boolean,
        pickViewModel: PickViewModel?
    ) : List<JourneyCollectionViewBean> {
        val allJourneyCollectionList = JourneyDBUtils.queryAllNormal()
        val allJourneyCollectionNum = allJourneyCollectionList.count()
        // With no collections, no member or media query runs at all.
        if(allJourneyCollectionNum < 1) {
            return emptyList()
        }
        // 查询
        val allJourneyMemberList = JourneyMemberDBUtils.queryAllNormal(allJourneyCollectionList.map {
            // Member map keys are these local collection ids, and the lookups by
            // mLocalCollectionId below depend on that.
            it.mLocalCollectionId!!
        }.toList())

        // Member ids from all collections are flattened into one list so that media is resolved by
        // a single query rather than one per collection.
        val journeyMemberMediaIdList = mutableListOf<Long>()
        allJourneyMemberList.values.forEach {
            journeyMemberMediaIdList.addAll(it.map {
                journeyMember ->
                    journeyMember.mMediaId
            })
        }

        // 根据MeidaIdList查询媒体，非秘密的
        val journeyMemberMediaInfoList = queryNormalMediaInfoByIdList(journeyMemberMediaIdList)
        // The map only holds media the lookup returned, so an empty map means no collection can
        // show anything.
        if(journeyMemberMediaInfoList.isEmpty()) {
            // 所有的都是秘密的
            return emptyList()
        }

        // Example: count 0 with 5 collections takes 5; count 2 takes at most 2.
        val tempCount = if(count < 1) { allJourneyCollectionNum } else { count }

        // Because the sequence is lazy, take(tempCount) stops the pipeline once enough collections
        // have passed every filter, so later collections are never mapped.
        val tempJourneyCollectionList = allJourneyCollectionList.asSequence()
            .filter {
                // Drops collections that are absent from the member map or have an empty member
                // list.
                allJourneyMemberList[it.mLocalCollectionId]?.isNotEmpty() ?: false
            }
            .map {
                // Keeps only members whose media came back from the lookup; the !! holds because
                // the previous filter confirmed the key exists.
                val list = allJourneyMemberList[it.mLocalCollectionId]!!.filter {
                    journeyMember ->
                        journeyMemberMediaInfoList[journeyMember.mMediaId] != null
                }
                Pair(it, list as List<JourneyMember>)
            }
            .filter { it.second.isNotEmpty() }
            .map {
                val journeyCollectionNormal = it.first
                val journeyMemberList = it.second
                val journeyMemberMediaInfoListForCollection = journeyMemberList.filter {
                    // A null pickViewModel, mMediaType 2 or an unrecognised value keeps every
                    // media item, 0 keeps non-video and 1 keeps video only. The !! holds because
                    // members were already narrowed to ids present in the map.
                    val filterVideo = if (pickViewModel != null) {
                        if (pickViewModel.mMediaType == 2) {
                            true
                        } else if (pickViewModel.mMediaType == 0) {
                            !journeyMemberMediaInfoList[it.mMediaId]!!.isVideo
                        } else if (pickViewModel.mMediaType == 1) {
                            journeyMemberMediaInfoList[it.mMediaId]!!.isVideo
                        } else {
                            true
                        }
                    } else {
                        true
                    }
                    filterVideo
                }.mapNotNull { journeyMember ->
                    journeyMemberMediaInfoList[journeyMember.mMediaId]
                }
                // From here on the pair carries media infos instead of members, in member order.
                Pair(journeyCollectionNormal, journeyMemberMediaInfoListForCollection)
            }
            .filter {
                // A collection with no media of the requested kind disappears. For example, a
                // photo-only journey is dropped when mMediaType is 1.
                it.second.isNotEmpty()
            }
            .map {
                // The count is the number of matching media after filtering, so in video mode only
                // videos are counted.
                Triple(it.first, it.second, it.second.size)
            }
            .map {
                val journeyCollectionNormal = it.first
                val journeyMemberMediaInfoListForCollection = it.second
                val journeyCollectionMemberCount = it.third
                // mCoverId is stored as text. A null or non-numeric value gives null, so the
                // lookup below falls through to the first media item.
                val journeyCoverId = journeyCollectionNormal.mCoverId?.toLongOrNull()

                // 优先使用封面对应的媒体，否则使用第一个
                val journeyMemberMediaInfo = journeyMemberMediaInfoListForCollection.firstOrNull { tempJourneyMemberMediaInfo ->
                    journeyCoverId != null && tempJourneyMemberMediaInfo.mediaId == journeyCoverId
                } ?: journeyMemberMediaInfoListForCollection[0]
                // The cover path comes from betterFile, which prefers the local file, then the
                // thumbnail, then the micro thumbnail.
                JourneyCollectionViewBean(
                    localCollectionId = journeyCollectionNormal.mLocalCollectionId!!,
                    serverCollectionId = journeyCollectionNormal.mServerCollectionId,
                    location = journeyCollectionNormal.mName!!,
                    startTime = journeyCollectionNormal.mStartTime,
                    endTime = journeyCollectionNormal.mEndTime,
                    coverMediaId = journeyMemberMediaInfo.mediaId,
                    coverMediaFilePath = journeyMemberMediaInfo.betterFile,
                    journeyMemberMediaCount = journeyCollectionMemberCount
                )

        }.take(tempCount)
        .toList()
        return tempJourneyCollectionList
    }

    /**
     * Returns one collection's members in member query order, skipping those whose media the
     * lookup did not return. Unlike the list query, no pick-type filter is applied here.
     */
    override fun queryJourneyMembersByCollectionId(journeyCollectionId: String): List<JourneyMemberViewBean> {
        val allJourneyMemberList = JourneyMemberDBUtils.queryAllNormalMemberByCollectionId(journeyCollectionId)

        val journeyMemberMediaIdList = allJourneyMemberList.map {
            it.mMediaId
        }.toList()

        // An empty member list returns an empty map without any query.
        val journeyMemberMediaInfoList = queryNormalMediaInfoByIdList(journeyMemberMediaIdList)
        val finalJourneyMemberList = allJourneyMemberList.filter {
            journeyMemberMediaInfoList.containsKey(it.mMediaId)
        }.map {
            JourneyMemberViewBean(
                mediaId = it.mMediaId,
                mediaFilePath = journeyMemberMediaInfoList[it.mMediaId]!!.betterFile
            )
        }
        return finalJourneyMemberList
    }

    /**
     * Reuses queryAllJourneyCollections with the same count and filter, then runs two further
     * lookups per collection, one for the cover path list and one for the crop cover. The cost
     * therefore grows with the number of collections returned.
     */
    override fun queryJourneyCollectionFeaturedItems(
        count: Int,
        fromMemory: Boolean,
        pickViewModel: PickViewModel?
    ) : List<JourneyCollectionFeaturedItemViewBean> {
        val allJourneyCollectionViewBeans = queryAllJourneyCollections(count, fromMemory, pickViewModel)
        // 最终的结果
        val finalAllJourneyCollection = allJourneyCollectionViewBeans.mapIndexed { index, journeyCollectionViewBean ->
            val journeyCollectionPaths = queryJourneyCoverPathsByCollectionIdAndPickModel(journeyCollectionViewBean.localCollectionId, pickViewModel)
            // Null when the picker asks for video only, when the collection has no cover_id, or
            // when no crop or visible media exists for that id.
            val imagePreferInfo = queryJourneyIaaCropCoverByCollectionId(journeyCollectionViewBean.localCollectionId, pickViewModel)
            JourneyCollectionFeaturedItemViewBean (
                index = index.toLong(),
                collection = journeyCollectionViewBean,
                collectionCoverPathList = journeyCollectionPaths ?: emptyList(),
                collectionImageIaaCover = imagePreferInfo
            )
        }
        return finalAllJourneyCollection
    }

    /**
     * 查询旅行中iaa crop封面
     */
    fun queryJourneyIaaCropCoverByCollectionId(collectionId : String?, pickViewModel: PickViewModel?) : ImagePreferInfo? {
        // 如果是视频的话 那么一定没有IaaCrop
        if(pickViewModel != null && pickViewModel.mMediaType == 1) {
            return null
        }
        // The cover used here is the stored cover_id rather than the first member, so the crop
        // shown matches the cover chosen by processJourneyCollection.
        if(collectionId.isNullOrEmpty()) {
            return null
        }
        // A missing collection row ends the lookup with null.
        val journeyCollection = queryJourneyCollections(collectionId) ?: return null
        val coverIdStr = journeyCollection.mCoverId
        if(coverIdStr.isNullOrEmpty()) {
            return null
        }
        val coverId = coverIdStr.toLong()
        // The result map is keyed by media id, which the get(coverId) lookup below relies on.
        val coverIdResult = PreferUtil.getImageIaaCropByIds(listOf(coverId), true, false)
        if(coverIdResult.isNullOrEmpty()) {
            return null
        }
        // If the cover media is excluded by the media lookup, targetMedia is null and
        // covertImagePreferInfo returns null.
        val journeyMediaMap = queryNormalMediaInfoByIdList(listOf(coverId))
        if(coverIdResult.isEmpty()) {
            return null
        }
        val targetMedia = journeyMediaMap.get(coverId)
        val targetIaaCrop = coverIdResult.get(coverId)
        return covertImagePreferInfo(targetMedia, targetIaaCrop)
    }

    /**
     * Merges one media row and its crop data into an ImagePreferInfo. It returns null unless both
     * are present. Width and height are widened to Long, and the four crop boxes are copied as
     * given.
     */
    fun covertImagePreferInfo(journeyMedia : JourneyMemberMediaInfo?, iaaCrop: PreferMember?): ImagePreferInfo? {
        if(journeyMedia == null || iaaCrop == null) {
            return null
        }
        val imageInfo = ImagePreferInfo()
        imageInfo.mediaId = journeyMedia.mediaId
        imageInfo.filePath = journeyMedia.betterFile
        imageInfo.sha1 = journeyMedia.sha1
        imageInfo.fileSize = journeyMedia.fileSize
        imageInfo.setWidth(journeyMedia.width.toLong())
        imageInfo.setHeight(journeyMedia.height.toLong())
        imageInfo.mixedTime = journeyMedia.mixedDateTime
        imageInfo.mimeType = journeyMedia.mimeType
        imageInfo.orientation = journeyMedia.orientation
        imageInfo.iaaScore = iaaCrop.mIaaScore
        imageInfo.setCrop11(iaaCrop.mCropBbox_1_1)
        imageInfo.setCrop21(iaaCrop.mCropBbox_2_1)
        imageInfo.setCrop23(iaaCrop.mCropBbox_2_3)
        imageInfo.setCrop43(iaaCrop.mCropBbox_4_3)
        return imageInfo
    }

    /**
     * Finds the first member, in member order, whose media passes both the lookup and the
     * pick-type filter, and returns that media's non-empty paths in the order local file,
     * thumbnail, micro thumbnail. Example: if member one is a video, mMediaType is 0, and member
     * two is an image with only a thumbnail, the result is that one thumbnail path. A null id or
     * no passing media gives null.
     */
    fun queryJourneyCoverPathsByCollectionIdAndPickModel(collectionId: String?, pickViewModel: PickViewModel?) : List<String>? {
        val allJourneyMemberList = JourneyMemberDBUtils.queryAllNormalMemberByCollectionId(collectionId ?: return null)

        val journeyMemberMediaIdList = allJourneyMemberList.map {
            it.mMediaId
        }.toList()
        val journeyMemberMediaInfoList = queryNormalMediaInfoByIdList(journeyMemberMediaIdList)
        // Media that passes the pick-type filter is copied here by id, so the member-order scan
        // below can look entries up.
        val tempJourneyMemberMediaInfoList = mutableMapOf<Long, JourneyMemberMediaInfo>()
        journeyMemberMediaInfoList.forEach tempLoop@ { entry ->
            val filterVideo = if(pickViewModel != null) {
                if(pickViewModel.mMediaType == 2) {
                    true
                }else if(pickViewModel.mMediaType == 0) {
                    !entry.value.isVideo
                }else if(pickViewModel.mMediaType == 1) {
                    entry.value.isVideo
                }else {
                    true
                }
            }else {
                true
            }
            if(filterVideo) {
                tempJourneyMemberMediaInfoList[entry.key] = entry.value
            }
        }
        if(tempJourneyMemberMediaInfoList.isEmpty()) {
            return null
        }
        // 按成员顺序取第一个可用媒体的路径
        val journeyCollectionPaths = allJourneyMemberList.firstNotNullOfOrNull { journeyMember ->
            val journeyMemberMediaInfo = tempJourneyMemberMediaInfoList[journeyMember.mMediaId]
                ?: return@firstNotNullOfOrNull null
            val localPaths = mutableListOf<String>()
            if (!journeyMemberMediaInfo.localFile.isNullOrEmpty()) {
                localPaths.add(journeyMemberMediaInfo.localFile!!)
            }
            if (!journeyMemberMediaInfo.thumbnailFile.isNullOrEmpty()) {
                localPaths.add(journeyMemberMediaInfo.thumbnailFile!!)
            }
            if (!journeyMemberMediaInfo.microThumbnailFile.isNullOrEmpty()) {
                localPaths.add(journeyMemberMediaInfo.microThumbnailFile!!)
            }
            localPaths
        }
        return journeyCollectionPaths
    }

    /**
     * A null id returns null without touching the database.
     */
    fun queryJourneyCollections(collectionId : String?): JourneyCollections? {
        return JourneyDBUtils.querySingleByLocalId(collectionId ?: return null)
    }

    /**
     * Returns an empty string when the collection is missing or has no name.
     */
    override fun queryCollectionName(groupId: String): String {
        return queryJourneyCollections(groupId)?.mName ?: ""
    }

    /**
     * Only collectionType 3 is served; any other type returns an empty list without a query.
     */
    override fun queryCollectionMediasByGroupId(
        groupId: String,
        collectionType: Int,
        pickViewModel: PickViewModel
    ): List<CollectionMedia> {
        DefaultLogger.d(TAG, "queryCollectionMediasByGroupId collectionType: $collectionType, groupId: $groupId")
        if (collectionType == 3) {
            // 查询指定类型的Media
            val journeyMemberAll = JourneyMemberDBUtils.queryAllMemberByCollectionId(groupId)

            val journeyMemberFinal = journeyMemberAll.filter {
                it.mLocalStatus == 1
            }.toList()

            // Member media ids are used directly as _id values in the Media query.
            val cloudIdList = journeyMemberFinal.map { it.mMediaId }.toList()
            return queryCollectionMediasByCloudIdList(cloudIdList, pickViewModel)
        }
        return emptyList()
    }

    /**
     * Builds the detail page model. It returns null when the collection row is missing, when it
     * has no normal members, or when none of their media is returned by the lookup. Members keep
     * member query order, and each detail row copies paths, mime type and metadata from the
     * matching media info.
     */
    override fun queryJourneyDetailInfo(collectionId: String): JourneyDetailViewBean? {
        val tempJourneyCollection = JourneyDBUtils.querySingleByLocalId(collectionId) ?: return null
        val tempJourneyMembers = JourneyMemberDBUtils.queryAllNormalMemberByCollectionId(collectionId)
        if (tempJourneyMembers.isEmpty()) {
            return null
        }
        val finalJourneyMediaIdList = tempJourneyMembers.map { it.mMediaId }.toList()
        val mediaMap = queryNormalMediaInfoByIdList(finalJourneyMediaIdList)

        if(mediaMap.isEmpty()) {
            return null
        }

        // Members whose media was not returned are dropped, so each mediaMap lookup below finds an
        // entry.
        val finalMemberList = tempJourneyMembers.filter { journeyMember ->
            mediaMap.containsKey(journeyMember.mMediaId)
        }.toList()

        val memberDetailList = finalMemberList.map { journeyMember ->
            JourneyDetailMemberItemViewBean(
                memberMediaId = journeyMember.mMediaId,
                localFileJ = mediaMap[journeyMember.mMediaId]!!.localFile,
                thumbnailFileJ = mediaMap[journeyMember.mMediaId]!!.thumbnailFile,
                microThumbnailFileJ = mediaMap[journeyMember.mMediaId]!!.microThumbnailFile,
                mediaPath = mediaMap[journeyMember.mMediaId]!!.betterFile,
                mediaMimeType = mediaMap[journeyMember.mMediaId]!!.mimeType,
                mSh1 = mediaMap[journeyMember.mMediaId]?.sha1,
                duration = mediaMap[journeyMember.mMediaId]?.duration ?: 0,
                isFavorite = mediaMap[journeyMember.mMediaId]?.isFavorite,
                createTime = mediaMap[journeyMember.mMediaId]?.mixedDateTime ?: 0,
                location = mediaMap[journeyMember.mMediaId]?.location
            )
        }.toMutableList()

        return JourneyDetailViewBean(
            collectionLocalId = tempJourneyCollection.mLocalCollectionId!!,
            collectionSeverId = tempJourneyCollection.mServerCollectionId,
            collectionTitle = tempJourneyCollection.mName!!,
            startTime = tempJourneyCollection.mStartTime,
            endTime = tempJourneyCollection.mEndTime,
            memberList = memberDetailList
        )
    }

    /**
     * 根据MediaId查询CollectionMedia
     */
    fun queryCollectionMediasByCloudIdList(idList: List<Long>, pickViewModel: PickViewModel): List<CollectionMedia> {
        // An empty id list returns an empty list without querying.
        if(idList.isEmpty()) {
            return emptyList()
        }
        // Example: ids [5, 9] with mMediaType 1 give "_id IN (5,9) AND alias_hidden = 0 AND
        // serverType = 2". With mMediaType 2 or any other value, no serverType clause is added.
        val selection = StringBuilder().apply {
            DefaultLogger.w(ICollectionMediaRepositoryForPicker.TAG, "queryCollectionMediasByCloudIdList idList: $idList")
            append("_id").append(" IN (")
            append(TextUtils.join(",", idList))
            append(") AND ").append("alias_hidden = 0")
            if (pickViewModel.mMediaType == 0) {
                append(" AND ")
                append("serverType = ").append(1)
            } else if (pickViewModel.mMediaType == 1) {
                append(" AND ")
                append("serverType = ").append(2)
            }
        }.toString()

        // The column order in this projection fixes the cursor indexes read below, so adding or
        // moving a column shifts every getX call after it. Rows come back ordered by dateModified
        // descending, not in idList order.
        val finalResult = SafeDBUtil.safeQuery(StaticContext.sGetAndroidContext(),
            GalleryContract.Media.URI,
            arrayOf(
                "_id",
                "sha1",
                "microthumbfile",
                "thumbnailFile",
                "localFile",
                "serverType",
                "title",
                "duration",
                "size",
                "mimeType",
                "location",
                "alias_micro_thumbnail",
                "alias_create_time",
                "alias_create_date",
                "alias_sync_state",
                "exifImageWidth",
                "exifImageLength",
                "alias_clear_thumbnail",
                "specialTypeFlags",
                "specialTypeFlagsNew",
                "alias_create_time",
                "realSize"
            ),
            selection, null, "dateModified DESC") { cursor ->
            val collectionMedias = mutableListOf<CollectionMedia>()
            // A null or empty cursor yields an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                // The ids are gathered only for the debug log after the loop.
                val sb = StringBuilder()
                do {
                    sb.append(cursor.getLong(0)).append(", ")
                    // The constructor takes positional arguments. Columns 18 and 19 are merged
                    // into one special-type value, and the literal values fill fields this query
                    // does not read.
                    collectionMedias += CollectionMedia(
                        cursor.getLong(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getInt(5),
                        cursor.getString(6),
                        cursor.getLong(7),
                        cursor.getLong(8),
                        cursor.getString(9),
                        cursor.getString(10),
                        cursor.getString(11),
                        cursor.getLong(12),
                        cursor.getInt(13),
                        cursor.getInt(14),
                        cursor.getInt(15),
                        cursor.getInt(16),
                        cursor.getString(17),
                        false,
                        SpecialTypeHelper.mergeSpecialTypeFlagsStr(
                            cursor.getLong(18),
                            cursor.getString(19)
                        ), // 转换透传
                        cursor.getLong(20),
                        0,
                        false,
                        0,
                        null,
                        null,
                        cursor.getLong(21) // 转换透传
                    )
                } while (cursor.moveToNext())
                DefaultLogger.d(ICollectionMediaRepositoryForPicker.TAG, "queryCollectionMediasByCloudIdList: $sb")
            }
            return@safeQuery collectionMedias
        }
        return finalResult
    }

    /**
     * Returns local ids of active pinned collections of collection type 9. With a null
     * pickViewModel or mMediaType 2, every pinned id is returned without checking members.
     * Otherwise a full queryJourneyDetailInfo runs per pinned id, and an id is kept only when at
     * least one visible member matches the kind: non-video for 0, video for 1, any for other
     * values.
     */
    fun queryPinnedJourneyLocalIdSetForPickerMimeType(pickViewModel: PickViewModel?): Set<String> {
        val allPinnedJourney = PinnedCollectionsDbUtils.queryAllActivePinnedByCollectionType(9)
        // Null or empty pinned results fall through to the empty set at the end.
        if(!allPinnedJourney.isNullOrEmpty()) {
            val allPinnedJourneyLocalIds = allPinnedJourney.map { it.localCollectionId }.toList()
            if(pickViewModel == null || pickViewModel.mMediaType == 2) {
                return allPinnedJourneyLocalIds.toSet()
            }else {
                val temp = hashSetOf<String>()
                allPinnedJourneyLocalIds.forEach { pinnedJourneyLocalCollectionId ->
                    val journeyDetailViewBean = queryJourneyDetailInfo(pinnedJourneyLocalCollectionId!!)
                    // A pinned collection whose detail is null or has no members is left out of
                    // the set.
                    if(journeyDetailViewBean != null && journeyDetailViewBean.memberList.isNotEmpty()) {
                        val size = journeyDetailViewBean.memberList.filter {
                            if(pickViewModel.mMediaType == 0) {
                                !it.isVideo()
                            }else if(pickViewModel.mMediaType == 1) {
                                it.isVideo()
                            }else {
                                true
                            }
                        }.size
                        if(size > 0) {
                            temp.add(pinnedJourneyLocalCollectionId)
                        }
                    }
                }
                return temp
            }
        }
        return emptySet()
    }

    /**
     * Same logic as the overload above, but it takes the media type directly, so there is no null
     * case. Only 2 returns every pinned id without checking members.
     */
    fun queryPinnedJourneyLocalIdSetForPickerMimeType(mediaType: Int): Set<String> {
        val allPinnedJourney = PinnedCollectionsDbUtils.queryAllActivePinnedByCollectionType(9)
        if(!allPinnedJourney.isNullOrEmpty()) {
            val allPinnedJourneyLocalIds = allPinnedJourney.map { it.localCollectionId }.toList()
            if(mediaType == 2) {
                return allPinnedJourneyLocalIds.toSet()
            }else {
                val temp = hashSetOf<String>()
                allPinnedJourneyLocalIds.forEach { pinnedJourneyLocalCollectionId ->
                    val journeyDetailViewBean = queryJourneyDetailInfo(pinnedJourneyLocalCollectionId!!)
                    if(journeyDetailViewBean != null && journeyDetailViewBean.memberList.isNotEmpty()) {
                        val size = journeyDetailViewBean.memberList.filter {
                            if(mediaType == 0) {
                                !it.isVideo()
                            }else if(mediaType == 1) {
                                it.isVideo()
                            }else {
                                true
                            }
                        }.size
                        if(size > 0) {
                            temp.add(pinnedJourneyLocalCollectionId)
                        }
                    }
                }
                return temp
            }
        }
        return emptySet()
    }

    /**
     * Resolves media ids to info, keyed by media id. Rows the chosen source's selection excludes
     * are simply absent, and every caller treats a missing key as media to drop. The source is the
     * Media URI once MediaManager reports a full load, and the Cloud table otherwise.
     */
    fun queryNormalMediaInfoByIdList(list : List<Long>) : Map<Long, JourneyMemberMediaInfo> {
        if(list.isEmpty()) {
            return emptyMap()
        }
        // 查询所有非秘密的Media
        return if(MediaManager.getInstance().isFullLoadFinished) {
            queryFromMediaCache(list)
        }else {
            queryFromCloudDb(list)
        }
    }

    /**
     * Runs two queries. The first collects favorite cloud ids for the given list, and the second
     * reads cloud rows and marks each as favorite by membership in that set. The selection also
     * excludes rows by group, local flag, server status and album attributes exactly as written.
     */
    fun queryFromCloudDb(list: List<Long>): Map<Long, JourneyMemberMediaInfo> {
        DefaultLogger.d(TAG, "queryFromCloudDb")
        val favoriteCloudIdSet = SafeDBUtil.safeQuery(
            StaticContext.sGetAndroidContext(),
            GalleryContract.Favorites.URI,
            arrayOf("cloud_id"),
            // 查询指定列表中的收藏, 可能包含删除的收藏, 所以需要加上isFavorite > 0
            "cloud_id IN (" +
                    TextUtils.join(",", list) + ")" +
                    " AND isFavorite > 0",
            null, null) { cursor ->
            val favoriteCloudIdSet = hashSetOf<Long>()
            // Each row contributes its cloud_id to the set, and a duplicate id is stored once.
            if (cursor.moveToFirst()) {
                do {
                    favoriteCloudIdSet += cursor.getLong(0)
                } while (cursor.moveToNext())
            }
            return@safeQuery favoriteCloudIdSet
        }

        val journeyMemberMediaInfoMap = SafeDBUtil.safeQuery(
            StaticContext.sGetAndroidContext(),
            GalleryContract.Cloud.CLOUD_URI,
            arrayOf(
                "_id",
                "localFile",
                "thumbnailFile",
                "microthumbfile",
                "mimeType",
                "sha1",
                "mixedDateTime",
                "duration",
                "location",

                "size",
                "exifImageWidth",
                "exifImageLength",
                "exifOrientation"
            ),
            // 查询指定列表中的媒体, 并且是指定服务端部分的媒体文件
            "_id IN (" + TextUtils.join(",", list) + ")"
                    + " AND (localGroupId!=-1000)"
                    + " AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15)"
                    + " OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery')))"
                    + " AND (localGroupId NOT IN (SELECT _id FROM album WHERE (attributes & 16 != 0)))",
            null,
            null
        ) { cursor ->
            val journeyMemberMediaInfoMap = mutableMapOf<Long, JourneyMemberMediaInfo>()
            // Index 8 here is location and 9 is size, because the projection order differs from
            // the Media query. Each index must match this projection.
            if (cursor.moveToFirst()) {
                do {
                    val mediaId = cursor.getLong(0)

                    val localFile = cursor.getString(1)
                    val thumbnailFile = cursor.getString(2)
                    val microThumbnailFile = cursor.getString(3)
                    val mimeType = cursor.getString(4)
                    val sha1 = cursor.getString(5)
                    val mixedDateTime = cursor.getLong(6)
                    val duration = cursor.getLong(7)
                    val location = cursor.getString(8)
                    // The favorite flag comes from the favorites query, not from a column of this
                    // cursor.
                    val isFavorite = favoriteCloudIdSet.contains(mediaId)
                    val fileSize = cursor.getLong(9)
                    val width = cursor.getInt(10)
                    val height = cursor.getInt(11)
                    val orientation = cursor.getInt(12)

                    val journeyMemberMediaInfo = JourneyMemberMediaInfo(
                        mediaId = mediaId,
                        localFile = localFile,
                        thumbnailFile = thumbnailFile,
                        microThumbnailFile = microThumbnailFile,
                        mimeType = mimeType,
                        sha1 = sha1,
                        mixedDateTime = mixedDateTime,
                        duration = duration,
                        isFavorite = isFavorite,
                        location = location,
                        fileSize = fileSize,
                        width = width,
                        height = height,
                        orientation = orientation
                    )
                    // A repeated _id would overwrite the earlier entry, leaving one info per media
                    // id.
                    journeyMemberMediaInfoMap[mediaId] = journeyMemberMediaInfo

                } while (cursor.moveToNext())
            }
            return@safeQuery journeyMemberMediaInfoMap
        }
        return journeyMemberMediaInfoMap
    }

    /**
     * Single query against the Media URI that keeps only rows with alias_hidden = 0. The create
     * time is taken from alias_create_time, and the favorite flag is taken from alias_is_favorite.
     */
    fun queryFromMediaCache(list: List<Long>): Map<Long, JourneyMemberMediaInfo> {
        DefaultLogger.d(TAG, "queryFromMediaCache")
        val mediaMap: Map<Long, JourneyMemberMediaInfo> = SafeDBUtil.safeQuery(
            StaticContext.sGetAndroidContext(),
            GalleryContract.Media.URI,
            arrayOf(
                "_id",
                "localFile",
                "thumbnailFile",
                "microthumbfile",
                "mimeType",
                "sha1",
                "alias_create_time",
                "duration",
                "alias_is_favorite",
                "location",
                "size",
                "exifImageWidth",
                "exifImageLength",
                "exifOrientation",
            ),
            "_id IN (" + TextUtils.join(",", list) + ")"
                    + " AND alias_hidden = 0",
            null,
            null
        ) { cursor ->
            val journeyMemberMediaInfoMap = mutableMapOf<Long, JourneyMemberMediaInfo>()
            if (cursor.moveToFirst()) {
                do {
                    val mediaId = cursor.getLong(0)
                    val localFile = cursor.getString(1)
                    val thumbnailFile = cursor.getString(2)
                    val microThumbnailFile = cursor.getString(3)
                    val mimeType = cursor.getString(4)
                    val sha1 = cursor.getString(5)
                    val mixedDateTime = cursor.getLong(6)
                    val duration = cursor.getLong(7)
                    // The column is read as text, so only the value "1" counts as a favorite; null
                    // or any other value gives false.
                    val isFavorite = cursor.getString(8) == "1"
                    val location = cursor.getString(9)
                    val size = cursor.getLong(10)
                    val width = cursor.getInt(11)
                    val height = cursor.getInt(12)
                    val orientation = cursor.getInt(13)
                    val journeyMemberMediaInfo = JourneyMemberMediaInfo(
                        mediaId = mediaId,
                        localFile = localFile,
                        thumbnailFile = thumbnailFile,
                        microThumbnailFile = microThumbnailFile,
                        mimeType = mimeType,
                        sha1 = sha1,
                        mixedDateTime = mixedDateTime,
                        duration = duration,
                        isFavorite = isFavorite,
                        location = location,
                        fileSize = size,
                        width = width,
                        height = height,
                        orientation = orientation
                    )
                    journeyMemberMediaInfoMap[mediaId] = journeyMemberMediaInfo
                } while (cursor.moveToNext())
            }
            return@safeQuery journeyMemberMediaInfoMap
        }
        return mediaMap
    }

    /**
     * Recomputes and stores a cover for every normal collection. If there are no collections, or
     * no members at all, nothing is written.
     */
    override fun queryAllJourneyIaaCrop() {
        val journeyCollectionList = JourneyDBUtils.queryAllNormal()
        if(journeyCollectionList.isNotEmpty()) {
            val journeyMembers = JourneyMemberDBUtils.queryAllNormal(
                journeyCollectionList.map {
                    it.mLocalCollectionId!!
                }.toList())
            if(journeyMembers.isNotEmpty()) {
                journeyCollectionList.forEach {
                    processJourneyCollection(it, journeyMembers)
                }
            }
        }
    }

    /**
     * Picks the member with the highest mIaaScore and stores it as the cover when it differs from
     * the current one. Example: scores {101: 0.4, 205: 0.9} with mCoverId "101" lead to
     * updateCover(id, "205"); with mCoverId "205" nothing is written. On equal scores, maxByOrNull
     * keeps the first entry in map iteration order.
     */
    fun processJourneyCollection(journeyCollection: JourneyCollections, journeyMembers: Map<String, List<JourneyMember>>) {
        val journeyCollectionId = journeyCollection.mLocalCollectionId
        if(journeyCollectionId.isNullOrEmpty()) {
            DefaultLogger.w(TAG, "processJourneyCollection journeyCollectionId is NULL")
            return
        }
        DefaultLogger.d(TAG, "processJourneyCollection journeyCollectionId:${journeyCollection.mLocalCollectionId}")
        // A collection with no entry in the member map is skipped silently.
        val tempJourneyMembers = journeyMembers[journeyCollection.mLocalCollectionId!!] ?: return

        val mediaIds = tempJourneyMembers.map { journeyMember ->
            journeyMember.mMediaId
        }.toList()

        // Called with different flags than the cover lookup in
        // queryJourneyIaaCropCoverByCollectionId, so the two calls may return different sets for
        // the same ids.
        val result = PreferUtil.getImageIaaCropByIds(mediaIds, false, true)
        // No crop data for any member leaves the current cover untouched.
        if(result.isNullOrEmpty()) {
            return
        }

        // 遍历获取分数最大的作为cover
        val maxResult = result.asSequence().maxByOrNull {
            it.value.mIaaScore
        }

        // The key is turned into text because cover_id is stored and compared as a string.
        val newCoverId = maxResult?.key?.toString()
        if(!TextUtils.isEmpty(newCoverId) && !TextUtils.equals(journeyCollection.mCoverId, newCoverId)) {
            DefaultLogger.d(TAG, "processJourneyCollection updateJourneyCover oldCoverId:${journeyCollection.mCoverId}, newCoverId:$newCoverId")
            updateCover(journeyCollection.mLocalCollectionId!!, newCoverId!!)
        }
    }

    /**
     * Writes cover_id for the row whose local_collection_id matches. It returns true when at least
     * one row changed; processJourneyCollection ignores this result.
     */
    fun updateCover(journeyCollectionId : String, coverId : String) : Boolean {
        val contentValues = ContentValues().apply {
            put("cover_id", coverId)
        }

        GalleryInfoEntityManager.getInstance().let {
            val targetJourneyCollectionLocalId = arrayOf(journeyCollectionId)
            return it.update(JourneyCollections::class.java, contentValues, "local_collection_id = ?", targetJourneyCollectionLocalId) > 0
        }
    }

    /**
     * Common shape for media rows from both the Media and Cloud queries, so callers need not know
     * which source answered. Path, mime type, sha1 and location are nullable because the columns
     * may be empty.
     */
    data class JourneyMemberMediaInfo(
        val mediaId: Long,
        val localFile : String?,
        val thumbnailFile : String?,
        val microThumbnailFile : String?,
        val mimeType: String?,
        val sha1 : String?,
        val mixedDateTime : Long,
        val duration : Long,
        val isFavorite : Boolean,
        val location: String?,
        val fileSize : Long,
        val width : Int,
        val height : Int,
        val orientation : Int
    ) {

        /**
         * Decided from the mime type alone, and used by every pick-type filter in this repository.
         */
        val isVideo : Boolean
            get() = BaseFileMimeUtil.isVideoFromMimeType(mimeType)

        /**
         * Returns the first non-empty path among local file and thumbnail. Otherwise it returns
         * the micro thumbnail as is, which may be null or empty. Example: a local file of "" and a
         * thumbnail of "/a.jpg" return "/a.jpg".
         */
        val betterFile : String?
            get() {
                if(!localFile.isNullOrEmpty()) {
                    return localFile
                }
                if(!thumbnailFile.isNullOrEmpty()) {
                    return thumbnailFile
                }
                return microThumbnailFile
            }

    }
}
