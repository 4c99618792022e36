/*
 * Binds one people-or-pets entry of the featured list: bindView sizes the cell for pad or phone,
 * sets the title, picks a cover and wires click and long-click to the listener. setCover shows a
 * face-cropped thumbnail when the entry is not an album group and has a valid face region, and
 * otherwise hands the cover id to the base image loader. The base loader reports back through
 * loadImagePathSuccess or loadImagePathFailed, which rewrite images[0] on the shared mItemData.
 * bindView must run first, because setCover and both callbacks read mItemData and the cached views
 * it sets.
 */
package com.miui.gallery.ui.featured.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.miui.gallery.R
import com.miui.gallery.card.ui.imageprefer.ImagePreferInfo
import com.miui.gallery.glide.GlideOptions
import com.miui.gallery.people.PeopleDisplayHelper
import com.miui.gallery.people.PeopleFeatureDataManager
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.ui.featured.base.BaseChildItem
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.data.PeopleAndPetsItemData
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.utils.FeaturedTrackUtils
import com.miui.gallery.ui.featured.utils.FeaturedUiUtils
import com.miui.gallery.ui.featured.view.RecyclerViewClickListener
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.widget.RoundedImageView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

class PeopleAndPetsChildItem : BaseChildItem() {
    val tag: String
        get() = PeopleAndPetsChildItem::class.java.simpleName

    @JvmField
    var mRootView: FrameLayout? = null
    @JvmField
    var coverImage: RoundedImageView? = null
    @JvmField
    var name: TextView? = null
    @JvmField
    var curPos = 0

    val itemType: MultiItemType
        get() = MultiItemType.PEOPLE_AND_PETS

    /**
     * Reports an exposure event for this entry, passing the stored item data along with the row
     * and sub positions.
     */
    override fun onVisible(position: Int, subPosition: Int, extra: Int) {
        super.onVisible(position, subPosition, extra)
        FeaturedTrackUtils.trackPeopleAndPetsExpose(position, mItemData, subPosition, extra)
    }

    override fun createView(parent: ViewGroup, isSubChildItem: Boolean): View {
        return LayoutInflater.from(parent.context)
            .inflate(R.layout.featured_people_and_pets_item, parent, false)
    }

    /**
     * Carousel updates are ignored; this cell shows one static cover.
     */
    override fun updateCarouselData(resultImagePath: List<ImagePreferInfo>) {
    }

    override fun bindView(
        data: BaseChildItemData?,
        pos: Int,
        view: View,
        interval: Int,
        isSubChildItem: Boolean,
        isPad: Boolean,
        listener: RecyclerViewClickListener?,
        subPosition: Int
    ) {
        // A null data leaves the previous binding, views and listeners untouched.
        if (data == null) {
            return
        }
        mItemData = data
        curPos = pos
        if (listener != null) {
            view.let { it1 -> listener.onTouchItemView(it1) }
        }
        mRootView = view.findViewById(R.id.album_common_main)
        coverImage = view.findViewById(R.id.album_common_cover)
        name = view.findViewById(R.id.album_common_title)
        // If data is some other item type, the view references are still refreshed, but no size,
        // text, cover or listeners are applied.
        val itemData = data as? PeopleAndPetsItemData

        if (itemData != null) {
            // On pad only the height is set, with width passed as 0; on phone both come from
            // integer resources in dp, converted to pixels.
            if (isPad) {
                val height = ResourceUtils.getInt(R.integer.featured_people_pets_pad_ver_height)
                setItemWidthAndHeight(0, FeaturedUiUtils.dp2px(height))
            } else {
                val height =
                    ResourceUtils.getInt(R.integer.featured_people_pets_phone_height)
                val width =
                    ResourceUtils.getInt(R.integer.featured_people_pets_album_phone_width)
                setItemWidthAndHeight(FeaturedUiUtils.dp2px(width), FeaturedUiUtils.dp2px(height))
            }

            name?.text = itemData.title
            // An empty or invalid image list logs a warning and falls back to the default
            // empty-cover drawable.
            if (BaseMiscUtil.isValid(itemData.images)) {
                setCover()
            } else {
                DefaultLogger.w(tag, "people cover is empty")
                coverImage?.setImageResource(R.drawable.pinned_gallery_default_empty_cover)
            }
            mRootView?.setOnClickListener { view ->
                listener?.onSubItemClick(itemType, subPosition, pos, data, view)
            }
            // Returning true consumes the long press, so a normal click does not also fire.
            mRootView?.setOnLongClickListener { v: View ->
                listener?.onSubItemLongClick(itemType, pos, pos, data, v)
                true
            }
        }
    }

