/*
 * Each node's own matrix maps the sticker's pixels into the picture's pixels. Cache and Mutator
 * each take a pair of matrices between the view and the picture. Hit tests map a view point
 * through canvasToBitmap into picture pixels, then through the node's inverse, while drawing
 * concatenates bitmapToCanvas before the node's matrix. Cache.remove hands out a node by the index
 * that find returns, Mutator.bind and unbind hold the node while it is edited, and Cache.append
 * takes a node back, skipping null.
 */
package com.miui.gallery.editor.photo.editors.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.miui.gallery.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker placed on the picture: its bitmap and its matrix onto the picture's pixels (position, scale, turn and
 * mirror). {@link Cache} holds the placed stickers over the picture; {@link Mutator} holds the one being moved, with
 * its scale, delete and mirror handles.
 */
class StickerNode {
    private final Bitmap mBitmap;
    /** From the sticker's pixels to the picture's pixels. */
    private final Matrix mMatrix = new Matrix();
    private final Paint mPaint = new Paint(StickerEditor.DEFAULT_PAINT_FLAGS);

    StickerNode(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /** Sizes the sticker so that its longer side is {@code size} picture pixels. */
    void init(float size) {
        // A 200x100 sticker with size 300 gets scale 1.5, so 300x150; setScale replaces any
        // earlier placement.
        float scale = size / Math.max(mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.setScale(scale, scale);
    }

    /** Draws the sticker on a canvas in the picture's pixels. */
    void draw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, mMatrix, mPaint);
    }

