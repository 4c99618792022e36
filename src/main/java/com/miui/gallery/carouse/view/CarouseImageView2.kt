/*
 * Loads one carousel picture into an image view and reports when it is ready. bindImage skips the
 * load when the path is unchanged and builds Glide options sized from the view or the screen, with
 * a face-region crop when the format allows region decoding. On success it caches the bitmap. It
 * can also run preloadBlock on an IO coroutine and store its return value in result before
 * successBlock runs on the main thread. inValid is cleared when a bind starts and set again on
 * each way out; clear() drops the cached state so the next bind reloads.
 */
package com.miui.gallery.carouse.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.miui.gallery.BaseConfig
import com.miui.gallery.R
import com.miui.gallery.biz.prefer.data.bean.ImageCropBBox
import com.miui.gallery.card.ui.imageprefer.ImagePreferInfo
import com.miui.gallery.glide.GlideOptions
import com.miui.gallery.glide.load.RegionConfig
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.glide.util.FaceRegionRectF
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.util.BitmapUtils
import com.miui.gallery.util.glide.BindImageHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.math.min

class CarouseImageView2(context: Context) : AppCompatImageView(context) {
    /**
     * Set before the load finishes, so a second bind with the same path returns early even while
     * the first load is still pending.
     */
    var mUri: String? = null

    var mBitmap: Bitmap? = null

    /**
     * Return value of preloadBlock, written on the main thread just before successBlock runs so
     * that callback can read it.
     */
    var result:Any? = null

    private var asyncUpdateJob: Job? = null

