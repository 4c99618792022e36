/*
 * Gives TileLayoutManager the column count, tile sizes and aspect ratio for the story grid, taking
 * the item count from the RecyclerView's adapter. When SinglePageTileSizeStrategy accepts the
 * current count, it decides all three. Otherwise resized positions take their size from the full
 * strategy and the rest from DefaultTileSizeStrategy. getColumnCount recomputes and stores
 * columnCount, which getTileSize then reads, so getTileSize uses the last stored value.
 */
package com.miui.gallery.biz.story.detail

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.TileLayoutManager
import com.miui.gallery.ui.thatyear.tile.SinglePageTileSizeStrategy
import miuix.core.util.EnvStateManager
import miuix.core.util.MiuixUIUtils
import miuix.flexible.grid.strategy.DynamicColumnFixedSpacingGridStrategy
import miuix.flexible.tile.DefaultTileSizeStrategy
import miuix.flexible.tile.ITileFullStrategy
import miuix.os.DeviceHelper

class StoryDetailTileParamsGetter(
    private val recyclerView: RecyclerView,
    private val fullStrategy: ITileFullStrategy
) : TileLayoutManager.TileLayoutParamsGetter() {

    /**
     * Starts at 3 and is used by getTileSize until getColumnCount first runs.
     */
    private var columnCount = 3

    private val singlePageTileSizeStrategy = SinglePageTileSizeStrategy(recyclerView)

    override fun getAspectRatio(): Float {
        return if (singlePageTileSizeStrategy.isAvailable(getItemCount())) {
            singlePageTileSizeStrategy.getAspectRatio(getItemCount())
        } else {
            super.getAspectRatio()
        }
    }

    override fun getItemCount(): Int {
        return recyclerView.adapter?.itemCount ?: 0
    }

    override fun getTileSize(position: Int): IntArray {
        return if (singlePageTileSizeStrategy.isAvailable(getItemCount())) {
            singlePageTileSizeStrategy.getTileSize(position, columnCount, getItemCount())
        } else if (fullStrategy.isResized(position)) {
            fullStrategy.getTileSize(position)
        } else {
            // isShowHeader always returns false, so the full item count is passed here.
            DefaultTileSizeStrategy.getTileSize(position, columnCount, getItemCount() - (if (isShowHeader()) 1 else 0))
        }
    }

    override fun getColumnCount(): Int {
        columnCount = if (singlePageTileSizeStrategy.isAvailable(getItemCount())) {
            singlePageTileSizeStrategy.getColumnCount(getItemCount())
        } else {
            // The fixed column width is 150dp on a tablet whose window mode is 0 and 130dp
            // otherwise. The width inside the padding is divided into columns of that width.
            val fixedWidth = MiuixUIUtils.dp2px(recyclerView.context, if (DeviceHelper.isTablet() && EnvStateManager.getWindowInfo(recyclerView.context).windowMode == 0) 150f else 130f)
            val configuration = DynamicColumnFixedSpacingGridStrategy.getConfiguration(
                recyclerView.measuredWidth - recyclerView.paddingStart - recyclerView.paddingEnd,
                0f,
                fixedWidth.toFloat(),
                Int.MAX_VALUE.toFloat(),
                0
            )
            configuration.columnCount
        }
        // Clamped to at least 1 so callers never see zero columns; the adapter divides the screen
        // width by this value.
        columnCount = maxOf(columnCount, 1)
        return columnCount
    }

    override fun isShowHeader(): Boolean {
        return false
    }
}
