/*
 * Decodes a photo from its local path, rotates it by its EXIF orientation and passes it to
 * PreProcessManager.checkBitmap. Also offers a plain decode and an aspect-preserving resize, and
 * guards one-time setup of PreProcessManager. init and release are synchronized and share the
 * volatile isInit flag, so release only tears down after an init that succeeded.
 */
package com.miui.gallery.ai.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.ai.bean.AiSelectPhotoItem
import com.miui.gallery.ai.preprocess.PreProcessManager
import com.miui.gallery.util.BitmapUtils
import com.miui.gallery.util.logger.logw

import java.io.File

object PhotoFilterUtil {
    /**
     * One BitmapFactory.Options with default settings, created on first use and shared by every
     * decode in this object.
     */
    val NORMAL_OPTIONS: BitmapFactory.Options by lazy { BitmapFactory.Options() }

    @Volatile
    private var isInit = false

    @Synchronized
    fun init(): Boolean {
        if (!isInit) {
            // isInit takes PreProcessManager's own result, so a failed init leaves it false and
            // the next call tries again.
            isInit = PreProcessManager.instance.init()
        }
        return isInit
    }

    @Synchronized
    fun release() {
        if (isInit) {
            isInit = false
            PreProcessManager.instance.release()
        }
    }

    /**
     * Returns false for an empty path, a missing file or a directory, a decode or rotate
     * exception, a null result, or a zero width or height. Only a usable rotated bitmap reaches
     * PreProcessManager.checkBitmap, together with the caller's bitmap, and that call's result is
     * returned.
     */
    fun filterPhoto(item: AiSelectPhotoItem, bitmap: Bitmap?): Boolean {
        if (TextUtils.isEmpty(item.localPath)) {
            return false
        }
        val path = item.localPath
        val file = File(path!!)
        if (!file.exists() || file.isDirectory) {
            return false
        }
        val bitmapForProcess: Bitmap? = try {
            // Rotation uses Glide's shared bitmap pool and the item's stored EXIF orientation, so
            // the checked pixels follow the photo's recorded orientation.
            TransformationUtils.rotateImageExif(
                Glide.get(GalleryApp.sGetAndroidContext()).bitmapPool,
                BitmapUtils.safeDecodeBitmap(path, NORMAL_OPTIONS, null),
                item.exifOrientation
            )
        } catch (e: Exception) {
            "decode bimap fail,path is $path".logw("PhotoFilterUtil")
            return false
        }
        if (bitmapForProcess == null) {
            return false
        }
        if (bitmapForProcess.width != 0 && bitmapForProcess.height != 0) {
            return PreProcessManager.instance.checkBitmap(bitmapForProcess, bitmap)
        }
        return false
    }

    fun safeDecodeBitmap(path: String): Bitmap? {
        return try {
            // Any exception from decoding is logged and turned into null, so callers handle a
            // single null case.
            BitmapUtils.safeDecodeBitmap(path, NORMAL_OPTIONS, null)
        } catch (e: Exception) {
            "safeDecodeBitmap:decode bimap fail,path is $path".logw("PhotoFilterUtil")
            null
        }
    }

    // Scales the bitmap to fit inside the display size, keeping its aspect ratio
    fun resize(image: Bitmap, displayW: Int, displayH: Int): Bitmap {
        val limitedDisplayH: Int
        val limitedDisplayW: Int
        // A zero or negative display size returns the original bitmap unscaled.
        if (displayH <= 0 || displayW <= 0) {
            return image //外界参数有错，不做任何处理
        }

        val ratio = image.width.toFloat() / image.height
        val displayRatio = displayW.toFloat() / displayH
        // The limiting side comes from comparing aspect ratios. A 4000x3000 image (1.33) in a
        // 1080x1920 display (0.56) takes the else branch and becomes 1080x810; a 1000x2000 image
        // (0.5) there becomes 960x1920. Smaller images are scaled up the same way.
        if (displayRatio > ratio) {
            limitedDisplayH = displayH
            limitedDisplayW = (ratio * displayH).toInt()
        } else {
            limitedDisplayW = displayW
            limitedDisplayH = (displayW / ratio).toInt()
        }
        // The input bitmap is not recycled here; the caller keeps ownership of it.
        return Bitmap.createScaledBitmap(image, limitedDisplayW, limitedDisplayH, true)
    }
}