    /**
     * Cleared at the start of bindImage and set true on every way out: null path, unchanged path,
     * load success or load failure.
     */
    var inValid = false

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        //如果是rv复用，可能存在需要重新设置bitmap的情况，简单cover图放在这里不合适
        mBitmap?.let {
            setImageBitmap(it)
        }
    }

    fun bindImage(microThumb: Boolean,
                  imagePreferInfo: ImagePreferInfo?,
                  imageCropBBox: ImageCropBBox?,
                  loopType: Int,
                  successBlock:(() -> Unit)? = null,
                  failedBlock:(() -> Unit)? =  null,
                  preloadBlock: ((bitmap: Bitmap?) ->Any?)? = null
    ){
        inValid = false
        val uri: String? = imagePreferInfo?.filePath
        if (uri == null) {
            //use default cover
            DefaultLogger.d(TAG, "bindImage uri == null use empty cover")
            // A null path shows the default empty cover but leaves mUri untouched, so the previous
            // path still counts for the unchanged-path check.
            setImageResource(R.drawable.pinned_gallery_default_empty_cover)
            inValid = true
            return
        }else {
            // not change uri, do not reload
            if (mUri == uri) {
                inValid = true
                return
            }
            mUri = uri
        }
        val requestOptions: GlideOptions? = if (microThumb) GlideOptions.microThumbOf() else null
        BindImageHelper.bindImage(mUri, DownloadType.THUMBNAIL, this,
            getCropGlideOptions(imagePreferInfo, loopType, imageCropBBox), requestOptions,
            object : BindImageHelper.OnImageLoadingCompleteListener{
                override fun onLoadingBitmapComplete(filePath: String?, inputImage: Bitmap?) {
                    mBitmap = inputImage
                    DefaultLogger.d(TAG, "bindImage uri = [$uri] success this=${this@CarouseImageView2.hashCode()}")
                    if (preloadBlock != null) {
                        //如果不为空，则开协程执行预处理逻辑
                        val preCaseJob = asyncUpdateJob
                        // Cancelling the earlier job also stops its main-thread step if that step
                        // has not begun, so a stale result is not written over the new one.
                        if (preCaseJob != null && preCaseJob.isActive) {
                            //关闭上个预处理逻辑
                            preCaseJob.cancel()
                        }
                        // preloadBlock runs on the IO dispatcher; its value is then handed to the
                        // main dispatcher, where result is set before successBlock is invoked.
                        asyncUpdateJob = CoroutineScope(Dispatchers.IO).launch {
                            val asyncJobResult = preloadBlock(inputImage)
                            launch(Dispatchers.Main) {
                                DefaultLogger.d(TAG, "preloadBlock result = [$asyncJobResult]")
                                result = asyncJobResult
                                successBlock?.invoke()
                            } }
                    }else {
                        successBlock?.invoke()
                    }

                    inValid = true

                }

                override fun onLoadingFailed() {
                    DefaultLogger.d(TAG, "bindImage uri = [$uri] failed")
                    failedBlock?.invoke()
                    inValid = true
                }
            })
    }

    fun getCropGlideOptions(imagePreferInfo: ImagePreferInfo?, loopType:Int, imageCropBBox: ImageCropBBox?): RequestOptions {
        DefaultLogger.d(TAG, "getCropGlideOptions imagePreferInfo = [$imagePreferInfo]")
        // Returns the plain sized options when there is no info, when the mime type is not
        // region-decodable, or, further down, when the region fails isValidRegion.
        if (imagePreferInfo == null || !BitmapUtils.isRegionDecoderSupported(imagePreferInfo.mimeType)) {
            DefaultLogger.d(TAG, "getCropGlideOptions isRegionDecoderSupported false, mimeType = [${imagePreferInfo?.mimeType}]")
            return getGlideOptions(loopType)
        }
        val faceRect: FaceRegionRectF? = imagePreferInfo.getImageFaceRect(imageCropBBox)
        DefaultLogger.d(TAG, "getCropGlideOptions imageCropBBox = [$imageCropBBox], faceRegionRectF = [$faceRect]")
        // Rotating by the image orientation and then setting isRotated keeps this block from
        // rotating the same rect object a second time.
        if ( faceRect != null  && !faceRect.isRotated) {
            // 人脸框需要补齐为正的再传进去，如有需要，可以在RegionDecoder内部做旋转，然而原来并不是这样
            val rotateRect: FloatArray =FaceRegionRectF.rotate(faceRect.left, faceRect.top, faceRect.right, faceRect.bottom, imagePreferInfo.orientation)
            faceRect.left = rotateRect[0]
            faceRect.top = rotateRect[1]
            faceRect.right = rotateRect[2]
            faceRect.bottom = rotateRect[3]
            faceRect.isRotated = true
        }
        if (!FaceRegionRectF.isValidRegion(faceRect)) {
            DefaultLogger.d(TAG, "getCropGlideOptions isValidRegion false")
            return getGlideOptions(loopType)
        }
        val options: GlideOptions = getGlideOptions(loopType)
        options.decodeRegion(RegionConfig.of(faceRect))
        return options
    }

    fun getGlideOptions(loopType: Int): GlideOptions {
        var width = 0
        var height = 0
        if (isShown) {
            // 已经实际显示了, 要做一下防护, 防止ImageView比屏幕大
            val viewMinSize = min(this.width.toDouble(), this.height.toDouble())
            // For example, a 300x400 view on a 1080x2400 screen gives 300x300; before it is shown,
            // the same screen gives 1080x1080.
            width = min(BaseConfig.ScreenConfig.getScreenWidth().toDouble(), viewMinSize).toInt()
            height = min(BaseConfig.ScreenConfig.getScreenHeight().toDouble(), viewMinSize).toInt()
        } else {
            // 还没显示, 就给个差不多的就行, 不求绝对保险, 最后显示的时候自己还会重新取大小校正
            width = min(BaseConfig.ScreenConfig.getScreenWidth().toDouble(), BaseConfig.ScreenConfig.getScreenHeight().toDouble()).toInt()
            height = min(BaseConfig.ScreenConfig.getScreenWidth().toDouble(), BaseConfig.ScreenConfig.getScreenHeight().toDouble()).toInt()
        }
        // loopType 1 starts from the micro-thumb options and any other value from the big-photo
        // options; both then get the same size, center crop, no disk cache and empty-cover error
        // image.
        val options: GlideOptions = if (loopType == 1) {
            GlideOptions.microThumbOf()
                .override(width, height)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.drawable.pinned_gallery_default_empty_cover)
        } else {
            GlideOptions.bigPhotoOf()
                .override(width, height)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.drawable.pinned_gallery_default_empty_cover)
        }
        return options
    }


    /**
     * inValid and any running preload job are left as they are.
     */
    fun clear() {
        mBitmap = null
        mUri = null
        result = null
    }

    companion object {
        private const val TAG = "GalleryCarouseView2"
    }
}
