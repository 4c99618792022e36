/*
 * Records a touch stroke as a smoothed Path tied to a brush. Builder grows the path point by point
 * and can draw the partial stroke, and build wraps it in a Curve that draws with the same brush.
 */
package com.miui.gallery.editor.photo.editors.doodle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;

public class Curve {

    private Path mPath;
    private BrushCap mBrush;

    private Curve(BrushCap brush, Path path) {
        mBrush = brush;
        mPath = path;
    }

    public void draw(Canvas canvas) {
        mBrush.draw(canvas, mPath);
    }

    /**
     * Returns this same instance.
     */
    public Curve export() {
        return this;
    }

    public static Builder createBuilder(BrushCap brush, Bitmap bg) {
        return new Builder(brush);
    }

    public static class Builder {
        private Path mPath;
        private PointF mTailPoint;
        private BrushCap mBrush;
        ArrayList<PointF> mPoints = new ArrayList<>();

        private Builder(BrushCap brush) {
            mTailPoint = new PointF();
            mPath = new Path();
            mBrush = brush;
        }

        /**
         * Each later point adds a quadratic segment, using the previous point as control and the
         * midpoint as end. For (0,0), (10,0), (10,10) the path goes to (5,0) and then to (10,5),
         * so it stops at the last midpoint.
         */
        public void append(float x, float y) {
            if (mPoints.isEmpty()) {
                mPath.moveTo(x, y);
                mTailPoint.set(x, y);
            } else {
                PointF p = mPoints.get(mPoints.size() - 1);
                mTailPoint.set((p.x + x) / 2, (p.y + y) / 2);
                mPath.quadTo(p.x, p.y, mTailPoint.x, mTailPoint.y);
            }
            mPoints.add(new PointF(x, y));
        }

        public Curve build() {
            return new Curve(mBrush, mPath);
        }

        public void draw(Canvas canvas) {
            mBrush.draw(canvas, mPath);
        }
    }

}
