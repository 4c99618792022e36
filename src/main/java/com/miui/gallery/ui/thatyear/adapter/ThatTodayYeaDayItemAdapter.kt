/*
 * The adapter reads the day's records from the list delegate's differ and takes each one as an
 * IMediaSnapshot through getMedia. Every per-position getter reads its value from that record for
 * the base media adapter. Binding combines the record's paths and download uri with request
 * options sized to the tile. Those sizes come from the params getter and the optional full-tile
 * strategy, which the page must set before binding.
 */
package com.miui.gallery.ui.thatyear.adapter

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.TileLayoutManager
import com.bumptech.glide.request.RequestOptions
import com.miui.gallery.BaseConfig
import com.miui.gallery.R
import com.miui.gallery.adapter.BaseMediaAdapter
import com.miui.gallery.adapter.CheckableAdapter
import com.miui.gallery.adapter.ListMediaAdapter
import com.miui.gallery.card.ui.detail.StoryRecyclerViewItem
import com.miui.gallery.glide.GlideOptions
import com.miui.gallery.provider.cache.IMediaSnapshot
import com.miui.gallery.provider.cache.IRecord
import com.miui.gallery.provider.cache.MediaGroup
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.ui.MicroThumbGridItem
import com.miui.gallery.util.specialtype.SpecialTypeHelper
import com.miui.gallery.widget.recyclerview.BaseViewHolder
import miuix.flexible.tile.ITileFullStrategy

/**
 * The photos of one day of the that-year page (written from ThatYearTodayDayItemFragment, its caller): the media
 * records of the day's years, in the order the page gives, as tiles of the page's tile layout (each year's first
 * photo across the width, the others in the year's grid). A burst shows as one tile; its keys are all its shots.
 */
