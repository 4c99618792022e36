/*
 * Serves the tiles of a person, pet or group page directly from the view model's mediaList: each
 * accessor reads the current value at call time, and an unset value counts as an empty list.
 * Binding loads each tile with request options sized from the tile layout getter when one is set,
 * cropped to the face region in face mode, and sets the type, favorite and accessibility
 * description. Image paths fall back from the original to the thumbnail to the micro thumbnail.
 */
package com.miui.gallery.card.ui.mediaCollection

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.ViewGroup
import androidx.recyclerview.widget.TileLayoutManager
import com.bumptech.glide.request.RequestOptions
import com.miui.gallery.BaseConfig
import com.miui.gallery.R
import com.miui.gallery.adapter.BaseMediaAdapter
import com.miui.gallery.card.ui.detail.StoryRecyclerViewItem
import com.miui.gallery.cloud.utils.CloudUtils
import com.miui.gallery.glide.GlideOptions
import com.miui.gallery.glide.util.FaceRegionRectF
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.ui.MicroThumbGridItem
import com.miui.gallery.util.TalkBackUtil
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter
import com.miui.gallery.widget.recyclerview.BaseViewHolder

/**
 * The tiles of a person's, a pet's or a people group's page: the view model's media, newest first.
 * In face mode a person's tiles show the face, cropped to its region; otherwise the whole picture.
 */
class PeopleAndGroupAdapter(
    context: Context,
    private val viewModel: PeopleAndGroupViewModel,
    private val albumType: Int
) : BaseMediaAdapter(context) {

    /**
     * Set by the tile layout; without it every tile loads with the shared base options.
     */
    private var mTileParamsGetter: TileLayoutManager.TileLayoutParamsGetter? = null
    private var isInChoiceMode = false

    /**
     * autoClone makes each later change, such as a size override or a face crop, apply to a copy,
     * so these shared base options stay the same for every tile.
     */
    private val requestOptions: RequestOptions = GlideOptions.largeThumbOf()
        .centerCrop()
        .autoClone()

    val tileParamsGetter: TileLayoutManager.TileLayoutParamsGetter?
        get() = mTileParamsGetter

    fun setTileParamsGetter(getter: TileLayoutManager.TileLayoutParamsGetter?) {
        mTileParamsGetter = getter
    }

    /**
     * Read afresh on each call, so positions follow whatever list the view model holds at that
     * moment.
     */
    private val data: List<PeopleAndGroupMediaCollectionInfo>
        get() = viewModel.mediaList.value ?: emptyList()

    /**
     * getOrNull gives null for a position out of range, unlike the accessors below, which index
     * directly and need a valid position.
     */
    override fun getItem(position: Int): PeopleAndGroupMediaCollectionInfo? {
        return data.getOrNull(position)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemId(position: Int): Long {
        // A position out of range gets -1 as its id.
        return getItem(position)?.mediaId ?: RecyclerViewNoId
    }

    override fun getItemKey(position: Int): Long {
        return data[position].mediaId
    }

    override fun getSha1(position: Int): String? {
        return data[position].sha1
    }

    override fun getMimeType(position: Int): String? {
        return data[position].mimeType
    }

    override fun getDuration(position: Int): Long {
        return data[position].duration
    }

    override fun isFavorite(position: Int): Boolean {
        return data[position].favorite
    }

    override fun getCreateTime(position: Int): Long {
        return data[position].mixedTime
    }

    /**
     * No location is kept for these items, so the accessibility description carries only time and
     * type.
     */
    override fun getLocation(position: Int): String? {
        return null
    }

    override fun getOriginFilePath(position: Int): String? {
        return data[position].localFile
    }

    override fun getThumbFilePath(position: Int): String? {
        return data[position].thumbnailFile
    }

    override fun getMicroThumbFilePath(position: Int): String? {
        val info = data[position]
        var microPath = info.microThumbnailFile
        // A row without a micro thumbnail path but with a sha1 gets a path derived from the sha1.
        if (TextUtils.isEmpty(microPath) && !TextUtils.isEmpty(info.sha1)) {
            microPath = CloudUtils.getMicroPath(info.sha1)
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

    /** The file that the photo page opens first for the item. */
    fun getItemPath(position: Int): String? {
        return getOptimalThumbFilePath(position)
    }

    override fun getDownloadUri(position: Int): Uri? {
        // Every item gets a cloud download URI from its media id, whether or not a local file
        // exists.
        return CloudUriAdapter.getDownloadUri(data[position].mediaId)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder.create(parent, R.layout.story_album_item)
    }

    override fun onViewRecycled(holder: BaseViewHolder) {
        // Only MicroThumbGridItem views release their image on recycle; other item views are left
        // as they are.
        super.onViewRecycled(holder)
        (holder.itemView as? MicroThumbGridItem)?.recycle()
    }

    override fun getRequestOptions(position: Int): RequestOptions {
        val options = tileRequestOptions(position)
        val info = data[position]
        // The face crop needs face mode, an album that is not a people group, and a region of
        // positive width and height; a region whose right edge is not past its left edge loads the
        // whole picture.
        if (viewModel.faceModeEnabled.value == true && !viewModel.isPeopleGroupAlbum &&
            info.rightBottomX > info.leftTopX && info.rightBottomY > info.leftTopY
        ) {
            val region = FaceRegionRectF(info.leftTopX, info.leftTopY, info.rightBottomX, info.rightBottomY, 0)
            // apply works on a copy made by autoClone, so the face crop does not carry over to
            // other tiles.
            return options.apply(GlideOptions.peopleFaceOf(region))
        }
        return options
    }

    /** Tile sizes are in columns: a 2x2 tile on a 1080 wide screen of 3 columns loads at 720x720. */
    private fun tileRequestOptions(position: Int): RequestOptions {
        val getter = mTileParamsGetter ?: return requestOptions
        val size = getter.getTileSize(position)
        val columns = getter.getColumnCount()
        // Zero columns would divide by zero, so unitSize drops to 0 and the base options are used
        // unsized.
        val unitSize = if (columns > 0) BaseConfig.ScreenConfig.getScreenWidth() / columns else 0
        return if (size[0] > 0 && size[1] > 0 && unitSize > 0) {
            requestOptions.override(size[0] * unitSize, size[1] * unitSize)
        } else {
            requestOptions
        }
    }

    override fun doBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The cast holds only when the root of story_album_item, inflated in onCreateViewHolder,
        // is a StoryRecyclerViewItem.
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

    companion object {
        private const val RecyclerViewNoId = -1L
    }
}
