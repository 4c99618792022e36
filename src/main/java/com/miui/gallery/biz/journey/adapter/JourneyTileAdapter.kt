/*
 * Feeds a tiled RecyclerView with a journey's member media. Every position is read from the view
 * model's current media list, filtered to member beans, so the count and each item follow whatever
 * list the view model holds at call time. Each bean supplies the paths, type, duration, favorite
 * mark and download URI. Binding loads a file into a story item view with options sized to the
 * tile. Tiles get their own size only after setParamsGetter has been given a getter; until then
 * every tile uses the shared large-thumbnail options.
 */
package com.miui.gallery.biz.journey.adapter

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.ViewGroup
import androidx.recyclerview.widget.TileLayoutManager
import com.bumptech.glide.request.RequestOptions
import com.miui.gallery.BaseConfig
import com.miui.gallery.R
import com.miui.gallery.adapter.BaseMediaAdapter
import com.miui.gallery.biz.journey.data.bean.viewbean.JourneyDetailMemberItemViewBean
import com.miui.gallery.biz.journey.ui.detail.JourneyDetailViewModel
import com.miui.gallery.card.ui.detail.StoryRecyclerViewItem
import com.miui.gallery.cloud.utils.CloudUtils
import com.miui.gallery.glide.GlideOptions
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.ui.MicroThumbGridItem
import com.miui.gallery.util.TalkBackUtil
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter
import com.miui.gallery.widget.recyclerview.BaseViewHolder

/**
 * The tiles of a journey's page: the journey's members as the view model holds them (its query's order), each
 * loaded at its tile's size (the tile sizes come from the page's params getter).
 */
class JourneyTileAdapter(
    context: Context?,
    private val viewModel: JourneyDetailViewModel
) : BaseMediaAdapter(context) {

    /**
     * Null until setParamsGetter is called, and getRequestOptions then returns the unscaled base
     * options for every tile.
     */
    private var mParamsGetter: TileLayoutManager.TileLayoutParamsGetter? = null
    private var isInChoiceMode = false

    /**
     * autoClone makes the override in getRequestOptions act on a copy, so one tile's size never
     * sticks to this base, which all tiles share.
     */
    private val requestOptions: RequestOptions = GlideOptions.largeThumbOf()
        .centerCrop()
        .autoClone()

    fun setParamsGetter(getter: TileLayoutManager.TileLayoutParamsGetter?) {
        mParamsGetter = getter
    }

    /**
     * Rebuilt on each access from the view model's current list, so every getter sees the latest
     * members. filterIsInstance drops beans of other kinds, so positions count members only, and a
     * null list reads as empty.
     */
    private val data: List<JourneyDetailMemberItemViewBean>
        get() = viewModel.getMediaList()?.filterIsInstance<JourneyDetailMemberItemViewBean>() ?: emptyList()

    override fun getItem(position: Int): JourneyDetailMemberItemViewBean? {
        // getOrNull gives null for a position outside the list. The getters below index directly
        // and throw IndexOutOfBoundsException there instead.
        return data.getOrNull(position)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemId(position: Int): Long {
        // -1 when the position has no member.
        return getItem(position)?.memberMediaId ?: -1L
    }

    override fun getItemKey(position: Int): Long {
        return data[position].memberMediaId
    }

    override fun getSha1(position: Int): String? {
        return data[position].mSh1
    }

    override fun getMimeType(position: Int): String? {
        return data[position].mediaType
    }

    override fun getDuration(position: Int): Long {
        return data[position].duration
    }

    override fun isFavorite(position: Int): Boolean {
        // A member with no favorite value counts as not favorite.
        return data[position].isFavorite ?: false
    }

    override fun getCreateTime(position: Int): Long {
        return data[position].createTime
    }

    override fun getLocation(position: Int): String? {
        return data[position].location
    }

    override fun getOriginFilePath(position: Int): String? {
        return data[position].getOriginFile()
    }

    override fun getThumbFilePath(position: Int): String? {
        return data[position].thumbnailFileJ
    }

    override fun getMicroThumbFilePath(position: Int): String? {
        val item = data[position]
        var microPath = item.getMicroThumbnailFile()
        // With no local micro file recorded, falls back to the cloud micro-thumbnail path derived
        // from the sha1; with neither, the empty or null path is returned as it is.
        if (TextUtils.isEmpty(microPath) && !TextUtils.isEmpty(item.mSh1)) {
            microPath = CloudUtils.getMicroPath(item.mSh1)
        }
        return microPath
    }

    /** The original first, then the thumbnail, then the micro thumbnail. */
    override fun getOptimalThumbFilePath(position: Int): String? {
        var path = getOriginFilePath(position)
        if (TextUtils.isEmpty(path)) {
            path = getThumbFilePath(position)
        }
        if (TextUtils.isEmpty(path)) {
            path = getMicroThumbFilePath(position)
        }
        return path
    }

    override fun getDownloadUri(position: Int): Uri? {
        return CloudUriAdapter.getDownloadUri(data[position].memberMediaId)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder.create(parent, R.layout.story_album_item)
    }

    override fun onViewRecycled(holder: BaseViewHolder) {
        // After the base cleanup, an item view that is a MicroThumbGridItem is also recycled; the
        // safe cast skips any other view type.
        super.onViewRecycled(holder)
        (holder.itemView as? MicroThumbGridItem)?.recycle()
    }

    /** Tile sizes are in columns: a 2x2 tile on a 1080 wide screen of 3 columns loads at 720x720. */
    override fun getRequestOptions(position: Int): RequestOptions {
        val getter = mParamsGetter ?: return requestOptions
        val size = getter.getTileSize(position)
        val columns = getter.getColumnCount()
        // Integer division: 1080 px over 4 columns gives 270 px units, and a column count of 0
        // gives 0, which keeps the base options.
        val unitSize = if (columns > 0) BaseConfig.ScreenConfig.getScreenWidth() / columns else 0
        // A tile size with a zero or negative side also keeps the unscaled base options.
        return if (size[0] > 0 && size[1] > 0 && unitSize > 0) {
            requestOptions.override(size[0] * unitSize, size[1] * unitSize)
        } else {
            requestOptions
        }
    }

    override fun doBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Hard cast: if the inflated root is not a StoryRecyclerViewItem, binding throws
        // ClassCastException.
        val item = holder.itemView as StoryRecyclerViewItem
        item.bindImage(getBindImagePath(position), getDownloadUri(position), DownloadType.THUMBNAIL, getRequestOptions(position))
        item.bindIndicator(getMimeType(position), getDuration(position), emptySet())
        item.bindFavoriteIndicator(isFavorite(position))
        item.contentDescription = TalkBackUtil.getContentDescriptionForImage(
            getCreateTime(position), getLocation(position), getMimeType(position)
        )
    }

    fun enterChoiceMode() {
        isInChoiceMode = true
    }

    fun exitChoiceMode() {
        isInChoiceMode = false
    }
}
