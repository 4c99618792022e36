/*
 * An editor plugin that places bitmap stickers over the image and lets the user drag, scale and
 * rotate, mirror or delete the selected one, then draws them into the output bitmap. At most one
 * sticker is bound to the Mutator for editing, while the rest sit in the Cache. Touching a cached
 * sticker moves it into the mutator, and touching elsewhere returns the bound one to the cache.
 * onStart builds both objects, so it must run before touches, drawing or add; onStop commits the
 * selection and drops them. export passes the cached nodes and the image bounds to a StickerEntry,
 * which replays them onto a bitmap.
 */
package com.miui.gallery.editor.photo.editors.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.miui.gallery.R;
import com.miui.gallery.editor.photo.core.DraftManager;
import com.miui.gallery.editor.photo.editors.base.EditorView;

import java.util.List;

public class StickerEditor extends EditorView.Plugin {
    static final String TAG = "StickerEditor";
    static final int DEFAULT_PAINT_FLAGS = Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG;

    /**
     * PENDING waits to decide between a tap and a drag. MIRROR and DELETE act only on release, and
     * IDLE makes the rest of the gesture go unconsumed.
     */
    private enum State {
        IDLE, PENDING, MOVE, MIRROR, SCALE, DELETE,
    }

    /**
     * This is the inverse of the image matrix and maps view coordinates to bitmap coordinates. It
     * is inverted in place, so the Mutator and Cache holding this same object see each update.
     */
    private Matrix mCanvasToBitmap = new Matrix();
    private float mInitialSize;
    /**
     * This stays in view pixels because it is compared with touch distances from the sticker
     * center.
     */
    private float mMinRadius;

    private State mState = State.IDLE;
    private PointF mPrePoint = new PointF();
    /**
     * It is reused across move events so no point is allocated per event.
     */
    private PointF mReusePoint = new PointF();

    private StickerNode.Mutator mMutator;
    private StickerNode.Cache mCache;

    @Override
    public DraftManager.Entry export() {
        return new StickerEntry(getImageBounds(), mCache.getNodes());
    }