    /** The sticker's four corners in the picture's pixels: top-left, top-right, bottom-left, bottom-right. */
    float[] corners() {
        float w = mBitmap.getWidth();
        float h = mBitmap.getHeight();
        // In this order, points 0 and 3 (values 0,1 and 6,7) are opposite corners.
        float[] points = {0, 0, w, 0, 0, h, w, h};
        mMatrix.mapPoints(points);
        return points;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix scaled to zero cannot be inverted, and then no point counts as inside.
        if (!mMatrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        // Mapped back into the sticker's own pixels, the test is a plain box check, so it follows
        // the turned outline rather than its bounding box.
        return point[0] >= 0 && point[1] >= 0 && point[0] <= mBitmap.getWidth() && point[1] <= mBitmap.getHeight();
    }

    Matrix getMatrix() {
        return mMatrix;
    }

    /** The placed stickers over the picture, the newest on top. */
    static class Cache {
        private final List<StickerNode> mNodes = new ArrayList<>();
        private final Bitmap mImage;
        private final Matrix mCanvasToBitmap;
        private final Matrix mBitmapToCanvas;
        private final Paint mPaint = new Paint(StickerEditor.DEFAULT_PAINT_FLAGS);

        Cache(Bitmap image, Matrix canvasToBitmap, Matrix bitmapToCanvas) {
            mImage = image;
            mCanvasToBitmap = canvasToBitmap;
            mBitmapToCanvas = bitmapToCanvas;
        }

        void append(StickerNode node) {
            if (node != null) {
                mNodes.add(node);
            }
        }

        StickerNode remove(int index) {
            return mNodes.remove(index);
        }

        boolean isEmpty() {
            return mNodes.isEmpty();
        }

        List<StickerNode> getNodes() {
            // A copy, so callers can iterate it while the cache changes.
            return new ArrayList<>(mNodes);
        }

        /** The topmost sticker under the view point, or -1. */
        int find(float x, float y) {
            float[] point = {x, y};
            mCanvasToBitmap.mapPoints(point);
            // Searched from the end, since later stickers are drawn over earlier ones.
            for (int i = mNodes.size() - 1; i >= 0; i--) {
                if (mNodes.get(i).contains(point[0], point[1])) {
                    return i;
                }
            }
            return -1;
        }

        /** Draws the picture and its stickers on the view. */
        void draw(Canvas canvas) {
            canvas.drawBitmap(mImage, mBitmapToCanvas, mPaint);
            // save and restore keep the concat from affecting anything drawn afterwards.
            canvas.save();
            canvas.concat(mBitmapToCanvas);
            for (StickerNode node : mNodes) {
                node.draw(canvas);
            }
            canvas.restore();
        }
    }

    /** The sticker being edited: moved, scaled and turned by its corner, mirrored or deleted by its handles. */
    static class Mutator {
        private final Matrix mBitmapToCanvas;
        private final Matrix mCanvasToBitmap;
        private final Drawable mScale;
        private final Drawable mDelete;
        private final Drawable mMirror;
        private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float mHandleRadius;
        private StickerNode mNode;

        Mutator(Context context, Matrix bitmapToCanvas, Matrix canvasToBitmap) {
            mBitmapToCanvas = bitmapToCanvas;
            mCanvasToBitmap = canvasToBitmap;
            mScale = context.getDrawable(R.drawable.sticker_scale);
            mDelete = context.getDrawable(R.drawable.sticker_delete);
            mMirror = context.getDrawable(R.drawable.sticker_mirror);
            // Touch radius around a corner handle in view pixels; drawHandle also uses it as each
            // icon's half-size.
            mHandleRadius = context.getResources().getDimension(R.dimen.crop_icon_touchable_padding) * 2;
            mFramePaint.setStyle(Paint.Style.STROKE);
            mFramePaint.setColor(Color.WHITE);
            mFramePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        }

        boolean isIdle() {
            return mNode == null;
        }

        void bind(StickerNode node) {
            mNode = node;
        }

        StickerNode unbind() {
            StickerNode node = mNode;
            mNode = null;
            return node;
        }

        /** A corner on the view: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right. */
        float[] getVertex(int index) {
            float[] corners = mNode.corners();
            // Two values per corner, so corner 3 is values 6 and 7.
            float[] point = {corners[index * 2], corners[index * 2 + 1]};
            mBitmapToCanvas.mapPoints(point);
            return point;
        }

        /** The sticker's bounds on the view. */
        RectF getDrawBounds() {
            float[] corners = mNode.corners();
            mBitmapToCanvas.mapPoints(corners);
            // The bounds start at the first corner and grow to hold the other three, giving the
            // upright box around a turned sticker.
            RectF bounds = new RectF(corners[0], corners[1], corners[0], corners[1]);
            for (int i = 2; i < corners.length; i += 2) {
                bounds.union(corners[i], corners[i + 1]);
            }
            return bounds;
        }

        private boolean near(int vertex, float x, float y) {
            float[] point = getVertex(vertex);
            return Math.hypot(x - point[0], y - point[1]) <= mHandleRadius;
        }

        boolean isScale(float x, float y) {
            // The scale handle is the bottom-right corner (3), delete the top-left (0) and mirror
            // the top-right (1), matching where draw places their icons.
            return !isIdle() && near(3, x, y);
        }

        boolean isDelete(float x, float y) {
            return !isIdle() && near(0, x, y);
        }

        boolean isMirror(float x, float y) {
            return !isIdle() && near(1, x, y);
        }

        boolean contains(float x, float y) {
            if (isIdle()) {
                return false;
            }
            float[] point = {x, y};
            mCanvasToBitmap.mapPoints(point);
            return mNode.contains(point[0], point[1]);
        }

        /** Moves by a distance on the view. */
        void translate(float dx, float dy) {
            float[] vector = {dx, dy};
            // mapVectors leaves out translation, so only the view-to-picture scale applies: at 2
            // picture pixels per view pixel, a 10 px drag moves the sticker 20.
            mCanvasToBitmap.mapVectors(vector);
            mNode.getMatrix().postTranslate(vector[0], vector[1]);
        }

        private float[] center() {
            float[] c = mNode.corners();
            // Midpoint of the top-left and bottom-right corners, the pivot for scale and rotate.
            return new float[] {(c[0] + c[6]) / 2, (c[1] + c[7]) / 2};
        }

        void scale(float scale) {
            float[] center = center();
            // Applied after the placement, in picture pixels about the centre, so the sticker
            // grows in place.
            mNode.getMatrix().postScale(scale, scale, center[0], center[1]);
        }

        /** Turns about the centre by the angle of the given sine and cosine. */
        void rotate(float sin, float cos) {
            float[] center = center();
            // atan2 gives the signed angle of the pair, so sin 1 with cos 0 turns by 90 degrees.
            mNode.getMatrix().postRotate((float) Math.toDegrees(Math.atan2(sin, cos)), center[0], center[1]);
        }

        void mirror() {
            Matrix flip = new Matrix();
            float w = mNode.mBitmap.getWidth();
            // The flip is about the sticker's own vertical midline and runs before the placement,
            // so a turned sticker mirrors in place along its own axis.
            flip.setScale(-1, 1, w / 2, 0);
            mNode.getMatrix().preConcat(flip);
        }

        void draw(Canvas canvas, boolean moving) {
            if (isIdle()) {
                return;
            }
            canvas.save();
            canvas.concat(mBitmapToCanvas);
            mNode.draw(canvas);
            canvas.restore();
            // While moving, only the sticker is drawn, without its frame or handles.
            if (moving) {
                return;
            }
            float[] corners = mNode.corners();
            mBitmapToCanvas.mapPoints(corners);
            // The frame runs top-left, top-right, bottom-right, bottom-left and back.
            canvas.drawLine(corners[0], corners[1], corners[2], corners[3], mFramePaint);
            canvas.drawLine(corners[2], corners[3], corners[6], corners[7], mFramePaint);
            canvas.drawLine(corners[6], corners[7], corners[4], corners[5], mFramePaint);
            canvas.drawLine(corners[4], corners[5], corners[0], corners[1], mFramePaint);
            drawHandle(canvas, mDelete, corners[0], corners[1]);
            drawHandle(canvas, mMirror, corners[2], corners[3]);
            drawHandle(canvas, mScale, corners[6], corners[7]);
        }

        private void drawHandle(Canvas canvas, Drawable handle, float x, float y) {
            if (handle == null) {
                return;
            }
            int r = (int) mHandleRadius;
            // A square of twice the handle radius, centred on the corner.
            handle.setBounds((int) x - r, (int) y - r, (int) x + r, (int) y + r);
            handle.draw(canvas);
        }
    }
}