class ThatTodayYeaDayItemAdapter(context: Context?) : ListMediaAdapter<IMediaSnapshot>(context!!),
    CheckableAdapter {
    /**
     * Without a params getter, every tile uses the unsized base options.
     */
    private var mParamsGetter: TileLayoutManager.TileLayoutParamsGetter? = null
    /**
     * This strategy is optional; where it reports a tile as resized, its size wins over the params
     * getter's.
     */
    private var mTileSizeStrategy: ITileFullStrategy? = null
    private var mIsInChoiceMode = false

    /**
     * autoClone makes each later change, such as the per-tile override, return a copy, so this
     * shared base keeps no size of its own.
     */
    private val mRequestOptions: RequestOptions = GlideOptions.largeThumbOf()
        .centerCrop()
        .autoClone()

    init {
        setHasStableIds(true)
    }

    /**
     * The records now shown, in the order the differ holds them; positions in every getter index
     * into this list.
     */
    val currentList: List<IRecord>
        get() = adapterDelegate.differ.currentList

    fun setParamsGetter(paramsGetter: TileLayoutManager.TileLayoutParamsGetter) {
        mParamsGetter = paramsGetter
    }

    fun setTileSizeStrategy(strategy: ITileFullStrategy) {
        mTileSizeStrategy = strategy
    }

    fun enterChoiceMode() {
        mIsInChoiceMode = true
    }

    fun exitChoiceMode() {
        mIsInChoiceMode = false
    }

    /**
     * Every record is taken as a media snapshot; a record of another type fails the cast.
     */
    override fun getMedia(position: Int): IMediaSnapshot = adapterDelegate.getItem(position) as IMediaSnapshot

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        BaseViewHolder.create(parent, R.layout.story_album_item)

    /**
     * A burst's key is the group's own id; getBurstItemKeys gives its shots' ids.
     */
    override fun getItemKey(position: Int): Long = getMedia(position).id

    override fun getSha1(position: Int): String? = getMedia(position).sha1

    override fun getMimeType(position: Int): String? = getMedia(position).mimeType

    override fun getFileLength(position: Int): Long = getMedia(position).size

    override fun getCreateTime(position: Int): Long = getMedia(position).createTime

    override fun getLocation(position: Int): String? = getMedia(position).location

    override fun getImageWidth(position: Int): Int = getMedia(position).width

    override fun getImageHeight(position: Int): Int = getMedia(position).height

    override fun getSpecialType(position: Int): String? = getMedia(position).specialTypeFlags

    fun getFavorite(position: Int): Boolean = isFavorite(position)

    override fun getOriginFilePath(position: Int): String? = getMedia(position).filePath

    override fun getThumbFilePath(position: Int): String? = getMedia(position).thumbnail

    override fun getMicroThumbFilePath(position: Int): String? {
        val media = getMedia(position)
        return BaseMediaAdapter.getMicroPath(media.smallSizeThumb, media.sha1)
    }

    /**
     * A null or empty thumbnail falls back to the original file path; for example, a thumbnail of
     * "" gives the file path.
     */
    override fun getOptimalThumbFilePath(position: Int): String? {
        val media = getMedia(position)
        return media.thumbnail?.takeIf { it.isNotEmpty() } ?: media.filePath
    }

    override fun getDownloadUri(position: Int): Uri? {
        val media = getMedia(position)
        // The uri depends on the record's sync state as well as its id.
        return BaseMediaAdapter.getDownloadUri(media.syncState, media.id)
    }

    override fun isBurst(position: Int): Boolean = getMedia(position) is MediaGroup

    /**
     * A burst of 3 shots gives 3; a single photo gives 0, not 1.
     */
    override fun getBurstCount(position: Int): Int = (getMedia(position) as? MediaGroup)?.medias?.size ?: 0

    /** The ids of the tile: every shot of a burst, else the media's own. */
    fun getBurstItemKeys(position: Int): List<Long> {
        val media = getMedia(position)
        // For example, a burst of shots 7, 8 and 9 gives [7, 8, 9], and a single photo with id 5
        // gives [5].
        return if (media is MediaGroup) media.medias.map { it.id } else listOf(media.id)
    }

    override fun doBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = holder.itemView as StoryRecyclerViewItem
        // Tiles always load the thumbnail download type, at the size that getTileRequestOptions
        // gives for this position.
        item.bindImage(getBindImagePath(position), getDownloadUri(position), DownloadType.THUMBNAIL,
            getTileRequestOptions(position))
        item.bindIndicator(getMimeType(position), getDuration(position),
            SpecialTypeHelper.convertToTypeData(getSpecialType(position)))
        item.bindFavoriteIndicator(isFavorite(position))
    }

    /** The tile's size (the full strategy's where it resizes the tile) in column widths gives the image's size. */
    private fun getTileRequestOptions(position: Int): RequestOptions {
        val getter = mParamsGetter ?: return mRequestOptions
        val strategy = mTileSizeStrategy
        val size = if (strategy != null && strategy.isResized(position)) strategy.getTileSize(position)
        else getter.getTileSize(position)
        // One unit is the screen width divided by the column count, which is kept at least 1 so a
        // zero count cannot divide by zero. For example, a width of 1080 over 4 columns gives 270,
        // and a tile of [2, 1] units gives an image of 540 by 270.
        val unitSize = BaseConfig.ScreenConfig.getScreenWidth() / getter.getColumnCount().coerceAtLeast(1)
        // A missing size, a non-positive dimension or a zero unit keeps the unsized base options.
        return if (size != null && size[0] > 0 && size[1] > 0 && unitSize > 0) {
            mRequestOptions.override(size[0] * unitSize, size[1] * unitSize)
        } else {
            mRequestOptions
        }
    }

    override fun onViewRecycled(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
        (holder.itemView as? MicroThumbGridItem)?.recycle()
    }

    override fun getCheckableView(view: View): View = (view as MicroThumbGridItem).getCheckBox()

    override fun getBackgroundMask(view: View): View = (view as MicroThumbGridItem).getBackgroundMask()
}
