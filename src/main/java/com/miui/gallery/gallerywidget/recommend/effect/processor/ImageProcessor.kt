/*
 * Scales a bitmap to fill a target size while keeping its aspect ratio, and centres it so any
 * overflow is split evenly on both sides. draw gets its matrix from centerCrop and draws through
 * one shared, lazily created paint. The matrix only scales and shifts, so any actual cropping
 * comes from the canvas bounds.
 */
package com.miui.gallery.gallerywidget.recommend.effect.processor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import com.miui.gallery.util.logger.DefaultLogger

/**
 * 图片处理类，对要绘制的bitmap进行裁剪 center_crop
 */
class ImageProcessor {
    companion object {
        private const val TAG = "Recommend_ImageProcessor"
    }

    /**
     * Created on first use and reused by every draw; filtering smooths the scaled bitmap.
     */
    val bitmapPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    }

    /**
     * 绘制bitmap
     * @param width 目标宽度
     * @param height 目标高度
     */
    fun draw(canvas: Canvas, bitmap: Bitmap, width: Int, height: Int) {
        DefaultLogger.w(TAG, "draw bitmap :[$width * $height]")
        canvas.drawBitmap(bitmap, centerCrop(bitmap, width, height), bitmapPaint)
    }

    /**
     *  CenterCrop实现，先进行缩放，再偏移处理
     *
     *  @param inBitmap Bitmap to crop.
     *  @param targetWidth 目标宽度
     *  @param targetHeight 目标高度
     *  @return  操作matrix
     */
    fun centerCrop(inBitmap: Bitmap, targetWidth: Int, targetHeight: Int): Matrix {
        var scale: Float
        var dx = 0f
        var dy = 0f
        val matrix = Matrix()

        // An exact size match needs no transform, so the identity matrix is returned.
        if (inBitmap.width == targetWidth && inBitmap.height == targetHeight) {
            return matrix
        }

        // Compares aspect ratios by cross-multiplying, which avoids integer division. Example:
        // 400x300 into 200x200 gives 80000 > 60000, so scale = 200/300 ≈ 0.667, the scaled width
        // is about 266.7 and dx ≈ -33.3.
        if (inBitmap.width * targetHeight > inBitmap.height * targetWidth) {
            // 宽度超出 [ inBitmap.width / targetWidth > inBitmap.height / targetHeight]
            // 以高度调整scale,X方向偏移
            scale = targetHeight / inBitmap.height.toFloat()
            dx = (targetWidth - inBitmap.width * scale) * 0.5f
        } else {
            // 高度超出，以宽度调整scale,Y方向偏移
            scale = targetWidth / inBitmap.width.toFloat()
            dy = (targetHeight - inBitmap.height * scale) * 0.5f
        }

        // Scaling is set before translating so the offset stays in target pixels. Offsets are
        // rounded to whole pixels, so -33.3 becomes -33.
        matrix.setScale(scale, scale)
        // round 四舍五入
        matrix.postTranslate(Math.rint(dx.toDouble()).toFloat(), Math.rint(dy.toDouble()).toFloat())

        DefaultLogger.w(TAG, "centerCrop matrix[$matrix]")
        return matrix
    }
}
