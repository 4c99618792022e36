/*
 * A tiled photo grid for one group of records. Inflation wires a tile layout manager and the child
 * adapter together. setData hands the records to the adapter and flattens them into a list of
 * media ids, and a tap opens the photo page through the page's view model. mFragment must be set
 * before setData, since the view model comes from it; while it is null, no data is submitted. Tile
 * geometry comes from the single-page strategy when that applies, and otherwise from a column
 * count derived from the width plus the full strategy's header multiple.
 */
package com.miui.gallery.ui.thatyear.view

import android.content.Context
import android.util.AttributeSet

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.TileLayoutManager

import com.miui.gallery.Config.ThumbConfig
import com.miui.gallery.model.ImageLoadParams
import com.miui.gallery.provider.cache.IRecord
import com.miui.gallery.provider.cache.MediaGroup
import com.miui.gallery.ui.thatyear.ThatYearTodayViewModel
import com.miui.gallery.ui.thatyear.adapter.ThatTodayYearChildAdapter
import com.miui.gallery.ui.thatyear.callback.OnThatTodayYearChildItemClickListener
import com.miui.gallery.ui.thatyear.fragment.ThatYearTodayPageFragment
import com.miui.gallery.ui.thatyear.tile.GalleryTileFullStrategy
import com.miui.gallery.ui.thatyear.tile.SinglePageTileSizeStrategy
import com.miui.gallery.widget.recyclerview.GalleryRecyclerView

import kotlinx.coroutines.launch

import miuix.core.util.EnvStateManager
import miuix.core.util.MiuixUIUtils
import miuix.flexible.grid.strategy.DynamicColumnFixedSpacingGridStrategy
import miuix.flexible.tile.DefaultTileSizeStrategy
import miuix.os.DeviceHelper

