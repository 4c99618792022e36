/*
 * Binds one journey card in a featured row: a title, a subtitle and a carousel that shows a single
 * cover first and can later cycle through images. bindView caches the views, sizes the card, wires
 * the click callbacks and picks the cover, storing its path in coverPath. playImage and pauseImage
 * control playback through the isNeedToPlay and isCarouselDataLoader flags, and playImage requests
 * carousel data if none is loaded. updateCarouselData starts the slideshow at the cover's
 * position, and only plays it while isNeedToPlay is set. onVisible reports an exposure event for
 * the bound item.
 */
package com.miui.gallery.ui.featured.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.miui.gallery.R
import com.miui.gallery.biz.journey.data.bean.viewbean.JourneyCollectionFeaturedItemViewBean
import com.miui.gallery.biz.prefer.data.bean.ImageCropBBox
import com.miui.gallery.biz.prefer.util.PreferUtil
import com.miui.gallery.card.ui.imageprefer.ImagePreferInfo
import com.miui.gallery.carouse.view.GalleryCarouseView
import com.miui.gallery.ui.featured.base.BaseChildItem
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.utils.FeaturedTrackUtils
import com.miui.gallery.ui.featured.utils.FeaturedUiUtils
import com.miui.gallery.ui.featured.view.RecyclerViewClickListener
import com.miui.gallery.util.FileUtil
import com.miui.gallery.util.MiscUtil
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.logger.DefaultLogger

class JourneyChildItem : BaseChildItem() {
    /**
     * The view references are reassigned on every bindView, so they always point into the last
     * bound convertView.
     */
    private var slideShowCarouselView: GalleryCarouseView? = null
    private var location: TextView? = null
    private var time: TextView? = null
    private var mRootView: FrameLayout? = null

    /**
     * Position from the last bindView, used only in log messages.
     */
    private var curPos = 0

    override fun bindView(
        childItemData: BaseChildItemData?,
        pos: Int,
        convertView: View,
        index: Int,
        isLeftItem: Boolean,
        isNCMode: Boolean,
        recyclerViewClickListener: RecyclerViewClickListener?,
        parentPos: Int
    ) {
        // A null item leaves all views and fields as the previous bind set them.
        if (childItemData == null) return

        DefaultLogger.d(
            getTag(),
            "bindView: isNCMode:" + isNCMode + ", isLeftItem:" + isLeftItem + ", position:" + pos
        )

        mItemData = childItemData
        curPos = pos
        recyclerViewClickListener?.onTouchItemView(convertView)
        mRootView = convertView.findViewById(R.id.album_common_main)
        slideShowCarouselView = convertView.findViewById(R.id.slide_carousel_view)
        location = convertView.findViewById(R.id.album_common_title)
        time = convertView.findViewById(R.id.album_common_sub_title)
        // In NC mode the width passed is 0 and only the height comes from a resource. In phone
        // mode both sizes come from journey-specific values, converted from dp.
        if (isNCMode) {
            setItemWidthAndHeight(0, FeaturedUiUtils.dp2px(ResourceUtils.getInt(R.integer.featured_common_item_pad_height)))
        } else {
            setItemWidthAndHeight(FeaturedUiUtils.dp2px(ResourceUtils.getInt(R.integer.featured_journey_item_phone_width)), FeaturedUiUtils.dp2px(ResourceUtils.getInt(R.integer.featured_journey_item_phone_height)))
        }
        location?.text = childItemData.getTitle()
        time?.text = childItemData.subTitle
        mRootView?.let { rootView ->
            rootView.setOnClickListener {
                // A click reports both parentPos and pos, so the listener gets the outer row's
                // position along with the card's.
                recyclerViewClickListener?.onSubItemClick(
                    getItemType(),
                    parentPos,
                    pos,
                    childItemData,
                    it
                )
            }
            rootView.setOnLongClickListener {
                recyclerViewClickListener?.onSubItemLongClick(
                    getItemType(),
                    pos,
                    pos,
                    childItemData,
                    it
                )
                // Returning true consumes the long press, so no click follows it.
                true
            }
        }
        slideShowCarouselView?.let {
            it.setLoadStyle(1)
            it.setImageCropType(
                getImagePreferCropBbox(
                    convertView,
                    isNCMode,
                    isLeftItem
                )
            )
            // The cover is the collection's IAA cover if its file exists. Otherwise it is the
            // first path in images whose file exists, wrapped in default prefer info. If neither
            // exists, no cover is set. coverPath keeps the chosen file for updateCarouselData.
            val coverImageIaa = if (childItemData is JourneyCollectionFeaturedItemViewBean && childItemData.collectionImageIaaCover != null
                && FileUtil.fileExist(childItemData.collectionImageIaaCover.filePath)
            ) {
                coverPath = childItemData.collectionImageIaaCover.filePath
                childItemData.collectionImageIaaCover
            } else {
                childItemData.images?.let { list ->
                    val findIndex = list.indexOfFirst { FileUtil.fileExist(it) }
                    if (findIndex > -1) {
                        coverPath = list[findIndex]
                        PreferUtil.buildDefaultImagePreferInfo(coverPath!!)
                    } else {
                        null
                    }
                }
            }
            coverImageIaa?.let { imagePreferInfo ->
                DefaultLogger.d("JourneyChildItem", "bindView: coverImageIaa:" + imagePreferInfo)
                // When setCover returns true, the old media list is dropped and the loaded flag is
                // cleared. The next playImage then requests data again instead of reusing images
                // from an earlier bind.
                if (it.setCover(imagePreferInfo)) {
                    slideShowCarouselView?.clearMediaInfos()
                    isCarouselDataLoader.set(false)
                }
            }
        }
    }

