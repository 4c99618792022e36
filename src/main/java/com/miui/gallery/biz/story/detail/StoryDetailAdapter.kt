/*
 * Adapter for a story's media grid that serves per-position media attributes from the data list to
 * BaseMediaAdapter and binds each tile's image, indicators and accessibility text. Assigning a new
 * list to data refreshes everything. A favorite change goes through updateFavorite as a Boolean
 * payload, so onBindViewHolder only redraws the favorite indicator. Image request sizes come from
 * the tile layout params getter. Choice mode, switched by enterChoiceMode and exitChoiceMode, adds
 * checked or unchecked text to content descriptions and stops long-click from being announced.
 */
package com.miui.gallery.biz.story.detail

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.TileLayoutManager
import com.bumptech.glide.request.RequestOptions
import com.miui.gallery.BaseConfig
import com.miui.gallery.R
import com.miui.gallery.adapter.BaseMediaAdapter
import com.miui.gallery.biz.story.data.MediaInfo
import com.miui.gallery.card.ui.detail.StoryRecyclerViewItem
import com.miui.gallery.cloud.utils.CloudUtils
import com.miui.gallery.glide.GlideOptions
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.ui.MicroThumbGridItem
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.TalkBackUtil
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter
import com.miui.gallery.widget.recyclerview.BaseViewHolder
import kotlin.properties.Delegates
import kotlin.text.Regex

