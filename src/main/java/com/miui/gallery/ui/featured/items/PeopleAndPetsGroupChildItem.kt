/*
 * Shows one people-or-pets cell in the featured list, either as a single face-cropped cover or as
 * a sliding carousel for album groups. bindView sizes the cell from NC mode, the left-item flag
 * and the group flag, then either loads the cover or primes the carousel with a local first image.
 * playImage and pauseImage set the inherited isNeedToPlay flag. When isCarouselDataLoader is
 * false, playImage asks getCarouselData for the group's data. updateCarouselData fills the
 * carousel and starts it only if playing is still wanted.
 */
package com.miui.gallery.ui.featured.items

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.miui.gallery.R
import com.miui.gallery.adapter.PeopleDataFactory
import com.miui.gallery.biz.prefer.data.bean.ImageCropBBox
import com.miui.gallery.biz.prefer.util.PreferUtil
import com.miui.gallery.card.ui.imageprefer.ImagePreferInfo
import com.miui.gallery.carouse.view.GalleryCarouseView
import com.miui.gallery.people.PeopleDisplayHelper
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.ui.featured.base.BaseChildItem
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.data.PeopleAndPetsItemData
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.utils.FeaturedTrackUtils
import com.miui.gallery.ui.featured.utils.FeaturedUiUtils
import com.miui.gallery.ui.featured.view.RecyclerViewClickListener
import com.miui.gallery.util.BaseFileUtils
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.MiscUtil
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.widget.RoundedImageView
import java.io.File

class PeopleAndPetsGroupChildItem : BaseChildItem() {
    var mRootView: FrameLayout? = null
    var coverImage: RoundedImageView? = null
    var name: TextView? = null
    var slideShowCarouselView: GalleryCarouseView? = null
    /**
     * Local path of the first image, kept only when that file exists on disk, otherwise null;
     * updateCarouselData uses it to choose the starting slide.
     */
    var coverPath: String? = null
    /**
     * Used only in log messages.
     */
    var curPos = 0

    override fun bindView(
            data: BaseChildItemData?,
            subPosInChunk: Int,
            view: View,
            subPos: Int,
            isLeftItem: Boolean,
            isNCMode: Boolean,
            listener: RecyclerViewClickListener?,
            count: Int
    ) {
        // With null data nothing is rebound, so the views keep whatever the previous bind left in
        // them.
        if (data == null) {
            return
        }

        // Stored before the type check, so playImage and onVisible see the data even when it is
        // not a PeopleAndPetsItemData.
        mItemData = data
        curPos = subPosInChunk
        mRootView = view.findViewById(R.id.album_common_main)
        slideShowCarouselView = view.findViewById(R.id.slide_carousel_view)
        listener?.onTouchItemView(view)
        coverImage = view.findViewById(R.id.album_common_cover)
        name = view.findViewById(R.id.album_common_title)
        // For any other data type the views are looked up but nothing is sized, filled or made
        // clickable.
        if (data is PeopleAndPetsItemData) {
            // In NC mode the width argument is 0 and only the height comes from resources.
            if (isNCMode) {
                if (data.isAlbumGroups) {
                    // Album groups on the left or in landscape use the common pad height;
                    // right-hand groups in portrait use the same height as non-group items.
                    if (isLeftItem || MiscUtil.isLandMode(view.context)) {
                        setItemWidthAndHeight(0, FeaturedUiUtils.dp2px(
                                ResourceUtils.getInt(R.integer.featured_common_item_pad_height)))
                    } else {
                        setItemWidthAndHeight(0, FeaturedUiUtils.dp2px(
                                ResourceUtils.getInt(R.integer.featured_people_pets_pad_ver_height)))
                    }
                } else {
                    setItemWidthAndHeight(0, FeaturedUiUtils.dp2px(
                            ResourceUtils.getInt(R.integer.featured_people_pets_pad_ver_height)))
                }
                // The end margin is adjusted only in NC mode; phone layouts keep the margin from
                // the layout file.
                removeRootViewEndMargin(mRootView, isLeftItem, subPosInChunk)
            } else {
                if (data.isAlbumGroups) {
                    setItemWidthAndHeight(FeaturedUiUtils.dp2px(
                            ResourceUtils.getInt(R.integer.featured_people_pets_group_phone_width)),
                            FeaturedUiUtils.dp2px(
                                    ResourceUtils.getInt(R.integer.featured_people_pets_phone_height)))
                } else {
                    setItemWidthAndHeight(FeaturedUiUtils.dp2px(
                            ResourceUtils.getInt(R.integer.featured_people_pets_album_phone_width)),
                            FeaturedUiUtils.dp2px(
                                    ResourceUtils.getInt(R.integer.featured_people_pets_phone_height)))
                }
            }
            // Exactly one of cover image and carousel is left visible, since the cell view may be
            // reused between group and non-group data.
            if (data.isAlbumGroups) {
                coverImage?.visibility = View.GONE
                // The crop box is chosen before bindSlideView hands the carousel its cover.
                slideShowCarouselView?.setImageCropType(getImagePreferCropBbox(view, isNCMode, isLeftItem))
                bindSlideView()
            } else {
                slideShowCarouselView?.visibility = View.GONE
                coverImage?.visibility = View.VISIBLE
                // With no images the default empty-cover drawable is shown in place of the image.
                if (BaseMiscUtil.isValid(data.images)) {
                    setCover()
                } else {
                    DefaultLogger.w(tag, "people cover is empty")
                    coverImage?.setImageResource(R.drawable.pinned_gallery_default_empty_cover)
                }
            }
            // Description fallback order is title, then group, pet, people; for example an
            // untitled pet gets no_pet_name, while the title text view is still set to the empty
            // title.
            if (!TextUtils.isEmpty(data.title)) {
                view.contentDescription = data.title
            } else if (data.isAlbumGroups) {
                view.contentDescription = ResourceUtils.getString(R.string.no_group_name)
            } else if (data.isPet) {
                view.contentDescription = ResourceUtils.getString(R.string.no_pet_name)
            } else {
                view.contentDescription = ResourceUtils.getString(R.string.no_people_name)
            }
            name?.text = data.title
            // The listener is captured here; with a null listener taps do nothing.
            mRootView?.setOnClickListener { v ->
                if (listener != null) {
                    listener.onSubItemClick(itemType, count, subPosInChunk, data, v)
                }
            }
            // Returns true, so the long press is consumed even when there is no listener.
            mRootView?.setOnLongClickListener { v ->
                if (listener != null) {
                    listener.onSubItemLongClick(itemType, subPosInChunk, subPosInChunk, data, v)
                }
                true
            }
        }
    }

