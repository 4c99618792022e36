/*
 * Fills the whole view with the content background colour, then erases a rounded rectangle whose
 * top edge sits one corner radius above the bottom and whose lower half hangs below the view. Only
 * the two top rounded corners of that shape fall inside the view, so a strip of height radius at
 * the bottom is cleared except for the small corner wedges at its left and right ends. Drawing
 * happens on an offscreen layer so the erase affects only this view's pixels. `setRadius` changes
 * the corner size and triggers a redraw.
 */
package com.miui.gallery.ui.featured.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View

import com.miui.gallery.R
import com.miui.gallery.util.ResourceUtils

class RoundedMaskView(context: Context, set: AttributeSet?) : View(context, set) {
    private val mMainPaint: Paint
    private val mTransPaint: Paint
    private var mCornerRadius = 0f
    protected override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val width = width.toFloat()
        val height = height.toFloat()

        // Equals `mCornerRadius`; with a radius of 24 the path spans y = height - 24 to height +
        // 24 with 24 px corners.
        val mRadius = mCornerRadius * 2 / 2
        // Path 的底部超出 View，只有上方的两个圆角落在 View 内
        val mDrawPath = Path()
        mDrawPath.addRoundRect(0f, height - mRadius, width, height + mCornerRadius, mCornerRadius, mCornerRadius, Path.Direction.CW)
        // 创建图层确保能使用混合模式
        canvas.saveLayer(0f, 0f, width, height, null, Canvas.ALL_SAVE_FLAG)
        canvas.drawRect(0f, 0f, width, height, mMainPaint)
        val mXferPaint = Paint()
        // CLEAR sets the pixels under the path to fully transparent inside the saved layer.
        mXferPaint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.CLEAR))
        mXferPaint.setAntiAlias(true)
        // 绘制圆角矩形
        canvas.drawPath(mDrawPath, mXferPaint)
        // 绘制透明的圆角矩形
        canvas.drawPath(mDrawPath, mTransPaint)
        canvas.restore()
    }

    /**
     * An unchanged radius returns early, which avoids a redundant `invalidate()`.
     */
    fun setRadius(radius: Float) {
        if (mCornerRadius == radius) {
            return
        }
        mCornerRadius = radius
        invalidate()
    }

    init {
        mMainPaint = Paint().apply {
            color = ResourceUtils.getColor(R.color.gallery_content_bg)
            isAntiAlias = true
        }

        mTransPaint = Paint().apply {
            color = Color.TRANSPARENT
            isAntiAlias = true
        }
        // The starting radius comes from the shared featured-card radius dimension until
        // `setRadius` overrides it.
        mCornerRadius = ResourceUtils.getDimentionPixelsSize(R.dimen.featured_card_radius).toFloat()
    }
}
