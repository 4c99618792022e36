/*
 * An avatar ImageView that, after its normal drawing, cuts an oval notch out of one side edge: the
 * right edge for left-to-right layouts and the left edge for right-to-left ones. The constructor
 * forces a software layer so that the DST_OUT paint in onDraw erases pixels already drawn by the
 * image.
 */
package com.miui.gallery.share

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.widget.ImageView

import com.miui.gallery.R
import com.miui.gallery.util.BaseMiscUtil

/**
 * 空间相册详情页，成员icon，圆角阴影icon
 */
class ShareUserIcon : ImageView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.FILL
        paint.color = resources.getColor(R.color.black_100_transparent);
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        // Worked example with width 100 and short size 20: in LTR the oval spans x 60 to 160, so
        // only the part from 60 to 100 falls inside the view and forms a curved notch. In RTL it
        // spans -60 to 40, which mirrors the notch onto the left edge.
        if (!BaseMiscUtil.isRTLDirection()) {
            // 透明椭圆形，应用dst_out模式实现镂空
            canvas.drawOval(width.toFloat() - resources.getDimensionPixelOffset(R.dimen.share_album_detail_family_icon_short_size) * 2, 0f, width.toFloat() * 2 - resources.getDimensionPixelOffset(R.dimen.share_album_detail_family_icon_short_size)*2, height.toFloat(), paint)
        } else {
            // 透明椭圆形，应用dst_out模式实现镂空
            canvas.drawOval(-width.toFloat() + resources.getDimensionPixelOffset(R.dimen.share_album_detail_family_icon_short_size) * 2, 0f, resources.getDimensionPixelOffset(R.dimen.share_album_detail_family_icon_short_size)*2f, height.toFloat(), paint)
        }
    }
}
