package com.miui.gallery.ui.pictures

import android.util.Size
import com.bumptech.glide.load.DecodeFormat
import com.miui.gallery.R
import com.miui.gallery.app.AndroidContext
import com.miui.gallery.glide.GlideOptions
import com.miui.gallery.ui.pictures.cluster.TimelineCluster

/**
 * How the home grid shows its pictures: large or normal thumbnails by day, small ones by month, tiny ones by year.
 * Each mode has its cell size, the spacing between cells and the Glide options its thumbnails load with. Written
 * from its callers.
 */
enum class PictureViewMode(private val sizeRes: Int) {
    LARGE_THUMB(R.dimen.micro_thumb_size_large),
    MICRO_THUMB(R.dimen.micro_thumb_size_normal),
    MINI_THUMB(R.dimen.micro_thumb_size_small),
    TINY_THUMB(R.dimen.micro_thumb_size_tiny);

    /** The size of one cell's picture, in pixels. */
    fun getImageSize(): Size {
        val size = AndroidContext.sGetAndroidContext().resources.getDimensionPixelSize(sizeRes)
        return Size(size, size)
    }

    /** The space between two cells, in pixels. */
    val spacing: Int
        get() = AndroidContext.sGetAndroidContext().resources
            .getDimensionPixelSize(R.dimen.micro_thumb_horizontal_spacing)

    /** The options a thumbnail of this mode loads with: the cell's size, cropped to the centre. */
    val requestOptions: GlideOptions
        get() {
            val size = getImageSize()
            return GlideOptions().override(size.width, size.height).centerCrop()
                .format(if (this == LARGE_THUMB) DecodeFormat.PREFER_ARGB_8888 else DecodeFormat.PREFER_RGB_565)
        }

    /** The cells of one row across the screen's width (portrait), at least one. */
    fun getSpan(): Int {
        val res = AndroidContext.sGetAndroidContext().resources
        val width = minOf(res.displayMetrics.widthPixels, res.displayMetrics.heightPixels)
        return maxOf(1, (width + spacing) / (getImageSize().width + spacing))
    }

    /** The rows that one cached tile of the mode holds: two for the year view's tiny cells, else one. */
    fun getAggregatedLines(): Int = if (this == TINY_THUMB) 2 else 1

    /** The timeline cluster that the mode groups by: years for the year view, months for the month view, else days. */
    fun getClusterKey(): Int = when (this) {
        TINY_THUMB -> TimelineCluster.CLUSTER_YEAR
        MINI_THUMB -> TimelineCluster.CLUSTER_MONTH
        else -> TimelineCluster.CLUSTER_DAY
    }

    companion object {
        /** The year view (tiny cells). */
        @JvmStatic
        fun isYearMode(mode: PictureViewMode?): Boolean = mode == TINY_THUMB

        /** The month view (small cells). */
        @JvmStatic
        fun isMonthMode(mode: PictureViewMode?): Boolean = mode == MINI_THUMB

        /** The month view's small cells (the cache of "mini_size" tiles). */
        @JvmStatic
        fun isMiniMode(mode: PictureViewMode?): Boolean = mode == MINI_THUMB
    }
}
