/*
 * Builds the candidate image list for a multi-image featured card from an album's collection id.
 * People-and-pets and journey collections are first turned into media ids, which are joined into
 * an "_id IN (...)" selection for getLocalDataFromCloudTable. That method pages through the cloud
 * content provider by ascending _id and turns each row with a usable path into an ImagePreferInfo.
 * Time collections skip the provider and map the card's media from StoryRepository, falling back
 * to the card's cover feature items. Each branch wraps its list in an ImagePrefer with its own
 * fixed second argument.
 */
package com.miui.gallery.ui.featured.utils

import android.database.Cursor
import android.text.TextUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.biz.journey.data.repository.JourneyCollectionRepositoryImpl
import com.miui.gallery.biz.story.all.data.StoryRepository
import com.miui.gallery.biz.story.all.util.CardMediaRule
import com.miui.gallery.card.CardManager
import com.miui.gallery.card.ui.imageprefer.ImagePrefer
import com.miui.gallery.card.ui.imageprefer.ImagePreferInfo
import com.miui.gallery.cloud.utils.GalleryCloudUtils
import com.miui.gallery.people.PeopleFeatureDataManager
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.StringUtils
import com.miui.gallery.util.logger.DefaultLogger
import kotlin.streams.toList

object CarouselImageSelectionUtils {
    /**
     * 每次限制查询的条数
     */
    private const val PAGE_SIZE = 3000

    /**
     * 查询 cloud 表时使用的列
     */
    @JvmField
    val FIND_CLOUD_PROJECTION: Array<String> = arrayOf(
        "_id",
        "localFile",
        "thumbnailFile",
        "mixedDateTime",
        "size",
        "mimeType",
        "exifOrientation",
        "sha1",
        "exifImageWidth",
        "exifImageLength",
    )

    /**
     * 获取多图卡片特色图
     */
    fun getCarouselImages(collectionId: String, albumType: MultiItemType): ImagePrefer? {
        // Only PEOPLE_AND_PETS, JOURNEY and TIME are handled. Any other album type yields null
        // rather than an empty ImagePrefer, and for TIME the collectionId must parse as a Long or
        // toLong throws.
        when (albumType) {
            // 人物与宠物
            MultiItemType.PEOPLE_AND_PETS -> {
                // 根据人物分组id(collectionId)查询人物或宠物图片列表id值
                val mediaIds = PeopleFeatureDataManager.queryGroupMediaById(collectionId)
                //查询图片 根据id值图片列表查询图片的具体信息
                return if (BaseMiscUtil.isValid(mediaIds)) {
                    // The IN list is built only when BaseMiscUtil.isValid accepts the ids, so ids
                    // [5, 9] give "_id IN (5,9)". Otherwise an empty list is wrapped without
                    // querying the provider.
                    val selectionMediaIds = "_id IN (" + TextUtils.join(",", mediaIds) + ")"
                    return ImagePrefer(
                        getLocalDataFromCloudTable(selectionMediaIds),
                        2
                    )
                } else ImagePrefer(ArrayList(), 2)
            }

            // 旅程返回的data数据集合
            MultiItemType.JOURNEY -> {
                val repository = JourneyCollectionRepositoryImpl()
                val mids =
                    repository.queryJourneyMembersByCollectionId(collectionId).stream()
                        .mapToLong { member -> member.mediaId }
                // Members' mediaId values are joined the same way, so members with ids 12 and 40
                // become "_id IN (12,40)".
                val selectionMediaIds = "_id IN (" + TextUtils.join(",", mids.toList()) + ")"
                return ImagePrefer(
                    getLocalDataFromCloudTable(selectionMediaIds),
                    3
                )
            }

            // 时光
            MultiItemType.TIME -> {
                // 根据时光ID(collectionId)查询时光卡片
                val card = CardManager.getInstance()
                    .findCard(collectionId.toLong()) ?: return ImagePrefer(
                    ArrayList(),
                    4
                )
                // 先通过时光卡片查询出图片集合
                val cardMedias = StoryRepository.INSTANCE.queryMediaInfoSync(
                    card.selectedMediaSha1s, CardMediaRule.RULE_NONE
                )
                // Reached only when findCard returned a card. Each media found for the card's
                // selected SHA-1s is copied field by field, with width and height widened to Long.
                var imageFeatureList: List<ImagePreferInfo> = cardMedias.map {
                    ImagePreferInfo().apply {
                        mediaId = it.id
                        filePath = it.uri
                        sha1 = it.sha1
                        fileSize = it.size
                        mixedTime = it.createTime
                        mimeType = it.mimeType
                        orientation = it.orientation
                        width = it.width.toLong()
                        height = it.height.toLong()
                    }
                }
                // When the SHA-1 lookup yields nothing, the cover feature items supply the same
                // fields instead, so the list ends up empty only if both sources are empty.
                if (imageFeatureList.isEmpty()) {
                    // 从时光卡片的封面特色项提取特色图
                    imageFeatureList = card.coverMediaFeatureItems.mapTo(ArrayList<ImagePreferInfo>()) {
                        ImagePreferInfo().apply {
                            mediaId = it.id
                            sha1 = it.sha1
                            filePath = it.uri
                            fileSize = it.fileSize
                            mixedTime = it.dateTime
                            mimeType = it.mimeType
                            width = it.width.toLong()
                            height = it.height.toLong()
                            orientation = it.orientation
                        }
                    }
                }
                return ImagePrefer(
                    imageFeatureList,
                    4
                )
            }

            else -> return null
        }
    }

