/*
 * Draws a list of bitmaps into one grid bitmap of fixed width, with nearly square cells on a
 * background of the theme color, and reports the result through an optional listener.
 * generateCollageBitmap lays out the cells and scales each bitmap into its cell. It then passes
 * the result to checkBitmap, which compares the pixels against getBackgroundColor. The color is
 * kept in two shared fields that only the synchronized getter touches, and it is refreshed when
 * night mode changes.
 */
package com.miui.gallery.util

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.ceil

object MultiImageProducer {
    private var sBackgroundColor = -1
    private var sLastNightMode = 0

    interface OnImageMergeListener {
        fun onMergeComplete(bitmap: Bitmap)
        fun onMergeError(e: Exception)
    }

    fun generateCollageBitmap(
        bitmapList: CopyOnWriteArrayList<Bitmap>,
        column: Int,
        padding: Int,
        bitmapSize: Int,
        isRtl: Boolean,
        listener: OnImageMergeListener?
    ): Bitmap? {
        // With bitmapSize 1000, column 3 and padding 10: (1000 - 20) / 3 = 326.67, so cellSize is
        // 326 and cellHeight is 327.
        val cellWidth = (bitmapSize - ((column - 1) * padding)).toFloat() / column
        var cellSize = cellWidth.toInt()
        return try {
            val cellHeight = ceil(cellWidth).toInt()
            // This rounds up, so 7 bitmaps in 3 columns need 3 rows.
            val row = (bitmapList.size + column - 1) / column
            // Same example with 3 rows: (327 + 10) * 3 - 10 = 1001.
            val collageBitmapHeight = (cellHeight + padding) * row - padding
            // An empty list gives zero rows and a height of -padding, so with padding >= 0 it
            // returns here.
            if (bitmapSize <= 0 || collageBitmapHeight <= 0) {
                return null
            }
            val collageBitmap = Bitmap.createBitmap(
                bitmapSize,
                collageBitmapHeight,
                Bitmap.Config.ARGB_8888
            )

            // Spread leftover width into the gaps, or shrink the cells if they overflow
            var gap = padding.toFloat()
            // This is the width a row actually takes up, and it stays close to bitmapSize because
            // cellWidth was derived from it.
            val paddingGap = (cellWidth * column) + (padding * (column - 1))
            if (paddingGap < bitmapSize) {
                gap += (bitmapSize.toFloat() - paddingGap) / (column - 1)
            } else if (paddingGap > bitmapSize) {
                cellSize -= ((paddingGap - bitmapSize) / column).toInt()
            }

            val collageCanvas = Canvas(collageBitmap)
            collageCanvas.drawColor(getBackgroundColor())

            var left = 0f
            var top = 0f
            var num = 0
            val matrix = Matrix()
            for (bitmap in bitmapList) {
                num += 1
                // The bitmap is first scaled to whole pixels, 326 x 327. The matrix then stretches
                // the width by cellWidth / 326, so each tile covers the exact fractional cell
                // width.
                val bg = Bitmap.createScaledBitmap(bitmap, cellSize, cellHeight, true)
                val scaleW: Float = (cellWidth / bg.width.toFloat())
                val scaleH: Float = (cellHeight.toFloat() / bg.height.toFloat())
                matrix.reset()
                matrix.setScale(scaleW, scaleH)
                if (isRtl) {
                    // This mirrors the x position: the first cell starts at 1000 - 326.67 =
                    // 673.33.
                    matrix.postTranslate(
                        (bitmapSize.toFloat() - (left + cellWidth)),
                        top
                    )
                } else {
                    matrix.postTranslate(left, top)
                }
                collageCanvas.drawBitmap(bg, matrix, null)
                left += cellWidth + gap
                // After every column-th bitmap, the next one starts a new row at the left edge.
                if (num % column == 0) {
                    left = 0f
                    top += cellHeight + gap
                }
            }
            // A collage whose pixels all still equal the background counts as a failure.
            if (!checkBitmap(collageBitmap)) {
                listener?.onMergeError(Exception("bitmap is error"))
                return null
            }
            listener?.onMergeComplete(collageBitmap)
            // The caller's list is emptied only after a successful merge.
            bitmapList.clear()
            collageBitmap
        } catch (e: Exception) {
            listener?.onMergeError(e)
            null
        }
    }

    fun checkBitmap(bitmap: Bitmap): Boolean {
        if (bitmap.byteCount <= 0) {
            return false
        }
        val width = bitmap.width
        val height = bitmap.height
        // Copies every pixel: 1000 x 1001 needs about 4 MB of ints.
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        var isBlack = true
        for (i in pixels.indices) {
            if (pixels[i] != getBackgroundColor()) {
                isBlack = false
                break
            }
        }
        return !isBlack
    }

    /**
     * The color is reloaded from resources when the stored value is negative, as the starting -1
     * is, or when the night-mode bits of uiMode differ from those seen at the last load.
     */
    @Synchronized
    fun getBackgroundColor(context: Context = GalleryApp.sGetAndroidContext()): Int {
        val nightMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        if (sBackgroundColor < 0 || nightMode != sLastNightMode) {
            sBackgroundColor = context.getColor(R.color.homepage_content_bg)
            sLastNightMode = nightMode
        }
        return sBackgroundColor
    }
}
