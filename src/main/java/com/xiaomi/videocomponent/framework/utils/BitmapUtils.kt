/*
 * Crops an oversized bitmap to the current screen size and rescales it. It also wraps three
 * Android bitmap factory calls in retry loops. clipBitmap converts screen size, scale and pan
 * offsets into a crop window in bitmap pixels, then sends it through safeCreateMatrixBitmap twice:
 * once to cut, once to scale with a Matrix. Each safe* method just forwards to its try*
 * counterpart, which catches OutOfMemoryError, runs System.gc(), sleeps 200 ms and tries once
 * more. MAX_BITMAP_SIZE is read once, when the object is first initialized.
 */
package com.xiaomi.videocomponent.framework.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import kotlin.math.max

/**
 * description: 图片处理相关工具类
 */

object BitmapUtils {

    @JvmField
    var MAX_BITMAP_SIZE = getMaxCanvasBitmapSize()

    private const val TAG = "BitmapUtils"

    /**
     * Reads the hwui texture allocation property with a 100 MiB default, and never returns less
     * than 100 MiB (104,857,600 bytes), so a smaller device value is raised to that floor.
     */
    fun getMaxCanvasBitmapSize(): Int {
        val size =
            WLReflect.getSystemPropertiesInt("ro.hwui.max_texture_allocation_size", 100 * 1024 * 1024)
        return max(size, 100 * 1024 * 1024)
    }

    /**
     * 如果滤镜效果超过屏幕尺寸，则会进行剪切
     */
    fun clipBitmap(
        context: Context?,
        resultBitmap: Bitmap,
        resultWidth: Int,
        resultHeight: Int,
        scale: Float,
        offsetX: Float,
        offsetY: Float
    ): Bitmap? {
        //计算当前旋转方向下的屏幕尺寸
        val screenWidth = DeviceUtils.getScreenWidthByRotation(context)
        val screenHeight = DeviceUtils.getScreenHeightByRotation(context)

        var resultBitmapClip: Bitmap?
        if (screenWidth == 0 || screenHeight == 0 || resultWidth == 0 || resultHeight == 0) {
            // Zero sizes skip clipping and return the input bitmap itself, not a copy.
            return resultBitmap
        }

        var resultWidthClip = resultWidth
        var resultHeightClip = resultHeight

        var measureSizeOffsetX = 0  //长度裁剪偏移

        var measureSizeOffsetY = 0  //高度裁剪偏移

        //裁剪长度
        if (resultWidth > screenWidth) {
            // Starts from half the excess, which centres the window, then subtracts the caller's
            // pan. Example: resultWidth 2000, screenWidth 1080, offsetX 100 gives 920/2 - 100 =
            // 360.
            measureSizeOffsetX = (resultWidth - screenWidth) / 2 - offsetX.toInt()
            resultWidthClip = screenWidth
        }
        //裁剪高度
        if (resultHeight > screenHeight) {
            measureSizeOffsetY = (resultHeight - screenHeight) / 2 - offsetY.toInt()
            resultHeightClip = screenHeight
        }

        //计算裁剪起点
        var clipStartX = (measureSizeOffsetX / scale).toInt() * 2
        var clipStartY = (measureSizeOffsetY / scale).toInt() * 2

        clipStartX = max(clipStartX, 0)
        clipStartY = max(clipStartY, 0)

        //计算裁剪尺寸
        var clipWidth = ((resultWidthClip / scale).toInt()) * 2
        var clipHeight = ((resultHeightClip / scale).toInt()) * 2

        // Trims the window so it ends at the bitmap's right or bottom edge.
        if (clipStartX + clipWidth > resultBitmap.width) {
            clipWidth = resultBitmap.width - clipStartX
        }

        if (clipStartY + clipHeight > resultBitmap.height) {
            clipHeight = resultBitmap.height - clipStartY
        }
        // First pass cuts the window without a matrix; if it yields null, clipBitmap returns null.
        resultBitmapClip = safeCreateMatrixBitmap(
            resultBitmap,
            clipStartX,
            clipStartY,
            clipWidth,
            clipHeight
        ) ?: return null
        // Second pass scales the cut region by scale on both axes with filtering; its result, null
        // included, is returned.
        val matrix = Matrix()
        matrix.postScale(scale, scale)
        resultBitmapClip =
            safeCreateMatrixBitmap(
                resultBitmapClip!!,
                0,
                0,
                resultBitmapClip.width,
                resultBitmapClip.height,
                matrix,
                true
            )
        return resultBitmapClip
    }

