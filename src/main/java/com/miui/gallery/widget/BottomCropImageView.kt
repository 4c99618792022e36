/*
 * An image view that, on every measure, builds a matrix scaling its drawable to cover the padded
 * content area. A relatively taller image fills the width and is aligned to the bottom. Any other
 * image fills the height and is centered horizontally. Nothing is applied when the drawable has no
 * positive intrinsic size or the content area is empty.
 */
package com.miui.gallery.widget

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.widget.ImageView
import com.miui.gallery.util.BuildUtil

class BottomCropImageView(context: Context, set: AttributeSet?) : WHRatioRoundedImageView(context, set) {

    var TAG = "BottomCropImageView"

    /**
     * Reused across measures and reset before each rebuild.
     */
    private val mMatrix = Matrix()

    init {
        // onMeasure only applies its matrix while the scale type is still MATRIX, so setting
        // another scale type turns this cropping off.
        scaleType = ImageView.ScaleType.MATRIX
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val drawable = drawable
        if (null != drawable && scaleType === ImageView.ScaleType.MATRIX) {
            val dwidth = drawable.intrinsicWidth
            val dheight = drawable.intrinsicHeight
            if (dwidth > 0 && dheight > 0) {
                mMatrix.reset()
                val vwidth = measuredWidth - paddingLeft - paddingRight
                val vheight = measuredHeight - paddingTop - paddingBottom

                if (vwidth > 0 && vheight > 0) {
                    val scale: Float
                    val dx: Float
                    var dy: Float
                    // Compares aspect ratios by cross-multiplying integers. The result is true
                    // when the drawable is relatively taller than the view.
                    if (dwidth * vheight < vwidth * dheight) {
                        scale = vwidth / dwidth.toFloat()
                        dx = 0f
                        // Example: a 100x200 drawable in a 300x300 area gives scale 3 and a scaled
                        // height of 600. Then dy is -300, so the image's bottom meets the view's
                        // bottom. On tablets dy is -240, which leaves 60px of the bottom cut off
                        // instead.
                        dy = (vheight - dheight * scale)
                        if (BuildUtil.isTablet()) {
                            dy *= 0.8f
                        }
                    } else {
                        scale = vheight / dheight.toFloat()
                        // Example: a 400x100 drawable in a 300x300 area gives scale 3 and a width
                        // of 1200. Then dx is -450, which centers the image.
                        dx = (vwidth - dwidth * scale) * 0.5f
                        dy = 0f
                    }
                    // Scaling comes before translating, so dx and dy are in view pixels.
                    mMatrix.postScale(scale, scale)
                    mMatrix.postTranslate(dx, dy)
                    imageMatrix = mMatrix
                }
            }
        }
    }
}