    /**
     * 根据查询条件分页读取 cloud 表中图片的具体信息(路径、SHA1、大小、MimeType、方向、宽高)
     */
    fun getLocalDataFromCloudTable(selectionMediaIds: String): List<ImagePreferInfo> {
        // startTime only feeds the elapsed-time log written after paging ends.
        val startTime = System.currentTimeMillis()
        val result = mutableListOf<ImagePreferInfo>()
        val uri = GalleryCloudUtils.CLOUD_URI
        var c: Cursor? = null
        try {
            // lastId holds the largest _id read so far; starting at -1 lets the first page admit
            // every non-negative id.
            var lastId = -1L
            // Keyset paging: a first page ending at _id 7100 sets lastId to 7100, and the next
            // page asks for _id > 7100. The loop repeats only while a page comes back with at
            // least PAGE_SIZE (3000) rows, so a page of 1200 rows ends it.
            do {
                // Each page re-applies the caller's selection plus "_id > lastId", sorted
                // ascending and capped at PAGE_SIZE by the limit parameter. It keeps only rows
                // whose localFlag is null, is outside the listed set, or is 0 with serverStatus
                // 'custom' or 'recovery'.
                c = GalleryApp.sGetAndroidContext().contentResolver.query(
                    uri.buildUpon().appendQueryParameter("limit", PAGE_SIZE.toString()).build(),
                    FIND_CLOUD_PROJECTION,
                    " (" +
                            //格式：_id IN (1,2,3)
                            selectionMediaIds +
                            ") AND _id > " + lastId
                            + " AND (localFlag IS NULL OR "
                            + "localFlag NOT IN (11, 0, -1, 2, 15)"
                            //或 localFlag == 0 并且 serverStatus 为 'custom' 或 'recovery'
                            + " OR "
                            + "(localFlag=0 AND " + "(serverStatus='custom' OR serverStatus = 'recovery')" + ")"
                            + ") ",
                    null,
                    " _id ASC"
                )
                if (c != null && c.moveToFirst()) {
                    do {
                        //查询结果按照 _id 升序
                        val id = c.getLong(0)
                        // Path preference is localFile first, then thumbnailFile.
                        var path = c.getString(1)
                        //如果localFile(本地文件)是空的
                        if (StringUtils.isEmpty(path)) {
                            //就使用 thumbnailFile（缩略图）
                            path = c.getString(2)
                        }
                        // Rows with neither path are dropped, yet lastId still moves past them, so
                        // a later page does not fetch them again.
                        if (StringUtils.isEmpty(path)) {
                            //没有可用路径时只推进 lastId
                            lastId = lastId.coerceAtLeast(id)
                        } else {
                            // Column indexes read below follow the order of FIND_CLOUD_PROJECTION,
                            // so reordering that array changes what each getter returns.
                            val imagePreferInfo = ImagePreferInfo()
                            imagePreferInfo.mediaId = id
                            imagePreferInfo.filePath = path
                            imagePreferInfo.fileSize = c.getLong(4) // FILE_SIZE
                            imagePreferInfo.mixedTime = c.getLong(3) // MIXED_DATE_TIME
                            imagePreferInfo.mimeType = c.getString(5) // MIME_TYPE
                            imagePreferInfo.orientation = c.getInt(6) // EXIF_ORIENTATION
                            imagePreferInfo.sha1 = c.getString(7) // SHA1
                            imagePreferInfo.width = c.getLong(8) // EXIF_IMAGE_WIDTH
                            imagePreferInfo.height = c.getLong(9) // EXIF_IMAGE_LENGTH
                            result.add(imagePreferInfo)
                            // Because rows arrive in ascending _id, coerceAtLeast leaves lastId
                            // equal to the current id.
                            lastId = lastId.coerceAtLeast(id)
                        }
                    } while (c.moveToNext())
                }
                // Each page's cursor is closed before the loop condition reads its row count and
                // before the next page is queried.
                BaseMiscUtil.closeSilently(c)
            } while (c != null && c.count >= PAGE_SIZE)
            DefaultLogger.fd(
                "CarouselImageSelectionUtils",
                "getLocalDataFromCloudTable => size:" + result.size +
                        " cost " + (System.currentTimeMillis() - startTime) + " ms"
            )
        } catch (e: Exception) {
            // A failure on any page is only logged; rows gathered before it are still returned.
            DefaultLogger.d("CarouselImageSelectionUtils", e)
        } finally {
            // Closes the cursor of a page that was interrupted by an exception.
            BaseMiscUtil.closeSilently(c)
        }
        return result
    }

}