    /**
     * Fixed type passed to click callbacks and to carousel loading.
     */
    val itemType: MultiItemType
        get() = MultiItemType.PEOPLE_AND_PETS

    /**
     * The first image is the cover. Groups, or items without a valid face region, go through
     * bindItemImageV2 with the album cover id. Otherwise a face-cropped load option is built from
     * the region, path and file size and loaded as a thumbnail.
     */
    private fun setCover() {
        val path = mItemData?.images?.get(0)
        if (coverImage != null && mItemData is PeopleAndPetsItemData) {
            val itemData = mItemData as PeopleAndPetsItemData?
            if (itemData!!.isAlbumGroups || !isValidFaceRegion(itemData.faceRegionRectF)) {
                bindItemImageV2(itemData.albumCoverId, path, coverImage)
            } else {
                val fileLength = BaseFileUtils.getFileSize(path)
                val faceOption = PeopleDataFactory.getPeopleImageLoadOption(itemData.faceRegionRectF, path, fileLength)
                PeopleDisplayHelper.bindImage(coverImage, path, null, faceOption, DownloadType.THUMBNAIL)
            }
        }
    }

    /**
     * The end margin keeps the column spacing unless the item is right-hand in portrait at chunk
     * position 0 or 2. For example position 2, not left, portrait gives 0, while position 1 gives
     * the spacing. The && binds tighter than ||.
     */
    fun removeRootViewEndMargin(rootView: View?, isLeftItem: Boolean, position: Int) {
        if (rootView != null) {
            if (isLeftItem || MiscUtil.isLandMode(rootView.context) || position != 0 && position != 2) {
                val params = rootView.layoutParams as ViewGroup.MarginLayoutParams
                params.setMarginEnd(ResourceUtils.getDimentionPixelsSize(R.dimen.featured_child_column_spacing))
                rootView.layoutParams = params
            } else {
                val params = rootView.layoutParams as ViewGroup.MarginLayoutParams
                params.setMarginEnd(0)
                rootView.layoutParams = params
            }
        }
    }

