/*
 * Supplies layout values for the pinned grid page: a column count derived from the measured width,
 * drag-and-swap timings and offsets read from resources, and one spacing decoration. initResource
 * runs at construction and again on every configuration change, so the resource-driven fields
 * always reflect the current configuration. getItemDecorations first recomputes the spacing fields
 * for the given span count and then returns a cached decoration that reads those fields each time
 * offsets are requested, so spacing follows the span count without replacing the decoration.
 */
package com.miui.gallery.pinned.config.style

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.miui.gallery.R
import com.miui.gallery.pinned.utils.GalleryGridDynamicColumnByMinWidthUtil
import com.miui.gallery.pinned.utils.GalleryGridDynamicColumnUtil
import com.miui.gallery.ui.album.main.base.config.BaseAlbumPageStyle
import com.miui.gallery.util.ConvertUtils
import com.miui.gallery.util.DimensionUtils
import com.miui.gallery.util.ResourceUtils

class PinnedGridPageStyle : BaseAlbumPageStyle() {

    val DEFAULT_SPAN_COUNT: Int = 1

    var mSwapItemNeedHowLongHover = 0

    var mDragItemYOffsetWhenEnterDrag = 0

    var mDragItemXOffsetWhenEnterDrag = 0

    var mItemVerticalSpacing = 0

    var mItemHorizontalSpacing = 0

    var mDragItemSwapAnimDuration = 0

    private var mGridAlbumItemDecorations: Array<RecyclerView.ItemDecoration>? = null

    init {
        initResource()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        this.initResource()
    }

    override fun initResource() {
        super.initResource()

        this.mSwapItemNeedHowLongHover = ResourceUtils.getInt(R.integer.album_swap_item_need_how_long_hover)
        this.mDragItemXOffsetWhenEnterDrag = DimensionUtils.getDimensionPixelSize(R.dimen.album_enter_drag_x_offset).toInt()
        // Stored negated, so the dragged item is shifted up by the dimension, because negative y
        // points upward in view coordinates.
        this.mDragItemYOffsetWhenEnterDrag = -(DimensionUtils.getDimensionPixelSize(R.dimen.album_enter_drag_y_offset).toInt())
        this.mDragItemSwapAnimDuration = ResourceUtils.getInt(R.integer.album_drag_item_swap_anim_duration)
    }

    /**
     * A null or zero width falls back to one column. Otherwise the useA flag picks the utility
     * that derives columns: the min-width utility when the flag is false, or a display-info
     * request built from the width when it is true.
     */
    fun getSpanCount(width: Int?, context: Context): Int {
        if (width == null) {
            return DEFAULT_SPAN_COUNT
        }

        if (width == 0) {
            return DEFAULT_SPAN_COUNT
        }

        if (!GalleryGridDynamicColumnByMinWidthUtil.useA) {
            return GalleryGridDynamicColumnByMinWidthUtil.getGridDynamicColumn(context, width.toFloat())
        }
        val pinnedGalleryDisplayInfoRequest = GalleryGridDynamicColumnUtil.buildPinnedGalleryDisplayInfoRequest(width)
        val pinnedDisplayInfo = pinnedGalleryDisplayInfoRequest?.let { GalleryGridDynamicColumnUtil.requestGalleryDisplayInfo(it) }
        // Both a null request and a null response fall back to DEFAULT_SPAN_COUNT.
        return pinnedDisplayInfo?.columnCount ?: DEFAULT_SPAN_COUNT
    }

    fun getItemDecorations(spanCount: Int): Array<RecyclerView.ItemDecoration>? {
        this.generationDecorationSpacing(spanCount)

        // Built only once and reused, so callers that add the returned array again receive the
        // same instance.
        if (this.mGridAlbumItemDecorations == null) {
            var gridAlbumItemDecoration = object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    outRect.top = mItemVerticalSpacing
                    outRect.bottom = mItemVerticalSpacing
                    outRect.left = mItemHorizontalSpacing
                    outRect.right = mItemHorizontalSpacing
                }
            }

            this.mGridAlbumItemDecorations = arrayOf(gridAlbumItemDecoration)
        }

        return this.mGridAlbumItemDecorations
    }

    fun generationDecorationSpacing(spanCount: Int) {
        val displayInfo = GalleryGridDynamicColumnUtil.getItemInnerPadding(spanCount)

        // Each side gets half the gap, so two neighbours add up to the full spacing. For example,
        // 9 px / 2.0 = 4.5 rounds to 5, giving 10 px between items. Math.round on a double returns
        // Long, hence toInt.
        val halfSpacing = Math.round(ConvertUtils.dp2px(displayInfo) / 2.0).toInt()

        this.mItemVerticalSpacing = halfSpacing
        this.mItemHorizontalSpacing = halfSpacing
    }
}
