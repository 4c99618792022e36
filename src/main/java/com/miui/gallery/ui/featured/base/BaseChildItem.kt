/*
 * Serves as the base for child cells inside a featured row. Subclasses create and bind the view,
 * while this class provides thumbnail loading, carousel image loading, a lazily built blur-shadow
 * helper and sizing helpers. getCarouselData fetches a carousel image list on the IO dispatcher,
 * then hands it to updateCarouselData on the main thread, but only if no newer request has
 * replaced it. All three bindItemImage variants load thumbnails through BindImageHelper with the
 * shared request options. Only bindItemImageV2 reports back through loadImagePathSuccess and
 * loadImagePathFailed. isBigFontSize and setItemWidthAndHeight depend on getRootView and do
 * nothing useful while it is null.
 */
package com.miui.gallery.ui.featured.base

import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.RectF
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import com.miui.gallery.R
import com.miui.gallery.card.ui.imageprefer.ImagePreferInfo
import com.miui.gallery.glide.GlideOptions
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.pinned.help.PinnedBlurMaskHelper
import com.miui.gallery.pinned.help.ShadowMaskConfig
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.utils.CarouselImageSelectionUtils
import com.miui.gallery.ui.featured.view.RecyclerViewClickListener
import com.miui.gallery.util.BuildUtil
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.StringUtils
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.glide.BindImageHelper
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class BaseChildItem {

    private val TAG = "BaseChildItem"

    // request options
    val mRequestOptions = GlideOptions.microThumbOf()
        .placeholder(R.drawable.pinned_gallery_default_empty_cover)
        .error(R.drawable.pinned_gallery_default_empty_cover)
        .autoClone()

    var mItemData: BaseChildItemData? = null

    /**
     * Built on the first call to getPinnedBlurMaskHelper and reused after that.
     */
    private var mPinnedBlurMaskHelper: PinnedBlurMaskHelper? = null

    /**
     * The latest carousel request; starting a new one cancels it, and results from any other job
     * are dropped.
     */
    private var mCarouselJob: Job? = null

    var isCarouselDataLoader = AtomicBoolean(false)
        private set

    var isNeedToPlay = AtomicBoolean(false)
        private set

    /**
     * -1 leaves a dimension unchanged and 0 maps to MATCH_PARENT. For example, (0,
     * 300) gives width MATCH_PARENT and height 300 px. With no root view nothing happens.
     */
    fun setItemWidthAndHeight(width: Int, height: Int) {
        val view = getRootView() ?: return
        val layoutParam = view.layoutParams
        if (width != -1) {
            layoutParam.width = if (width == 0) ViewGroup.LayoutParams.MATCH_PARENT else width
        }
        if (height != -1) {
            layoutParam.height = if (height == 0) ViewGroup.LayoutParams.MATCH_PARENT else height
        }
        view.setLayoutParams(layoutParam)
        view.requestLayout()
    }

    /**
     * The default does nothing; subclasses may override it to react to the visible child range.
     */
    open fun onVisible(firstVisible: Int, lastVisible: Int, total: Int) {}

    /**
     * create child items view
     */
    abstract fun createView(parent: ViewGroup, isNCMode: Boolean): View

    /**
     * bind data to all function views
     * @param itemData value
     * @param position of item
     */
    abstract fun bindView(
        itemData: BaseChildItemData?,
        position: Int,
        view: View,
        total: Int,
        verticalPort: Boolean,
        isNCMode: Boolean,
        listener: RecyclerViewClickListener?,
        stickyPosition: Int
    )

    /**
     * Called on the main thread by getCarouselData with the loaded list, and only when that list
     * is non-null.
     */
    abstract fun updateCarouselData(list: List<ImagePreferInfo>)

    /**
     * While this returns null, setItemWidthAndHeight returns without change and isBigFontSize
     * returns false.
     */
    abstract fun getRootView(): View?

    abstract fun playImage()

    abstract fun pauseImage()

    /**
     * Called from bindItemImageV2 when a load succeeds, with the path the loader reports.
     */
    open fun loadImagePathSuccess(mediaId: Long?, imagePath: String?) {

    }

    /**
     * Called from bindItemImageV2 when a load fails.
     */
    open fun loadImagePathFailed(mediaId: Long?) {

    }


    fun getCarouselData(collectionId: String, type: MultiItemType) {
        // On the lite build this returns without loading, so updateCarouselData is not called from
        // here.
        if (BuildUtil.isMiuiLiteV2()) {
            return
        }
        // Cancelling the previous job keeps one load per cell; the identity check below also drops
        // late results.
        mCarouselJob?.cancel()
        mCarouselJob = CoroutineScope(Dispatchers.IO).launch {
            // Captures this coroutine's own job so the main-thread callback can tell whether it is
            // still the current request.
            val job = coroutineContext[Job]
            val filter = CarouselImageSelectionUtils.getCarouselImages(collectionId, type)
            DefaultLogger.w(TAG, "cytest getCarouselData")
            // The result is posted to the main handler. It is applied only if this job is still
            // current and not cancelled, and a null list is ignored.
            filter?.filter({ list ->
                ThreadManager.getMainHandler().post {
                    if (mCarouselJob === job && job?.isCancelled != true) {
                        list?.let { updateCarouselData(it) }
                    }
                }
            }, true)
        }
    }

    fun bindItemImage(imagePath: String?, view: AppCompatImageView?) {
        if (view == null) {
            return
        }
        // Loads the path as a thumbnail; the completion listener only logs the outcome.
        BindImageHelper.bindImage(
            imagePath,
            DownloadType.THUMBNAIL,
            view,
            mRequestOptions,
            object : BindImageHelper.OnImageLoadingCompleteListener {
                override fun onLoadingBitmapComplete(
                    path: String?,
                    bitmap: Bitmap?
                ) {
                    DefaultLogger.i(TAG, "imagePath= $imagePath  onLoadingBitmapComplete ")
                }

                override fun onLoadingFailed() {
                    DefaultLogger.e(TAG, "imagePath= $imagePath  onLoadingFailed")
                }

            })
    }

    fun bindItemImage(imagePath: String?, uri: Uri?, view: AppCompatImageView?) {
        if (view == null) {
            return
        }
        // Same as the path-only variant, but the uri is also passed to the loader.
        BindImageHelper.bindImage(
            imagePath,
            uri,
            DownloadType.THUMBNAIL,
            view,
            mRequestOptions,
            object : BindImageHelper.OnImageLoadingCompleteListener {
                override fun onLoadingBitmapComplete(
                    path: String?,
                    bitmap: Bitmap?
                ) {
                    DefaultLogger.i(TAG, "imagePath= $imagePath  onLoadingBitmapComplete ")
                }

                override fun onLoadingFailed() {
                    DefaultLogger.e(TAG, "imagePath= $imagePath  onLoadingFailed")
                }

            })
    }

    fun bindItemImageV2(mediaId: Long?, imagePath: String?, view: AppCompatImageView?) {
        // An empty path is only logged; loading still goes ahead with the uri built from mediaId.
        if (StringUtils.isEmpty(imagePath)) {
            DefaultLogger.w(TAG, "imagePath is empty and mediaId:$mediaId")
        }
        if (view == null) {
            return
        }
        BindImageHelper.bindImage(
            imagePath,
            ContentUris.withAppendedId(GalleryContract.Cloud.CLOUD_URI, mediaId ?: 0L),
            DownloadType.THUMBNAIL,
            view,
            mRequestOptions,
            object : BindImageHelper.OnImageLoadingCompleteListener {
                override fun onLoadingBitmapComplete(
                    path: String?,
                    bitmap: Bitmap?
                ) {
                    DefaultLogger.i(TAG, "imagePath= $imagePath  onLoadingBitmapComplete ")
                    loadImagePathSuccess(mediaId, path)
                }

                override fun onLoadingFailed() {
                    DefaultLogger.e(TAG, "imagePath= $imagePath  onLoadingFailed")
                    loadImagePathFailed(mediaId)
                }

            })
    }

    fun getPinnedBlurMaskHelper(
        context: Context,
        blurRadiusDp: Float = 25f
    ): PinnedBlurMaskHelper {
        // Returns the cached helper, so context and blurRadiusDp matter only on the first call.
        if (mPinnedBlurMaskHelper != null) return mPinnedBlurMaskHelper!!
        val config = ShadowMaskConfig()
        // Configures the shadow with no offset and NORMAL blur style, so it spreads evenly around
        // the shape.
        config.setShadowColor(ResourceUtils.getColor(R.color.black_15_transparent))
            .setOffXDp(0f)
            .setOffYDp(0f)
            .setBlurRadiusDp(blurRadiusDp)
            .setBlurStyle(BlurMaskFilter.Blur.NORMAL)
        mPinnedBlurMaskHelper = PinnedBlurMaskHelper(context, config)
        return mPinnedBlurMaskHelper!!
    }

    fun isValidFaceRegion(faceRegion: RectF?): Boolean {
        if (faceRegion == null) return false
        // The region is valid when any edge is non-zero: (0,0,0,0) is invalid, while (0,0,10,0) is
        // valid.
        if (faceRegion.left != 0f || faceRegion.top != 0f
            || faceRegion.right != 0f || faceRegion.bottom != 0f
        ) {
            return true
        }
        return false
    }

    fun isBigFontSize(): Boolean {
        val rootView = getRootView() ?: return false
        val context = rootView.context
        val configuration = context.resources.configuration
        val fontScale = configuration.fontScale
        // With a threshold of 1.1, a scale of 1.0 is normal and 1.15 counts as big.
        return fontScale >= 1.1
    }
}