    /**
     * 设置精选 图片,
     * 有有效人脸区域时展示人脸识别封面
     */
    fun setCover() {
        // Only the first image is used as the cover; it is null when the list is missing.
        val imagePath = mItemData?.images?.get(0)
        val coverImage = coverImage
        val itemData = mItemData
        if (coverImage != null && itemData is PeopleAndPetsItemData) {
            if (!itemData.isAlbumGroups && isValidFaceRegion(itemData.faceRegionRectF)) {
                PeopleDisplayHelper.bindImage(
                    coverImage, imagePath, null,
                    GlideOptions.peopleFaceOf(itemData.faceRegionRectF), DownloadType.THUMBNAIL
                )
            } else {
                // The base loader resolves the path by albumCoverId and reports through the two
                // callbacks below.
                this.bindItemImageV2(itemData.albumCoverId, imagePath, this.coverImage)
            }
        }
    }

    override fun loadImagePathSuccess(id: Long?, path: String?) {
        // An empty path or one starting with "/gallery_cloud" is treated as a failure. Otherwise
        // the path replaces images[0], but only when the callback id still matches this entry's
        // cover id.
        super.loadImagePathSuccess(id, path)
        // 如果图片path为空，重新加载图片Path
        if (path.isNullOrEmpty() || path.startsWith("/gallery_cloud")) {
            // 加载地址失败
            loadImagePathFailed(id)
        } else {
            val itemData = mItemData
            if (itemData is PeopleAndPetsItemData) {
                if (itemData.albumCoverId == id) {
                    val images = mItemData?.images
                    if (images != null && images.size > 0) {
                        images[0] = path
                    }
                }
            }
        }
    }

    override fun loadImagePathFailed(id: Long?) {
        super.loadImagePathFailed(id)
        val itemData = mItemData
        if (itemData is PeopleAndPetsItemData) {
            val retryCount = itemData.retryCount
            // The retry count is read before the query, so counts 0 through 4 allow a lookup. Each
            // attempt raises it by one, giving at most five lookups per item.
            if (itemData.albumCoverId == id && retryCount < 5) {
                // Blocks the calling thread until the IO lookup finishes, so images[0] is updated
                // before this method returns.
                runBlocking(Dispatchers.IO) {
                    val path = async {
                        PeopleFeatureDataManager.queryPathById(id)
                    }.await()
                    // An empty query result leaves images[0] as it was, but the attempt still
                    // counts toward the retry limit.
                    if (!path.isNullOrEmpty()) {
                        val images = mItemData?.images
                        if (images != null && images.size > 0) {
                            images[0] = path
                        }
                    }
                    (mItemData as PeopleAndPetsItemData).setRetryCount(retryCount + 1)
                }
            }
        }
    }

    /**
     * Playback and pause only log the position; this cell has nothing to animate.
     */
    override fun playImage() {
        DefaultLogger.d(tag, "PeopleAndPetsChildItem curPos=$curPos  playImage")
    }

    override fun pauseImage() {
        DefaultLogger.d(tag, "PeopleAndPetsChildItem curPos=$curPos  pauseImage")
    }

    override fun getRootView(): View? {
        return mRootView
    }
}
