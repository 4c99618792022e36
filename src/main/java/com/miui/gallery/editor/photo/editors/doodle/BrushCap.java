/*
 * Wraps a stroke-style Paint with a fixed width, so that a Path can be drawn either as a solid
 * colored line or as a line that shows a bitmap's pixels. The nested subclasses set the color or
 * the shader, and callers only need draw.
 */
package com.miui.gallery.editor.photo.editors.doodle;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

public abstract class BrushCap {

    private float mSize;

    protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Private, so only the nested subclasses can extend it. The round joins and stroke width set
     * here apply to both kinds of brush.
     */
    private BrushCap(float size) {
        mSize = size;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(mSize);
    }

    public float getSize() {
        return mSize;
    }

    public void draw(Canvas canvas, Path path) {
        canvas.drawPath(path, mPaint);
    }

    public static class Pen extends BrushCap {
        private int mColor;

        public Pen(int color) {
            this(color, 20);
        }

        public Pen(int color, float size) {
            super(size);
            mColor = color;
            mPaint.setColor(mColor);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        public int getColor() {
            return mColor;
        }
    }

    public static class Mosaic extends BrushCap {

        public Mosaic(float size, Bitmap bitmap) {
            super(size);
            // The stroke paints pixels sampled from the bitmap at the same canvas coordinates.
            // CLAMP repeats the bitmap's edge pixels beyond its bounds.
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mPaint.setShader(shader);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
        }
    }
}