    @Override
    protected boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            return false;
        }

        final int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();

        // On down, handles are tested before the sticker body (scale, delete, mirror, then
        // contains), so a handle overlapping the body wins.
        if (action == MotionEvent.ACTION_DOWN) {
            if (mMutator.isIdle()) {
                mState = State.IDLE;
            } else {
                if (mMutator.isScale(x, y)) {
                    mState = State.SCALE;
                } else if (mMutator.isDelete(x, y)) {
                    mState = State.DELETE;
                } else if (mMutator.isMirror(x, y)) {
                    mState = State.MIRROR;
                } else if (mMutator.contains(x, y)) {
                    mPrePoint.set(x, y);
                    mState = State.PENDING;
                } else {
                    mState = State.IDLE;
                }
            }

            if (mState != State.IDLE) {
                return true;
            } else {
                // A down away from the selection commits the bound sticker back to the cache, then
                // searches the cache under the finger. A hit is removed and bound, so it becomes
                // the new selection in PENDING. Down is always consumed so later events of the
                // gesture arrive.
                if (!mMutator.isIdle()) {
                    StickerNode item = mMutator.unbind();
                    mCache.append(item);
                    invalidate();
                }

                int index = mCache.find(x, y);
                if (index != -1) {
                    mPrePoint.set(x, y);
                    mState = State.PENDING;

                    StickerNode item = mCache.remove(index);
                    mMutator.bind(item);
                    invalidate();
                }

                return true;
            }
        } else if (mState == State.IDLE) {
            return false;
        }

        // mPrePoint is advanced after each translate so every move applies only the delta since
        // the previous event.
        if (mState == State.MOVE && action == MotionEvent.ACTION_MOVE) {
            mMutator.translate(x - mPrePoint.x, y - mPrePoint.y);

            mPrePoint.set(x, y);
            invalidate();
            return true;
        }

        if (mState == State.PENDING && action == MotionEvent.ACTION_MOVE) {
            // A drag starts after 100 ms from down or once the offset from the down point passes
            // 30. The move that triggers it does not translate, so the next move covers the whole
            // offset since down.
            if (event.getEventTime() - event.getDownTime() > 100 || x - mPrePoint.x  > 30 || y - mPrePoint.y > 30) {
                mState = State.MOVE;
            }
            return true;
        }

        if (mState == State.SCALE && action == MotionEvent.ACTION_MOVE) {
            PointF reuse = mReusePoint;

            // vertex 3 is the scale handle corner
            reuse.set(mMutator.getVertex(3)[0],
                mMutator.getVertex(3)[1]);
            float revX = mMutator.getDrawBounds().centerX();
            float revY = mMutator.getDrawBounds().centerY();

            // scale and rotate
            double radius = Math.hypot(x - revX, y - revY);
            // The scale factor is the finger's distance from the sticker center over the scale
            // handle's distance. For example, with the handle 50 from center and the finger at
            // 100, the scale is 2.
            double oldRadius = Math.hypot(reuse.x - revX, reuse.y - revY);

            // A finger too close to the center is pushed out along the same ray to exactly
            // mMinRadius, which keeps its direction for rotation. For example, minimum 40 and
            // distance 20 give len 2, doubling the offset.
            if (radius < mMinRadius) {
                float len = (float) (mMinRadius / radius);
                radius = mMinRadius;

                x = (x - revX) * len + revX;
                y = (y - revY) * len + revY;
            }

            float scale = (float) (radius / oldRadius);
            mMutator.scale(scale);

            reuse.set(mMutator.getVertex(3)[0],
                mMutator.getVertex(3)[1]);
            double dist = Math.hypot(x - reuse.x, y - reuse.y);

            // After scaling, the handle and finger are both radius r from the center, so the law
            // of cosines gives cos = (2r² − d²)/(2r²). With r = 100, d = 0 gives cos 1, and d ≈
            // 141.4 gives cos 0.
            double cos = (2 * radius * radius - dist * dist) / (2 * radius * radius);
            // sin comes from solving the rotation x' = x·cos − y·sin, taken relative to the
            // center, for the handle offset mapping onto the finger offset.
            double sin = ((reuse.x - revX) * cos - (x - revX)) / (reuse.y - revY);
            mMutator.rotate((float) sin, (float) cos);

            invalidate();
            return true;
        }

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
            || action == MotionEvent.ACTION_CANCEL) {
            // Mirror or delete fires only if the finger is still over the handle pressed at down.
            // Delete unbinds without appending to the cache, which discards the sticker.
            if (mState == State.MIRROR && mMutator.isMirror(x, y)) {
                mMutator.mirror();
            } else if (mState == State.DELETE && mMutator.isDelete(x, y)) {
                mMutator.unbind();
            }

            mState = State.IDLE;

            invalidate();
            return true;
        }

        // Moves while a mirror or delete press is held land here and are not consumed.
        return false;
    }

    @Override
    protected boolean draw(Canvas canvas) {
        // Cached stickers are drawn first so the bound one appears on top. The flag tells the
        // mutator whether a drag is in progress.
        mCache.draw(canvas);

        mMutator.draw(canvas, mState == State.MOVE);
        return true;
    }

    @Override
    protected void onStart() {
        getImageMatrix().invert(mCanvasToBitmap);
        // The initial sticker size is converted into bitmap units.
        mInitialSize = mCanvasToBitmap.mapRadius(getContext().getResources()
            .getDimensionPixelSize(R.dimen.sticker_initial_size));
        mMinRadius = getContext().getResources().getDimensionPixelSize(R.dimen.sticker_min_radius);

        mMutator = new StickerNode.Mutator(getContext(),getImageMatrix(), mCanvasToBitmap);
        mCache = new StickerNode.Cache(getImage(), mCanvasToBitmap, getImageMatrix());
    }

    @Override
    protected void onMatrixChanged() {
        super.onMatrixChanged();

        getImageMatrix().invert(mCanvasToBitmap);
        mInitialSize = mCanvasToBitmap.mapRadius(getContext().getResources()
            .getDimensionPixelSize(R.dimen.sticker_initial_size));
        mMinRadius = getContext().getResources().getDimensionPixelSize(R.dimen.sticker_min_radius);
    }

    @Override
    protected void onStop() {
        if (!mMutator.isIdle()) {
            mCache.append(mMutator.unbind());
        }

        // After this, touches, drawing and add must wait for the next onStart.
        mMutator = null;
        mCache = null;
        mState = State.IDLE;
    }

    public void reset() {

    }

    /**
     * export reads only the cache, so a bound sticker is exported only after being committed here
     * or in onStop.
     */
    public void clearSelection() {
        if (!mMutator.isIdle()) {
            mCache.append(mMutator.unbind());
            invalidate();
        }
    }

    public void add(Bitmap bitmap) {
        StickerNode item = new StickerNode(bitmap);
        if (!mMutator.isIdle()) {
            mCache.append(mMutator.unbind());
        }

        // Any current selection is committed first, and the new sticker is sized and bound as the
        // selection.
        item.init(mInitialSize);
        mMutator.bind(item);

        if (mCache.isEmpty()) {
            mMutator.translate(getBounds().centerX() - mMutator.getDrawBounds().centerX(),
                getBounds().centerY() - mMutator.getDrawBounds().centerY());
        } else {
            // The sticker is moved by a random offset below the image size minus half the sticker
            // size. For example, a 1000-wide image and a 200-wide sticker allow up to 900.
            float maxX = getImageBounds().width() - mMutator.getDrawBounds().width() / 2;
            float maxY = getImageBounds().height() - mMutator.getDrawBounds().height() / 2;

            float x = (float) (Math.random() * maxX);
            float y = (float) (Math.random() * maxY);
            mMutator.translate(x, y);
        }

        invalidate();
    }

    private static class StickerEntry extends DraftManager.Entry {
        private RectF mPreviewBounds;
        private List<StickerNode> mItems;

        StickerEntry(RectF bounds, List<StickerNode> list) {
            // The bounds are copied so later changes to the editor's rect do not shift the export.
            mPreviewBounds = new RectF(bounds);
            mItems = list;
        }

        @Override
        protected Bitmap apply(Bitmap bitmap) {
            Bitmap mutable;
            if (bitmap.isMutable()) {
                mutable = bitmap;
            } else {
                // Canvas needs a mutable bitmap, so an immutable input is copied as ARGB_8888.
                mutable = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            RectF imageBounds = new RectF(0, 0, mutable.getWidth(), mutable.getHeight());
            Matrix m = new Matrix();
            // FILL maps the preview rect onto the whole bitmap with independent x and y scales.
            // For example, a 500×400 preview on a 2000×1600 bitmap scales by 4.
            m.setRectToRect(mPreviewBounds, imageBounds, Matrix.ScaleToFit.FILL);

            Canvas canvas = new Canvas(mutable);
            canvas.concat(m);

            for (StickerNode item : mItems) {
                item.draw(canvas);
            }

            return mutable;
        }
    }
}