    fun bindSlideView() {
        if (slideShowCarouselView != null) {
            slideShowCarouselView!!.setLoadStyle(1)
            // Reset so a path from an earlier bind of this view does not carry over.
            coverPath = null
            val images: List<String>? = mItemData?.images
            if (images != null && images.isNotEmpty()) {
                // Only use the first image as cover when it exists locally
                if (!images[0].isNullOrEmpty()) {
                    // A missing file leaves coverPath null, and the default prefer info is then
                    // built from null.
                    if (File(images[0]).exists()) {
                        coverPath = images[0]
                    }
                }
                // When setCover returns true, old slides and media infos are dropped and the
                // loaded flag is cleared, so the next playImage fetches carousel data again; an
                // empty image list skips this and shows the carousel as it was.
                if(slideShowCarouselView!!.setCover(PreferUtil.buildDefaultImagePreferInfo(coverPath))){
                    slideShowCarouselView!!.clear()
                    slideShowCarouselView!!.clearMediaInfos()
                    isCarouselDataLoader.set(false)
                }
            }
            slideShowCarouselView!!.visibility = View.VISIBLE
        }
    }

    /**
     * isNCMode is ignored; one layout serves both modes.
     */
    override fun createView(parent: ViewGroup, isNCMode: Boolean): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.featured_people_and_pets_group_item, parent, false)
    }

    override fun playImage() {
        DefaultLogger.d(tag, "PeopleAndPetsChildItem curPos=" + curPos + "  playImage")
        // Non-group items have no carousel to play; if the data is some other type, the flag is
        // still set but no data is requested.
        if (mItemData is PeopleAndPetsItemData) {
            val isAlbumGroups = (mItemData as PeopleAndPetsItemData).isAlbumGroups
            if (!isAlbumGroups) {
                return
            }
        }
        // Set before any fetch so updateCarouselData, if it runs later, knows to start sliding.
        isNeedToPlay.set(true)
        if (isCarouselDataLoader.get() == false) {
            if (mItemData is PeopleAndPetsItemData) {
                val groupId = (mItemData as PeopleAndPetsItemData).groupId
                getCarouselData(groupId, itemType)
            }
        } else {
            slideShowCarouselView?.startSliderShow()
        }
    }

    override fun pauseImage() {
        DefaultLogger.d(tag, "PeopleAndPetsChildItem curPos=" + curPos + "  pauseImage")
        // Clearing the flag stops carousel data that arrives later from starting the slideshow.
        isNeedToPlay.set(false)
        slideShowCarouselView?.pauseSliderShow()
    }

    override fun updateCarouselData(preferInfoList: List<ImagePreferInfo>) {
        isCarouselDataLoader.set(true)
        // indexOfFirst gives -1 when no entry matches coverPath, which maps to slide 0. For
        // example a null coverPath starts at 0, and a cover found at index 3 starts at 3.
        val coverIndex = preferInfoList.indexOfFirst { it.filePath == coverPath }
        val loadIndex = if (coverIndex !in preferInfoList.indices) {
            0
        } else {
            coverIndex
        }
        slideShowCarouselView?.setCover(preferInfoList[loadIndex])
        slideShowCarouselView?.setLoadIndex(loadIndex)
        // Passed as a new mutable copy of the list.
        slideShowCarouselView?.updateMedias(preferInfoList.toMutableList())
        if (isNeedToPlay.get()) {
            slideShowCarouselView?.startSliderShow()
        }
    }

    override fun getRootView(): View? {
        return mRootView
    }

    /**
     * The class's simple name, recomputed on each access.
     */
    val tag: String
        get() = PeopleAndPetsGroupChildItem::class.java.simpleName

    override fun onVisible(chunkPos: Int, subPos: Int, count: Int) {
        // The exposure is tracked with the current item data after the base class handles
        // visibility.
        super.onVisible(chunkPos, subPos, count)
        FeaturedTrackUtils.trackPeopleAndPetsExpose(chunkPos, mItemData, subPos, count)
    }

    /**
     * Phone mode always gives 2:3. NC mode gives 1:1 in landscape or for left items, and 4:3 for
     * right-hand items in portrait. The initial value is overwritten in every branch.
     */
    private fun getImagePreferCropBbox(view: View, isNCMode: Boolean, isLeftItem: Boolean): ImageCropBBox {
        var imageCropBBox = ImageCropBBox.CROP_BBOX_1_1
        if (isNCMode) {
            if (MiscUtil.isLandMode(view.context)) {
                imageCropBBox = ImageCropBBox.CROP_BBOX_1_1
            } else if (isLeftItem) {
                imageCropBBox = ImageCropBBox.CROP_BBOX_1_1
            } else {
                imageCropBBox = ImageCropBBox.CROP_BBOX_4_3
            }
        } else {
            imageCropBBox = ImageCropBBox.CROP_BBOX_2_3
        }
        DefaultLogger.d(tag, "PeopleAndPetsChildItem getImagePreferCropBbox isNCMode=" +
                isNCMode + ", isLeftItem=" + isLeftItem + ", landMode="+ MiscUtil.isLandMode(view.context) + ", imageCropBBox=" + imageCropBBox)
        return imageCropBBox
    }
}
