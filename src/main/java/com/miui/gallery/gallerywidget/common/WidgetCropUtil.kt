/*
 * Chooses a normalized crop rectangle for showing an image in a gallery widget of a given size.
 * The widget size is first mapped to a region type. The crop then comes from stored per-SHA1
 * preference data, which is a bracketed, comma-separated string parsed into four floats. For
 * people albums, or when no album type is given and that lookup finds nothing, it comes from
 * analytic data instead. Any missing or out-of-range result falls back to the whole image,
 * 0,0,1,1, so queryPreferCropInfo never returns null.
 */
package com.miui.gallery.gallerywidget.common

import android.graphics.RectF
import android.util.Range
import com.miui.gallery.assistant.utils.AnalyticUtils
import com.miui.gallery.assistant.utils.AnalyticUtils.RegionType
import com.miui.gallery.biz.prefer.util.PreferUtil
import com.miui.gallery.gallerywidget.common.IWidgetProviderConfig.WidgetSize
import com.miui.gallery.util.logger.DefaultLogger
import java.util.Arrays

object WidgetCropUtil {

    private const val TAG = "WidgetCropUtil"

    /**
     * Wraps queryPreferCropInfo in a RectF in left, top, right, bottom order, and uses the
     * full-image rect if the array is null or not four long.
     */
    fun queryPreferCropRect(
        imageId: Long,
        imageSha1: String?,
        imageWidth: Int, imageHeight: Int, imageMicroThumbRotation: Int,
        widgetSize: WidgetSize,
        albumType: WidgetAlbumType? = null): RectF {
        val cropRegion = queryPreferCropInfo(imageId, imageSha1, imageWidth, imageHeight, imageMicroThumbRotation, widgetSize, albumType)
        return if (cropRegion == null || cropRegion.size != 4) {
            RectF(0f, 0f, 1f, 1f)
        } else {
            RectF(cropRegion[0], cropRegion[1], cropRegion[2], cropRegion[3])
        }
    }

    fun queryPreferCropInfo(
        imageId: Long,
        imageSha1: String?,
        imageWidth: Int, imageHeight: Int, imageMicroThumbRotation: Int,
        widgetSize: WidgetSize,
        albumType: WidgetAlbumType?
    ): FloatArray? {
        val regionType = getRegionType(widgetSize)
        DefaultLogger.d(TAG, "queryPreferCropInfo -- albumType is $albumType, start query crop")
        var cropInfo: FloatArray? = null
        // Every album type except PEOPLE, including null, tries the SHA1-keyed preference crop
        // first.
        if (albumType != WidgetAlbumType.PEOPLE) {
            DefaultLogger.d(TAG, "queryPreferCropInfo -- query prefer crop for imageSha1[$imageSha1]")
            cropInfo = getIaaCropInfo(imageSha1, regionType)
        }
        // The analytic crop is always used for PEOPLE, and for a null album type only as a
        // fallback. Other non-null types never reach it, so a non-PEOPLE type with no stored crop
        // goes straight to the full-image default.
        if ((albumType == null && cropInfo == null) || albumType == WidgetAlbumType.PEOPLE) {
            DefaultLogger.d(TAG, "queryPreferCropInfo -- query face crop for imageId[$imageId]")
            cropInfo = getAnalyticCropInfo(imageId, imageWidth, imageHeight, imageMicroThumbRotation, regionType)
        }
        // Either source may give null or values outside 0..1, and in both cases the whole image is
        // shown instead.
        if (cropInfo == null || isInvalidRegion(cropInfo)) {
            DefaultLogger.w(TAG, "queryPreferCropInfo -- crop invalid for imageId[$imageId]")
            cropInfo = floatArrayOf(0f, 0f, 1f, 1f)
        }
        DefaultLogger.d(TAG, "queryPreferCropInfo -- imageId[$imageId], imageSha1[$imageSha1]," +
                " regionType[$regionType], cropRegion[${Arrays.toString(cropInfo)}]")
        return cropInfo
    }

    /**
     * Returns null for a null or empty SHA1. With a SHA1 but no stored member, cropStr stays null
     * and covertToCropArray also returns null.
     */
    fun getIaaCropInfo(imageSha1: String?, regionType: RegionType): FloatArray? {
        var cropStr: String? = null
        if (!imageSha1.isNullOrEmpty()) {
            val iaaCropPreferMember = PreferUtil.getImageIaaCropBySha1FromLocal(imageSha1)
            if (iaaCropPreferMember != null) {
                cropStr = when (regionType) {
                    RegionType.ONE_ONE -> iaaCropPreferMember.mCropBbox_1_1
                    RegionType.TWO_ONE -> iaaCropPreferMember.mCropBbox_2_1
                    RegionType.TWO_THREE -> iaaCropPreferMember.mCropBbox_2_3
                }
            }
            return covertToCropArray(cropStr)
        }
        return null
    }

    fun getAnalyticCropInfo(
        imageId: Long, imageWidth: Int, imageHeight: Int, microthumbRotation: Int, regionType: RegionType
    ): FloatArray? {
        // Non-positive ids return null before any lookup.
        if (imageId <= 0) {
            return null
        }
        val imageCropRegion = AnalyticUtils.getImageCropRegion(
            imageId, imageWidth, imageHeight, microthumbRotation, regionType,
            AnalyticUtils.DataFetcherType.DATA_FETCHER_DB, false)

        // Copies the region's corners in the same left, top, right, bottom order that
        // queryPreferCropRect expects.
        return if (imageCropRegion != null) {
            floatArrayOf(
                imageCropRegion.mCropLeftTopX, imageCropRegion.mCropLeftTopY,
                imageCropRegion.mCropRightBottomX, imageCropRegion.mCropRightBottomY)
        } else {
            null
        }
    }

    /**
     * Brackets are stripped, the rest is split on commas, and each piece is parsed as a float.
     * Pieces that fail to parse are dropped, so "[1,2,x,3,4]" still yields four numbers. The
     * result is non-null only when exactly four numbers remain.
     */
    fun covertToCropArray(cropStr: String?): FloatArray? {
        var cropArray: FloatArray? = null
        if (!cropStr.isNullOrEmpty()) {
            try {
                val tmpArray = cropStr.replace("[", "").replace("]", "").trim().split(",")
                val nums = tmpArray.mapNotNull { it.toFloatOrNull() }  // 转换为 Float
                if (nums.size == 4) {
                    cropArray = floatArrayOf(nums[0], nums[1], nums[2], nums[3])
                }
            } catch (e: java.lang.Exception) {
                DefaultLogger.e(TAG, "covertToCropArray", "covertToCropArray error: %s", e)
            }
        }
        return cropArray
    }

    /**
     * SIZE_4_2 maps to TWO_ONE and SIZE_2_3 to TWO_THREE. Every other size gets the square ONE_ONE
     * crop.
     */
    fun getRegionType(widgetSize: WidgetSize): RegionType {
        return when (widgetSize) {
            WidgetSize.SIZE_4_2 -> RegionType.TWO_ONE
            WidgetSize.SIZE_2_3 -> RegionType.TWO_THREE
            else -> RegionType.ONE_ONE
        }
    }

    fun isInvalidRegion(cropRegion: FloatArray) : Boolean {
        // Range.contains is inclusive, so 0.0 and 1.0 pass while 1.01 or -0.1 make the region
        // invalid.
        val threshold = Range(0.0f, 1.0f)
        return cropRegion.size !=4
                || !threshold.contains(cropRegion[0])
                || !threshold.contains(cropRegion[1])
                || !threshold.contains(cropRegion[2])
                || !threshold.contains(cropRegion[3])
    }

}
