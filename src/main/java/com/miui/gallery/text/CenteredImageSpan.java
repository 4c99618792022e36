package com.miui.gallery.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * ImageSpan with centered vertical axis
 */
public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        // Example: top 0, bottom 50, drawable bounds bottom 30 gives a shift of 10.
        float transY = top + (bottom - top - drawable.getBounds().bottom) / 2.0f;// 计算y方向的位移
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);// 绘制
        canvas.restore();
    }

}
