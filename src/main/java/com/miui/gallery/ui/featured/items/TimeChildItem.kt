/*
 * Binds a story item into one cell of a featured list: it sizes the cell, sets up its title, wires
 * clicks, picks a cover image and drives an image carousel that recolors the title to suit each
 * image. The carousel's preload listener samples a region of each bitmap and returns a color
 * result. The alpha-animation listener then moves the title's colors from the old result to the
 * new one through textColorAnimator. Playback has two steps: playImage asks for carousel data when
 * none is loaded, and updateCarouselData stores the data and starts the show only if isNeedToPlay
 * is still set. bindView must run first, because it fills the view references and coverPath that
 * the other methods read.
 */
package com.miui.gallery.ui.featured.items

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.FrameLayout

import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeLifecycleOwner

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.miui.gallery.R
import com.miui.gallery.biz.prefer.data.bean.ImageCropBBox
import com.miui.gallery.biz.prefer.util.PreferUtil
import com.miui.gallery.biz.story.all.bean.StoryItem
import com.miui.gallery.biz.story.all.router.StoryRouterUtil
import com.miui.gallery.card.ui.imageprefer.ImagePreferInfo
import com.miui.gallery.carouse.view.GalleryCarouseView
import com.miui.gallery.glide.GlideOptions
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.ui.featured.base.BaseChildItem
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.utils.FeaturedTrackUtils
import com.miui.gallery.ui.featured.utils.FeaturedUiUtils
import com.miui.gallery.ui.featured.view.RecyclerViewClickListener
import com.miui.gallery.util.FileUtil
import com.miui.gallery.util.GalleryTextBlurUtil
import com.miui.gallery.util.MiscUtil
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.Scheme
import com.miui.gallery.util.glide.BindImageHelper
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.widget.BlendTextLayout
import com.miui.gallery.widget.RoundedImageView

import miuix.core.util.MiuiBlurUtils

/**
 * Child item for the TIME module; each bindView call overwrites the cached views and the state
 * from the previous binding.
 */
class TimeChildItem : BaseChildItem() {

    /**
     * Disk caching is off and images are center-cropped; this is used only for the segment
     * thumbnail.
     */
    private val glideOptions: GlideOptions =
        GlideOptions.largeThumbOf().diskCacheStrategy(DiskCacheStrategy.NONE).autoClone().centerCrop()
    /**
     * Built once on first use and reused for every title jump.
     */
    val titleAnimation: Animation by lazy {
        StoryRouterUtil.generateJumpAnimation()
    }
    private var segmentView: RoundedImageView? = null
    private var slideView: GalleryCarouseView? = null
    private var coverPath: String? = null
    private var mRootView: FrameLayout? = null
    private var titleLayout:BlendTextLayout? = null
    private var textColorAnimator:ValueAnimator? = null
    /**
     * Copy of the last bound position, read by the carousel listeners and the play and pause logs.
     */
    private var curPos = 0