    /**
     * A fixed type, used in the click callbacks and the carousel data request.
     */
    fun getItemType(): MultiItemType {
        return MultiItemType.JOURNEY
    }

    override fun createView(parent: ViewGroup, isLeftItem: Boolean): View {
        return LayoutInflater.from(parent.context)
            .inflate(R.layout.featured_journey_child_item, parent, false)
    }

    /**
     * isNeedToPlay is set first so that a later updateCarouselData starts playback. If data is
     * already loaded, the slideshow starts at once.
     */
    override fun playImage() {
        DefaultLogger.d(getTag(), "JourneyChildItem curPos=$curPos  playImage")
        isNeedToPlay.set(true)
        if (!isCarouselDataLoader.get()) {
            mItemData?.let {
                getCarouselData(it.albumId, getItemType())
            }
        } else {
            slideShowCarouselView?.startSliderShow()
        }
    }

    override fun pauseImage() {
        DefaultLogger.d(getTag(), "JourneyChildItem curPos=$curPos  pauseImage")
        // Clearing the flag before pausing keeps a later updateCarouselData from restarting the
        // slideshow.
        isNeedToPlay.set(false)
        slideShowCarouselView?.pauseSliderShow()
    }

    /**
     * Marks the data as loaded and starts at the image whose path equals coverPath, so the cover
     * already shown stays first. If the cover is third in mediaInfos, index 2 is used; if it is
     * absent, index 0 is used.
     */
    override fun updateCarouselData(mediaInfos: List<ImagePreferInfo>) {
        isCarouselDataLoader.set(true)
        var i = 0
        val findIndex = mediaInfos.indexOfFirst {
            it.filePath == coverPath
        }
        if (findIndex >= 0 && findIndex < mediaInfos.size) {
            i = findIndex
        }
        slideShowCarouselView?.setCover(mediaInfos[i])
        slideShowCarouselView?.setLoadIndex(i)
        slideShowCarouselView?.updateMedias(mediaInfos.toMutableList())
        if (isNeedToPlay.get()) {
            slideShowCarouselView?.startSliderShow()
        }
    }

    override fun getRootView(): View? {
        return mRootView
    }

    fun getTag(): String {
        return JourneyChildItem::class.java.simpleName
    }

    /**
     * Sends one exposure event with the card tip, module title, module and album positions, album
     * count and a fixed status string.
     */
    fun trackJourneyExpose(moduleLocation: Int, albumNum: Int, albumLocation: Int) {
        mItemData?.let {
            val multiItemType = it.itemType!!
            val params = HashMap<String, Any>(4, 1f).apply {
                put("tip", FeaturedTrackUtils.getCardTip(multiItemType))
                put("module", multiItemType.title)
                put("module_location", moduleLocation)
                put("album_location", albumLocation)
                put("album_num", albumNum)
                put("album_status", "正常")
            }
            FeaturedTrackUtils.trackExpose(params)
        }
    }

    override fun onVisible(bigItemPos: Int, albumNum: Int, albumLocation: Int) {
        // Calls super first, then tracks the exposure with bigItemPos as the module location.
        super.onVisible(bigItemPos, albumNum, albumLocation)
        DefaultLogger.d("JourneyChildItem-->>", " onVisible  location=${location}")
        trackJourneyExpose(bigItemPos, albumNum, albumLocation)
    }

    /**
     * Volatile, so a path written in bindView is visible to updateCarouselData even if that runs
     * on another thread.
     */
    @Volatile
    private var coverPath: String? = null

    /**
     * Crop ratio is 1:1 in NC portrait, 4:3 in NC landscape and 2:3 otherwise. isLeftItem only
     * appears in the log.
     */
    fun getImagePreferCropBbox(
        convertView: View,
        isNCMode: Boolean,
        isLeftItem: Boolean
    ): ImageCropBBox {
        var cropBBox = ImageCropBBox.CROP_BBOX_1_1
        cropBBox = if (isNCMode) {
            if (!MiscUtil.isLandMode(convertView.context)) {
                ImageCropBBox.CROP_BBOX_1_1
            } else {
                ImageCropBBox.CROP_BBOX_4_3
            }
        } else {
            ImageCropBBox.CROP_BBOX_2_3
        }
        DefaultLogger.d(
            getTag(),
            "isNCMode:" + isNCMode + " isLeftItem:" + isLeftItem + ", isLandMode:" + MiscUtil.isLandMode(
                convertView.context
            ) + ", cropBBox:" + cropBBox
        )
        return cropBBox
    }
}
