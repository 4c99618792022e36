/*
 * Builds a drag-shadow image for a piece of text. The constructor measures the text, lays it out
 * in at most three lines no wider than a maximum width, and fixes the rounded background, its
 * border and the extra margin its drop shadow needs. onProvideShadowMetrics reports that total
 * size and a touch point, and onDrawShadow paints the background, border and text from the same
 * precomputed geometry. setAlpha fades all three paints together for later draws.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.miui.gallery.R;
import com.miui.gallery.util.DimensionUtils;

public class TextDragShadowBuilder extends View.DragShadowBuilder {
    public final float mPaddingStart = DimensionUtils.getDimension(R.dimen.text_drag_shadow_padding_start);
    public final float mPaddingTop = DimensionUtils.getDimension(R.dimen.text_drag_shadow_padding_top);
    public final float mShadowLayerX = DimensionUtils.getDimension(R.dimen.text_drag_shadow_shadow_layer_x);
    public final float mShadowLayerY = DimensionUtils.getDimension(R.dimen.text_drag_shadow_shadow_layer_y);
    public final float mTextSizePx = DimensionUtils.getDimension(R.dimen.text_drag_shadow_text_size);
    public final float maxStaticLayoutWidth = DimensionUtils.getDimension(R.dimen.text_drag_shadow_static_layout_max_width);
    public final float mBoundRadius = DimensionUtils.getDimension(R.dimen.text_drag_shadow_radius);
    public final float mStrokeWidth = DimensionUtils.getDimension(R.dimen.text_drag_shadow_stroke_width);
    public final float mShadowLayerRadius = DimensionUtils.getDimension(R.dimen.text_drag_shadow_shadow_layer_radius);
    /**
     * Margin added on every side for the blurred shadow, 1.5 times its blur radius; for example a
     * radius of 8 px gives 12 px per side.
     */
    public final float mShadowWidth = 1.5F * mShadowLayerRadius;
    //矩形背景宽度
    public float mBoundWidth;
    //矩形背景高度
    public float mBoundHeight;
    //drag 阴影的总宽度
    public float mWidth;
    //drag 阴影的总高度
    public float mHeight;
    //文字阴影矩形背景
    public RectF mBound;
    //文字边框
    public RectF mBoundBorder;
    public TextPaint mTextPaint;
    public Paint mBoundPaint;
    public Paint mStrokePaint;
    public StaticLayout mStaticLayout;
    public int mTextWidth;
    public int mAlpha;

    public TextDragShadowBuilder(Context context, CharSequence text) {
        mTextPaint = new TextPaint();
        mTextPaint.setTextSize(mTextSizePx);
        mTextPaint.setAlpha(204);
        mTextPaint.setColor(context.getColor(R.color.text_drag_shadow_text_color));

        mBoundPaint = new Paint();
        mBoundPaint.setColor(context.getColor(R.color.text_drag_shadow_background));
        mBoundPaint.setStyle(Paint.Style.FILL);
        mBoundPaint.setShadowLayer(mShadowLayerRadius, mShadowLayerX, mShadowLayerY, context.getColor(R.color.text_drag_shadow_shadow_layer_color));

        mStrokePaint = new Paint();
        mStrokePaint.setColor(context.getColor(R.color.text_drag_shadow_stroke_color));
        mStrokePaint.setStrokeWidth(mStrokeWidth);
        mStrokePaint.setStyle(Paint.Style.STROKE);

        // The natural single-line width, capped at the maximum; longer text wraps to this width.
        // Empty text gives 0, so the background is only the padding.
        mTextWidth = (int) Math.min(mTextPaint.measureText(text, 0, text.length()), maxStaticLayoutWidth);
        // Text that still needs more than three lines at this width is cut off with an ellipsis at
        // the end of the third line.
        mStaticLayout = StaticLayout.Builder.obtain(text, 0, text.length(), mTextPaint, mTextWidth).setMaxLines(3).setEllipsize(TextUtils.TruncateAt.END).build();

        mBoundWidth = mTextWidth + mPaddingStart * 2;
        mBoundHeight = mStaticLayout.getHeight() + mPaddingTop * 2;

        mBound = new RectF();
        mBound.set(0, 0, mBoundWidth, mBoundHeight);

        mBoundBorder = new RectF();
        // Inset by half the stroke width so a stroke centred on this path stays inside mBound.
        mBoundBorder.set(mStrokeWidth / 2, mStrokeWidth / 2, mBoundWidth - mStrokeWidth / 2, mBoundHeight - mStrokeWidth / 2);

        // The shadow margin is added on both sides, so the shadow canvas is larger than the
        // visible rectangle.
        mWidth = mBoundWidth + mShadowWidth * 2;
        mHeight = mBoundHeight + mShadowWidth * 2;
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        outShadowSize.set((int) mWidth, (int) mHeight);
        // This point is exactly the centre of the drawn rectangle: onDrawShadow places it at
        // mShadowWidth - mShadowLayerX + mBoundWidth / 2, which equals mWidth / 2 - mShadowLayerX.
        outShadowTouchPoint.set((int) (mWidth / 2 - mShadowLayerX), (int) (mHeight / 2 - mShadowLayerY));
    }

    @Override
    public void onDrawShadow(Canvas c) {
        c.save();
        // Shifting by the margin minus the shadow offset keeps the offset shadow inside the
        // canvas.
        c.translate(mShadowWidth - mShadowLayerX, mShadowWidth - mShadowLayerY);
        c.drawRoundRect(mBound, mBoundRadius, mBoundRadius, mBoundPaint);
        // The corner radius is reduced by half the stroke so the border follows the inner curve of
        // the background.
        c.drawRoundRect(mBoundBorder, mBoundRadius - mStrokeWidth / 2, mBoundRadius - mStrokeWidth / 2, mStrokePaint);
        // The text starts at the padding, which matches the padding added to the bound size in the
        // constructor.
        c.translate(mPaddingStart, mPaddingTop);
        mStaticLayout.draw(c);
        c.restore();
    }

    public void setAlpha(float alpha) {
        // Alpha is expected as a 0–1 fraction; 0.8 maps to 204.
        mAlpha = (int) (alpha * 255);
        mBoundPaint.setAlpha(mAlpha);
        mStrokePaint.setAlpha(mAlpha);
        mTextPaint.setAlpha(mAlpha);
    }
}