    override fun bindView(
        data: BaseChildItemData?,
        curPos: Int,
        itemView: View,
        itemIndex: Int,
        isLeft: Boolean,
        isNCMode: Boolean,
        listener: RecyclerViewClickListener?,
        itemViewType: Int
    ) {
        // Any other data type is ignored, so the cell keeps whatever it showed before.
        if (data !is StoryItem) {
            return
        }
        mItemData = data
        this.curPos = curPos
        listener?.onTouchItemView(itemView)

        mRootView = itemView.findViewById(R.id.album_common_main)
        slideView = itemView.findViewById(R.id.album_common_cover)
        titleLayout = itemView.findViewById(R.id.btl_time_item_title)
        segmentView = itemView.findViewById(R.id.iv_time_segment)
        itemView.contentDescription = data.title + "," + data.subTitle
        // In NC mode the width is passed as 0 and only the height comes from a dp integer
        // resource. Otherwise both sizes come from the phone width and height resources, converted
        // to px.
        if (isNCMode) {
            setItemWidthAndHeight(
                0,
                FeaturedUiUtils.dp2px(ResourceUtils.getInt(R.integer.featured_common_item_pad_height))
            )
        } else {
            val phoneCoverWidth =
                FeaturedUiUtils.dp2px((ResourceUtils.getInt(R.integer.featured_time_phone_width)))
            val phoneCoverHeight =
                FeaturedUiUtils.dp2px((ResourceUtils.getInt(R.integer.featured_time_phone_height)))
            setItemWidthAndHeight(phoneCoverWidth, phoneCoverHeight)
        }
        titleLayout?.let {
            DefaultLogger.w(getTag(), "update title -- curPos = [$curPos], id[${data.id}]")
            it.setBlendData(data, 231, 12, 32, 20)
            it.update(null,isNCMode, true)
            // Only NC mode lets the title resize itself automatically.
            if (isNCMode) {
                it.enableAutoResize()
            } else {
                it.disableAutoResize(true)
            }
        }
        mRootView?.apply {
            setOnClickListener {
                listener?.run {
                    // The click passes slideView along with a callback that plays the title jump
                    // animation once the listener invokes it.
                    onSubItemClick(getItemType(), itemViewType, curPos, data, it, slideView) {
                        startTitleJumpAnim()
                    }
                }
            }
            setOnLongClickListener {
                // The long click passes curPos for both position arguments and returns true, so
                // the event is consumed.
                listener?.onSubItemLongClick(getItemType(), curPos, curPos, data, it)
                true
            }
        }
        slideView?.apply{
            setImageCropType(getImagePreferCropBbox(itemView, isNCMode, isLeft))
            setLoadStyle(1)
            // The value returned here is the color result that later reaches the alpha-animation
            // listener as currentResult or nextResult. With MIUI blur it is a Boolean from
            // GalleryTextBlurUtil.isLight, or false when there is no bitmap. Otherwise it is a
            // color pair from GalleryTextBlurUtil.getBlendColorPair, or null when there is no
            // bitmap.
            setSlideImagePreLoadListener {
                DefaultLogger.w(this@TimeChildItem.getTag(), "curPos = [${this@TimeChildItem.curPos}], id[${data.id}], showType[${data.type}], Layout size[${width}, ${height}]")
                DefaultLogger.w(this@TimeChildItem.getTag(), "jdoe width = ${width}}, height = ${height} ,"+ FeaturedUiUtils.dp2px(228))
                val colorRegion =
                    titleLayout?.getExtractColorRegion(data.getShowType(), width > height)
                        ?: RectF(0f, 0f, 1f, 1f)
                when {
                    MiuiBlurUtils.isEnable() && MiuiBlurUtils.isEffectEnable(context) -> {
                        // Fractions are scaled to bitmap pixels. For example, a 1000×1500 bitmap
                        // with region (0, 0.6, 1, 1) gives Rect(0, 900, 1000, 1500).
                        it?.let { bitmap ->
                            GalleryTextBlurUtil.isLight(
                                bitmap, Rect(
                                    (bitmap.width * colorRegion.left).toInt(),
                                    (bitmap.height * colorRegion.top).toInt(),
                                    (bitmap.width * colorRegion.right).toInt(),
                                    (bitmap.height * colorRegion.bottom).toInt()
                                )
                            )
                        } ?: false
                    }
                    else -> {
                        it?.let { bitmap ->
                            GalleryTextBlurUtil.getBlendColorPair(
                                bitmap, Rect(
                                    (bitmap.width * colorRegion.left).toInt(),
                                    (bitmap.height * colorRegion.top).toInt(),
                                    (bitmap.width * colorRegion.right).toInt(),
                                    (bitmap.height * colorRegion.bottom).toInt()
                                )
                            )
                        }
                    }
                }
            }
            setSlideStartAlphaAnimationListener { duration, currentResult, nextResult ->
                DefaultLogger.w(this@TimeChildItem.getTag(), "curPos = [${this@TimeChildItem.curPos}], duration = [${duration}], currentResult = [${currentResult}], nextResult = [${nextResult}]")
                when {
                    // Equal results need no color change, so the listener returns null at once.
                    currentResult == nextResult -> {
                        DefaultLogger.d(this@TimeChildItem.getTag(), "curPos = [${this@TimeChildItem.curPos}], startAlphaAnimation return, because result is same")
                        return@setSlideStartAlphaAnimationListener null
                    }
                    // In blur mode, true animates from DEFAULT_BLEND_COLOR to
                    // DEFAULT_BLEND_COLOR_DARK and false animates the other way. Both entries of
                    // the two-color array are blended. A duration of 0 or less applies the new
                    // effect at once.
                    nextResult is Boolean -> {
                        if (duration > 0) {
                            val curColors = if (nextResult) GalleryTextBlurUtil.DEFAULT_BLEND_COLOR else GalleryTextBlurUtil.DEFAULT_BLEND_COLOR_DARK
                            val nextColors = if (nextResult) GalleryTextBlurUtil.DEFAULT_BLEND_COLOR_DARK else GalleryTextBlurUtil.DEFAULT_BLEND_COLOR
                            val curColor1 = curColors[0]
                            val nextColor1 = nextColors[0]
                            val curColor2 = curColors[1]
                            val nextColor2 = nextColors[1]

                            // The running animator is stopped before a new one replaces it, so two
                            // animators never write title colors at the same time.
                            stopTextColorAnim()
                            val argbEvaluator1 = ArgbEvaluator()
                            val argbEvaluator2 = ArgbEvaluator()
                           textColorAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                                this.duration = duration
                                addUpdateListener {
                                    val fraction = it.animatedFraction
                                    val currentColor1 = argbEvaluator1.evaluate(fraction, curColor1, nextColor1) as Int
                                    val currentColor2 = argbEvaluator2.evaluate(fraction, curColor2, nextColor2) as Int

                                    titleLayout?.smoothUpdateColorEffect(intArrayOf(currentColor1, currentColor2))
                                }
                                start()
                            }

                        } else {
                            titleLayout?.updateColorEffect(nextResult)
                        }
                    }
                    // A null result means there is no sampled color, so the title's text color is
                    // reset with null.
                    nextResult == null -> {
                        titleLayout?.updateTextColor(null)
                    }
                    else -> {
                        // A pair holds the text color first and the shadow color second. Animating
                        // needs a previous pair to start from. Without one, or with no duration,
                        // the target pair is applied directly.
                        if (duration > 0 && currentResult != null) {
                            currentResult as Pair<*, *>
                            nextResult as Pair<*, *>
                            val curColor = currentResult.first as Int
                            val nexColor = nextResult.first as Int
                            val curShadow = currentResult.second as Int
                            val nextShadow = nextResult.second as Int
                            stopTextColorAnim()
                            val argbEvaluator1 = ArgbEvaluator()
                            val argbEvaluator2 = ArgbEvaluator()

                            textColorAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                                this.duration = duration
                                addUpdateListener {
                                    val fraction = it.animatedFraction
                                    val currentColor = argbEvaluator1.evaluate(fraction, curColor, nexColor) as Int
                                    val currentShadow = argbEvaluator2.evaluate(fraction, curShadow, nextShadow) as Int
                                    titleLayout?.updateTextColor(Pair(currentColor, currentShadow))
                                }
                                start()
                            }
                        } else {
                            // The safe cast gives null when nextResult is not a Pair, which resets
                            // the text color.
                            titleLayout?.updateTextColor(nextResult as? Pair<Int, Int>)
                        }
                     }
                }
            }
            // The cover is chosen in this order: the card's IAA cover file if it exists on disk,
            // then data.coverPath, then the first image in data.images that exists on disk.
            var cover = if (FileUtil.fileExist(data.card?.imageIaaCover?.filePath)) {
                data.card?.imageIaaCover?.filePath
            } else {
                data.coverPath
            }
            // Fall back to the first image that exists on disk
            if (cover.isNullOrEmpty() && data.images != null) {
                // indexOfFirst returns -1 when no image exists, so cover keeps its null or empty
                // value.
                val defaultCoverIndex = data.images.indexOfFirst {
                    FileUtil.fileExist(it)
                }
                if (defaultCoverIndex > -1) {
                    cover = data.images[defaultCoverIndex]
                }
            }
            coverPath = cover
            // Everything below runs only when the chosen cover exists on disk. Otherwise the
            // cover, carousel and segment keep their earlier state.
            if (FileUtil.fileExist(coverPath)) {
                val isChangeMedia =
                    if (FileUtil.fileExist(data.card?.imageIaaCover?.filePath)) {
                        setCover(data.card?.imageIaaCover)
                    } else {
                        setCover(PreferUtil.buildDefaultImagePreferInfo(coverPath))
                    }
                // When setCover returns true, or the loaded media count differs from
                // data.mediaCount, the carousel is paused, cleared and marked as not loaded. The
                // next playImage call then fetches fresh data.
                if (isChangeMedia || getMediaInfos().size != data.mediaCount) {
                    pauseImage()
                    clearMediaInfos()
                    isCarouselDataLoader.set(false)
                }

                if (data.showSegment()){
                    // A file-scheme cover is passed through Scheme.FILE.crop; any other value is
                    // used as it is. imagePath is used only to check for emptiness.
                    val imagePath = if (Scheme.ofUri(coverPath) == Scheme.FILE) {
                        Scheme.FILE.crop(coverPath)
                    } else {
                        coverPath
                    }
                    if (imagePath.isNullOrEmpty()) {
                        clearSegment()
                    } else {
                        val imageNoDrawn = data.segmentPath
                        if (imageNoDrawn.isNullOrEmpty()) {
                            clearSegment()
                        } else {
                            // The segment image is loaded as a thumbnail, sized to the display
                            // size when one is known, and then handed to bindSegmentView at index
                            // 0.
                            segmentView?.let { view ->
                                BindImageHelper.bindImage(
                                    imageNoDrawn,
                                    null,
                                    DownloadType.THUMBNAIL,
                                    view,
                                    glideOptions.apply {
                                        getDisplaySize()?.also {
                                            override(it.width, it.height)
                                        }
                                    })
                                bindSegmentView(view,0, imageNoDrawn)
                            }
                        }
                    }
                }else{
                    // Items that do not show a segment have any earlier segment cleared, so a
                    // recycled cell does not keep one.
                    clearSegment()
                }
            }
        }
    }


    /**
     * end() jumps the animator to its final frame, so the title settles on the target colors.
     * Removing the listeners afterwards stops that animator from changing the title again.
     */
    fun stopTextColorAnim() {
        textColorAnimator?.end()
        textColorAnimator?.removeAllUpdateListeners()
    }

    /**
     * Restarts the jump animation on the title.
     */
    fun startTitleJumpAnim() {
        // Clearing first lets a second click restart the shared animation from the beginning.
        titleLayout?.clearAnimation()
        titleLayout?.startAnimation(titleAnimation)
    }

    override fun createView(parent: ViewGroup, isNCMode: Boolean): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.time_child_item, parent, false).apply {
            // The inflated view gets its parent's lifecycle owner, because the view is not
            // attached yet and cannot find one by itself.
            setViewTreeLifecycleOwner(parent.findViewTreeLifecycleOwner())
        }
    }

    fun getItemType(): MultiItemType {
        return MultiItemType.TIME
    }


    /**
     * isNeedToPlay is set before loading, so data that arrives later in updateCarouselData still
     * starts the show. With no bound item, nothing is requested.
     */
    override fun playImage() {
        DefaultLogger.d(getTag(), "cytest curPos=$curPos  playImage isCarouselDataLoader:${isCarouselDataLoader.get()}")
        isNeedToPlay.set(true)
        if (!isCarouselDataLoader.get()) {
            mItemData?.let {
                DefaultLogger.w(getTag(), "cytest playImage")
                getCarouselData(it.albumId, getItemType())
            }
        } else {
            slideView?.startSliderShow()
        }
    }

    override fun pauseImage() {
        DefaultLogger.d(getTag(), "curPos=$curPos  pauseImage")
        // Clearing the flag stops a data load that is still pending from starting playback. Any
        // title color animation is ended at its target colors.
        isNeedToPlay.set(false)
        slideView?.pauseSliderShow()
        stopTextColorAnim()
    }

    override fun updateCarouselData(preferInfoList: List<ImagePreferInfo>) {
        this.isCarouselDataLoader.set(true)
        // The carousel starts at the current cover so the first frame matches it. For example, if
        // the cover is the third entry, loadIndex is 2; if it is absent, -1 becomes 0.
        var loadIndex = preferInfoList.indexOfFirst { it.filePath == coverPath }
        if (loadIndex >= preferInfoList.size || loadIndex < 0) {
            loadIndex = 0
        }
        slideView?.setLoadIndex(loadIndex)
        DefaultLogger.fd(
            getTag(),
            "item ID : ${mItemData?.id}" + "updateMedias size: ${preferInfoList.size}"
        )
        // The carousel receives a new mutable copy of the list.
        slideView?.updateMedias(preferInfoList.toMutableList())

        if (isNeedToPlay.get()) {
            slideView?.startSliderShow()
        }
    }

    private fun getImagePreferCropBbox(
        itemView: View,
        isNCMode: Boolean,
        isLeft: Boolean
    ): ImageCropBBox {
        DefaultLogger.d(getTag(), "isNCMode:$isNCMode isLeftItem:$isLeft, isLandMode:${MiscUtil.isLandMode(itemView.context)}")
        // A 1:1 crop is used only in NC mode in landscape; every other case uses 2:3.
        return if (isNCMode) {
            if (MiscUtil.isLandMode(itemView.context)) {
                ImageCropBBox.CROP_BBOX_1_1
            } else {
                ImageCropBBox.CROP_BBOX_2_3
            }
        } else {
            ImageCropBBox.CROP_BBOX_2_3
        }
    }

    override fun getRootView(): View? {
        return mRootView
    }

    fun getTag(): String {
        return TimeChildItem::class.java.simpleName
    }

    fun trackTimeExpose(moduleLocation: Int, albumNum: Int, albumLocation: Int) {
        // Nothing is tracked when no item has been bound.
        if (mItemData == null) {
            return
        }
        val itemType = mItemData!!.itemType
        // A capacity of 8 with load factor 1.0 holds the seven entries without resizing.
        val params = HashMap<String?, Any?>(8, 1.0f)
        val trackUtils = FeaturedTrackUtils
        params["tip"] = trackUtils.getCardTip(itemType)
        params["module"] = itemType.title
        params["module_location"] = moduleLocation
        val title = trackUtils.getTitle(mItemData!!.title)
        params["album_name"] = title
        params["album_num"] = albumNum
        params["album_location"] = albumLocation
        params["album_status"] = "正常"
        trackUtils.trackExpose(params as Map<String, Any>)
    }

    override fun onVisible(moduleLocation: Int, albumNum: Int, albumLocation: Int) {
        super.onVisible(moduleLocation, albumNum, albumLocation)
        // Each visibility event reports an expose after the base handling runs.
        trackTimeExpose(moduleLocation, albumNum, albumLocation)
    }
}