    fun safeCreateBitmap(width: Int, height: Int, config: Bitmap.Config): Bitmap? {
        return tryCreateBitmap(width, height, config)
    }

    fun tryCreateBitmap(width: Int, height: Int, config: Bitmap.Config): Bitmap? {
        // Sizes are raised to at least 1. There are at most two attempts: an OutOfMemoryError
        // triggers gc and a 200 ms pause before the retry. Any other Throwable, or an interrupted
        // sleep, stops at once, and the method then returns null.
        val w = Math.max(1, width)
        val h = Math.max(1, height)

        var tryCount = 0
        while (tryCount < 2) {
            try {
                val bitmap = Bitmap.createBitmap(w, h, config)
                if (null != bitmap) {
                    return bitmap
                }
            } catch (e: OutOfMemoryError) {
                VideoLogUtils.e(TAG, e.message)
                System.gc()
                try {
                    Thread.sleep(200)
                } catch (ie: InterruptedException) {
                    VideoLogUtils.e(TAG, e.message)
                    break
                }
            } catch (e: Throwable) {
                VideoLogUtils.e(TAG, e.message)
                break
            }
            tryCount++
        }
        VideoLogUtils.d(TAG, "tryCreateBitmap return null")
        return null
    }

    fun safeCreateScaledBitmap(
        src: Bitmap,
        dstWidth: Int,
        dstHeight: Int,
        filter: Boolean
    ): Bitmap? {
        return tryCreateScaledBitmap(src, dstWidth, dstHeight, filter)
    }

    fun tryCreateScaledBitmap(
        src: Bitmap,
        dstWidth: Int,
        dstHeight: Int,
        filter: Boolean
    ): Bitmap {
        // Uses the same two-attempt retry but never returns null: if both attempts fail, src
        // itself is returned.
        val width = Math.max(1, dstWidth)
        val height = Math.max(1, dstHeight)
        var bitmap = src

        var tryCount = 0
        while (tryCount < 2) {
            try {
                val scaled = Bitmap.createScaledBitmap(src, width, height, filter)
                if (null != scaled) {
                    bitmap = scaled
                    break
                }
            } catch (e: OutOfMemoryError) {
                VideoLogUtils.e(TAG, e.message)
                System.gc()
                try {
                    Thread.sleep(200)
                } catch (ie: InterruptedException) {
                    VideoLogUtils.e(TAG, e.message)
                    break
                }
            } catch (e: Throwable) {
                VideoLogUtils.e(TAG, e.message)
                break
            }
            tryCount++
        }

        VideoLogUtils.d(TAG, "tryCreateScaledBitmap $bitmap return null")
        return bitmap
    }

    fun safeCreateMatrixBitmap(
        source: Bitmap, x: Int, y: Int, width: Int, height: Int,
        m: Matrix? = null, filter: Boolean = false
    ): Bitmap? {
        // The defaults, no matrix and no filter, give a plain sub-rectangle copy, as in
        // clipBitmap's first pass.
        return tryCreateMatrixBitmap(source, x, y, width, height, m, filter)
    }

    fun tryCreateMatrixBitmap(
        source: Bitmap, x: Int, y: Int, width: Int, height: Int,
        m: Matrix?, filter: Boolean
    ): Bitmap? {
        // Only width and height are raised to 1; x and y go to Bitmap.createBitmap unchanged. Uses
        // the same retry loop and returns null on failure.
        val w = Math.max(1, width)
        val h = Math.max(1, height)

        var tryCount = 0
        while (tryCount < 2) {
            try {
                val bitmap = Bitmap.createBitmap(source, x, y, w, h, m, filter)
                if (null != bitmap) {
                    return bitmap
                }
            } catch (e: OutOfMemoryError) {
                VideoLogUtils.e(TAG, e.message)
                System.gc()
                try {
                    Thread.sleep(200)
                } catch (ie: InterruptedException) {
                    VideoLogUtils.e(TAG, e.message)
                    break
                }
            } catch (e: Throwable) {
                VideoLogUtils.e(TAG, e.message)
                break
            }
            tryCount++
        }

        VideoLogUtils.d(TAG, "tryCreateMatrixBitmap $source return null")
        return null
    }
}