class ThatTodayYearChildRecyclerView(context: Context, attrs: AttributeSet?) :
    GalleryRecyclerView(context, attrs){
    private var mAdapter: ThatTodayYearChildAdapter? = null

    private var mFullStrategy: GalleryTileFullStrategy? = null
    /**
     * Media ids in display order, with group members expanded, passed to the photo page as its
     * list.
     */
    private val mMediaList = ArrayList<String>()

    //用于和viewmodel通信
    private var mViewModel: ThatYearTodayViewModel? = null

    /**
     * Needed by setData to find the view model, and by item clicks, which return early while it is
     * null.
     */
    var mFragment: ThatYearTodayPageFragment? = null

    /**
     * Time of the last accepted tap, used to debounce clicks.
     */
    private var mLastJumpTime = 0L

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Built before the adapter exists, so its getters report 0 items until mAdapter is
        // assigned.
        val mTileLayoutManager = getTileLayoutManager()
        mTileLayoutManager.setColumnSpacing(MiuixUIUtils.dp2px(context, 1.5f))
        mTileLayoutManager.setRowSpacing(MiuixUIUtils.dp2px(context, 1.5f))
        mAdapter = ThatTodayYearChildAdapter(context)
        adapter = mAdapter
        layoutManager = mTileLayoutManager
        mAdapter?.setItemClickListener (object: OnThatTodayYearChildItemClickListener {
            override fun onItemClick(position: Int) {
                if (mFragment == null || mAdapter == null)
                    return
                // Taps within 500 ms of the last accepted one are dropped, so a quick double tap
                // can't open the photo page twice.
                if (System.currentTimeMillis() - mLastJumpTime < 500) {
                    return
                }
                mLastJumpTime = System.currentTimeMillis()
                //点击选中某一张
                mViewModel?.gotoPhotoPageWhenMultiChoice(mFragment!!, adapterView = this@ThatTodayYearChildRecyclerView,
                    initPosition = position, count = mAdapter?.itemCount?:0,
                    mediaList = mMediaList, imageLoadParams = ImageLoadParams {
                        // Each load parameter is read from the adapter for the same tapped
                        // position.
                        key = mAdapter!!.getItemId(position)
                        filePath = mAdapter!!.getBindImagePath(position)
                        targetSize = ThumbConfig.get().sMicroTargetSize
                        regionRect = null
                        initPosition = position
                        mimeType = mAdapter!!.getMimeType(position)
                        fileLength = mAdapter!!.getFileLength(position)
                        createTime = mAdapter!!.getCreateTime(position)
                        location = mAdapter!!.getLocation(position)
                        imageWidth = mAdapter!!.getImageWidth(position)
                        imageHeight = mAdapter!!.getImageHeight(position)
                        isFavorite = mAdapter!!.getIsFavorite(position)
                        specialTypeFlags = mAdapter!!.getSpecialTypeFlags(position)
                    })

            }

        })
    }

    /**
     * The view model is looked up once and reused on later calls.
     */
    fun setData(mData: List<IRecord>?) {
        // The view model is the page's, which the day list hands over with the page (mFragment).
        if (mViewModel == null) mViewModel = mFragment?.let { ViewModelProvider(it)[ThatYearTodayViewModel::class.java] }
        // Work runs in the view model's scope. A null list is ignored, which leaves the adapter
        // contents and mMediaList unchanged.
        mViewModel?.viewModelScope?.launch {
            if (mData == null)
                return@launch
            mAdapter?.submitList(mData, true, null)
            // Rebuilt from scratch on each call, so ids from an earlier list don't remain.
            mMediaList.clear()
            mData.forEach { imediaGroup ->
                when (imediaGroup) {
                    is MediaGroup -> {
                        // A MediaGroup adds one id per member, so a group of 3 plus one single
                        // record yields 4 ids. mMediaList can therefore be longer than the
                        // submitted list.
                        mMediaList.addAll(imediaGroup.medias.map { imedia -> imedia.id.toString() })
                    } else -> {
                        mMediaList.add(imediaGroup.id.toString())
                    }
                }
            }
        }
    }

    private fun getTileLayoutManager(): TileLayoutManager {
        return TileLayoutManager(object : TileLayoutManager.TileLayoutParamsGetter() {
            // The last computed column count, 3 until getColumnCount first runs; header height and
            // tile sizes read this cached value.
            private var columnCount = 3
            private val singlePageTileSizeStrategy = SinglePageTileSizeStrategy(this@ThatTodayYearChildRecyclerView)

            override fun isShowHeader(): Boolean {
                // Without an applicable single-page strategy, a header is always shown.
                return if (singlePageTileSizeStrategy.isAvailable(itemCount)) {
                    singlePageTileSizeStrategy.getShowHeader(itemCount)
                } else true
            }

            // The fallback is the integer column width times the multiple (3 if there is no full
            // strategy). For example, width 1080 with 3 columns gives 360 × 3 = 1080.
            override fun getHeaderHeight(): Int {
                return if (singlePageTileSizeStrategy.isAvailable(itemCount)) {
                    singlePageTileSizeStrategy.getHeaderHeight(itemCount)
                } else measuredWidth / columnCount * (mFullStrategy?.getHeaderHeightMultiple(columnCount)
                    ?: 3
                            )
            }

            override fun getAspectRatio(): Float {
                return if (singlePageTileSizeStrategy.isAvailable(itemCount)) {
                    singlePageTileSizeStrategy.getAspectRatio(itemCount)
                } else super.getAspectRatio()
            }

            /**
             * @param index index the index of the tile in the list, the header is at the index 0
             */
            override fun getTileSize(index: Int): IntArray {
                // The default strategy gets the count without the header, since the header takes
                // index 0.
                return if (singlePageTileSizeStrategy.isAvailable(itemCount)) {
                    singlePageTileSizeStrategy.getTileSize(index, columnCount, itemCount)!!
                } else DefaultTileSizeStrategy.getTileSize(
                    index,
                    columnCount,
                    getItemCountExclusiveHeader()
                )!!
            }

            fun getItemCountExclusiveHeader(): Int {
                // For example, 10 items with the header shown gives 9.
                return itemCount - if (isShowHeader) 1 else 0
            }

            /**
             * @return the columns of the list
             */
            override fun getColumnCount(): Int {
                columnCount = if (singlePageTileSizeStrategy.isAvailable(itemCount)) {
                    singlePageTileSizeStrategy.getColumnCount(itemCount)
                } else {
                    // Columns come from the content width (measured width minus start and end
                    // padding) and a 130 dp size, or 150 dp on a tablet whose window mode is 0.
                    DynamicColumnFixedSpacingGridStrategy.getConfiguration(
                        measuredWidth - paddingStart - paddingEnd, 0f,
                        MiuixUIUtils.dp2px(context, if (DeviceHelper.isTablet() && EnvStateManager.getWindowInfo(context).windowMode == 0) 150f else 130f).toFloat()
                        , Int.MAX_VALUE.toFloat(), 0
                    ).columnCount
                }
                // Clamped to at least 1, so the header-height division by columnCount never
                // divides by zero.
                if (columnCount < 1) {
                    columnCount = 1
                }
                return columnCount
            }

            /**
             * @return the count of the list
             */
            override fun getItemCount(): Int {
                // Reads 0 while mAdapter is still null during onFinishInflate.
                return mAdapter?.itemCount?:0
            }
        }, GalleryTileFullStrategy(this).also {
            // Stored so getHeaderHeight can ask it for the header multiple.
            this.mFullStrategy = it
        })
    }

}