class StoryDetailAdapter(
    context: Context,
    private val paramsGetter: TileLayoutManager.TileLayoutParamsGetter
) : BaseMediaAdapter(context) {

    private var isInChoiceMode = false
    /**
     * Only reassigning the list fires notifyDataSetChanged; changing an element in place, as
     * updateFavorite does, does not.
     */
    internal var data: List<MediaInfo> by Delegates.observable(listOf()) { _, _, _ ->
        notifyDataSetChanged()
    }

    /**
     * autoClone makes the override call in doBindViewHolder return a modified copy, leaving this
     * shared base options object unchanged for later binds.
     */
    private val requestOptions: RequestOptions = GlideOptions.largeThumbOf()
        .centerCrop()
        .autoClone()

    /**
     * One delegate is shared by all items and reads isInChoiceMode each time node info is built,
     * so long-click is reported only outside choice mode.
     */
    private val accessibilityDelegate = object : View.AccessibilityDelegate(){
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.className = "android.view.View"
            info.isClickable = true
            info.isLongClickable = !isInChoiceMode
        }
    }

    init {
        // Stable ids come from MediaInfo.id through getItemId, so ids are expected to be unique
        // within the list.
        setHasStableIds(true)
    }

    override fun getDuration(position: Int): Long {
        return data[position].duration
    }

    override fun getBindImagePath(position: Int): String {
        return data[position].uri
    }

    private fun getSpecialFlags(position: Int): Set<Int> {
        return data[position].specialTypeFlags
    }

    override fun getItem(position: Int): MediaInfo {
        return data[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder.create(parent, R.layout.story_album_item)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemKey(position: Int): Long {
        return data[position].id
    }

    override fun getItemId(position: Int): Long {
        return data[position].id
    }

    override fun getSha1(position: Int): String {
        return data[position].sha1
    }

    override fun getMimeType(position: Int): String {
        return data[position].mimeType
    }

    override fun getOriginFilePath(position: Int): String? {
        return data[position].filePath
    }

    override fun getMicroThumbFilePath(position: Int): String? {
        val mediaInfo = data[position]
        var microPicPath = mediaInfo.microPath
        // Falls back to a micro path derived from sha1 only when microPath is empty and sha1 is
        // not; otherwise microPath is returned as it is, even if empty or null.
        if (TextUtils.isEmpty(microPicPath) && !TextUtils.isEmpty(mediaInfo.sha1)) {
            microPicPath = CloudUtils.getMicroPath(mediaInfo.sha1)
        }
        return microPicPath
    }

    /**
     * The first non-empty path wins, in the order thumb, origin file, micro thumb; if all are
     * empty, the last result is returned as it is.
     */
    override fun getOptimalThumbFilePath(position: Int): String? {
        var filePath = getThumbFilePath(position)
        if (TextUtils.isEmpty(filePath)) {
            filePath = getOriginFilePath(position)
        }
        if (TextUtils.isEmpty(filePath)) {
            filePath = getMicroThumbFilePath(position)
        }
        return filePath
    }

    override fun getDownloadUri(position: Int): Uri? {
        val mediaInfo = data[position]
        // A cloud download URI is built from the media id only for items whose syncState equals 0;
        // any other state yields null.
        return if (mediaInfo.syncState == 0) {
            CloudUriAdapter.getDownloadUri(mediaInfo.id)
        } else null
    }

    override fun getImageWidth(position: Int): Int {
        return data[position].width
    }

    override fun getImageHeight(position: Int): Int {
        return data[position].height
    }

    override fun getCreateTime(position: Int): Long {
        return data[position].createTime
    }

    override fun getLocation(position: Int): String? {
        return data[position].location
    }

    override fun isFavorite(position: Int): Boolean {
        return data[position].isFavorite
    }

    override fun isBurst(position: Int): Boolean {
        val specialTypeFlags = getSpecialFlags(position)

        // 1007 and 1024 are the burst cover flags
        return !specialTypeFlags.isEmpty() && (specialTypeFlags.contains(1007) || specialTypeFlags.contains(1024))
    }

    /**
     * The count is parsed from the optimal thumb path's file name, e.g. "IMG_BURST12.jpg" gives
     * group "12", which becomes 12. The result is 0 when the item is not a burst, when there is no
     * path, when there is no match, or when the digits do not fit an Int.
     */
    override fun getBurstCount(position: Int): Int {
        if (!isBurst(position)) return 0
        val path = getOptimalThumbFilePath(position)
        val matchResult = path?.let { Regex("BURST(\\d+)\\.jpg").find(it) }
        var bestCount: String? = null
        if (null != matchResult) {
            bestCount = matchResult.groupValues[1]
        }
        return bestCount?.toIntOrNull() ?: 0
    }

    override fun updateGalleryCloudSyncableState() {
    }

    override fun onViewRecycled(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
        (holder.itemView as? MicroThumbGridItem)?.recycle()
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        // Non-empty payloads come from updateFavorite, and only a Boolean first payload rebinds
        // the favorite indicator. Any other first payload leaves the view unchanged, and empty
        // payloads go to super for a full bind.
        if (payloads.isNotEmpty()) {
            (payloads.firstOrNull() as? Boolean)?.let { isFavorite ->
                (holder.itemView as StoryRecyclerViewItem).bindFavoriteIndicator(isFavorite)
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun doBindViewHolder(holder: BaseViewHolder, position: Int) {

        // Tile sizes are in column units, and unitSize is the screen width divided by the column
        // count. For example, 1080 px over 3 columns gives 360, so a 2x1 tile loads at 720x360. If
        // any value is not positive, the shared options are used without an override.
        val size = paramsGetter.getTileSize(position)
        val unitSize = BaseConfig.ScreenConfig.getScreenWidth() / paramsGetter.getColumnCount()
        val requestOptions = if (size[0] > 0 && size[1] > 0 && unitSize > 0) {
            requestOptions.override(size[0] * unitSize, size[1] * unitSize)
        } else {
            requestOptions
        }

        val item = holder.itemView as StoryRecyclerViewItem
        item.bindImage(getBindImagePath(position), getDownloadUri(position), DownloadType.THUMBNAIL, requestOptions)
        item.bindIndicator(getMimeType(position), getDuration(position), getSpecialFlags(position))

        item.bindFavoriteIndicator(isFavorite(position))

        // In choice mode the checked or unchecked string is added after a comma;
        // updateContentDescription later swaps only that part.
        item.contentDescription = if (isInChoiceMode) {
            TalkBackUtil.getContentDescriptionForImage(
                getCreateTime(position),
                getLocation(position),
                getMimeType(position)
            ) + "," + ResourceUtils.getString(
                if (item.checkBox.isChecked) R.string.cleaner_checked else R.string.cleaner_unchecked
            )
        } else {
            TalkBackUtil.getContentDescriptionForImage(
                getCreateTime(position),
                getLocation(position),
                getMimeType(position)
            )
        }

        item.setAccessibilityDelegate(accessibilityDelegate)
    }

    fun updateFavorite(mediaId: Long, favorite: Boolean) {
        // Uses the last item with a matching id and returns quietly when none matches.
        val index = data.indexOfLast {
            it.id == mediaId
        }
        if (index == -1) {
            return
        }
        // The element is changed in place, so the data observer does not fire; the Boolean payload
        // below sends the bind through the favorite-only path.
        data[index].isFavorite = favorite
        notifyItemChanged(index, favorite)
    }

    /**
     * Does nothing outside choice mode or for views that are not MicroThumbGridItem. It swaps the
     * unchecked and checked resource strings inside the current description, treating each string
     * as a regex pattern.
     */
    fun updateContentDescription(holder: BaseViewHolder) {
        if (!isInChoiceMode) {
            return
        }
        val item = holder.itemView as? MicroThumbGridItem ?: return
        val checked = ResourceUtils.getString(R.string.cleaner_checked)
        val unchecked = ResourceUtils.getString(R.string.cleaner_unchecked)
        item.contentDescription = if (item.checkBox.isChecked) {
            item.contentDescription.replace(unchecked.toRegex(), checked)
        } else {
            item.contentDescription.replace((checked.toRegex()), unchecked)
        }
    }

    /**
     * Only the flag changes; descriptions and accessibility info of views already bound are
     * updated when those views are next bound or queried.
     */
    fun enterChoiceMode() {
        isInChoiceMode = true
    }

    fun exitChoiceMode() {
        isInChoiceMode = false
    }

}
