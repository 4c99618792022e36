/*
 * Rescales an encoded image by a factor and re-encodes it in memory, returning the bytes as a
 * fresh input stream. The image is decoded in full and drawn, stretched to fit, onto a new
 * ARGB_8888 bitmap of the scaled size. That bitmap is then compressed at quality 100, as JPEG or
 * lossless WebP depending on the MIME type.
 */
package com.miui.gallery.journal.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream

/**
 * Scaled sizes are truncated by toInt, so width 1001 with scale 0.5 gives 500; a size that
 * truncates to 0 makes createBitmap throw.
 */
public object ImageUtils {

    // 按比例缩放图片，返回压缩后的输入流
    public fun compressImgSize(stream: InputStream?, scale: Double, mimeType: String): InputStream {
        // 获取原始图片
        val oldBitmap = BitmapFactory.decodeStream(stream)
        // 新建一个按比例缩放后大小的图片容器
        val newBitmap = Bitmap.createBitmap(
            (oldBitmap.width * scale).toInt(),
            (oldBitmap.height * scale).toInt(),
            Bitmap.Config.ARGB_8888
        )
        // 新建一个画布
        val canvas = Canvas(newBitmap)
        // 将大图通过画布绘制成小图
        canvas.drawBitmap(
            oldBitmap,
            null,
            Rect(0, 0, (oldBitmap.width * scale).toInt(), (oldBitmap.height * scale).toInt()),
            null
        )
        // 将压缩后的 Bitmap 转换成输入流
        val outputStream = ByteArrayOutputStream()
        // Only the exact string image/jpg selects JPEG; any other MIME type, including image/jpeg
        // or image/png, is written as lossless WebP.
        if ("image/jpg" == mimeType) {
            // 可以根据需要设置压缩格式和质量
            // 对于 JPEG 图片，quality 参数范围是 0 到 100，值越小质量越低，文件越小
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
        } else {
            // 可以根据需要设置压缩格式和质量
            newBitmap.compress(Bitmap.CompressFormat.WEBP_LOSSLESS, 100, outputStream)
        }
        // The whole encoded result stays in memory, and the returned stream reads from a copy of
        // the output buffer.
        val compressedInputStream = ByteArrayInputStream(outputStream.toByteArray())
        return compressedInputStream
    }

}
