/*
 * mCropArea holds the window as fractions of the frame. mFrame, the turned picture's size fitted
 * into the bounds, is rebuilt by updateFrame at the start of every draw and touch, so both use the
 * same mapping. The static frameSize and transform are shared by draw and CropEntry.apply, so the
 * preview and the exported bitmap place the picture alike, differing only in the scale and
 * translation applied afterwards. Quarter turns reset the window and refit it to the ratio, while
 * corner drags keep it at the ratio as it is resized.
 */
package com.miui.gallery.editor.photo.editors.crop;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.miui.gallery.R;
import com.miui.gallery.editor.photo.core.DraftManager;
import com.miui.gallery.editor.photo.editors.base.EditorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The crop and rotate tool: quarter turns, a mirror and a fine angle turn the picture inside its frame (the picture
 * scaled up so that it still covers the frame), and a crop window, free or held to an aspect ratio, is dragged by its
 * corners or moved. The window is kept relative to the frame, so the exported entry crops the preview and the
 * full-size picture alike.
 */
public class Crop extends EditorView.Plugin {
    /**
     * Smallest share of the frame's width or height that a corner drag leaves the window; 0.1 is a
     * tenth.
     */
    private static final float MIN_SIZE = 0.1f;

    private final Context mContext;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fractions of the frame: 0 is its left or top edge, 1 its right or bottom edge.
     */
    private final RectF mCropArea = new RectF(0, 0, 1, 1);
    /**
     * The frame on the view, in view pixels, centred in the bounds.
     */
    private final RectF mFrame = new RectF();
    /**
     * Radius in view pixels around a window corner within which a touch grabs that corner.
     */
    private final float mTouchSlop;

    /**
     * Kept in 0 to 3 by rotate.
     */
    private int mQuarterTurns;
    private boolean mMirror;
    private float mDegree;
    private boolean mRotating;
    private AspectRatio mAspectRatio;

    /**
     * Corner being dragged, in the order built in onTouchEvent (0 top-left, 1 top-right, 2
     * bottom-right, 3 bottom-left), or -1 for none.
     */
    private int mDragCorner = -1;
    private boolean mMoving;
    private float mLastX;
    private float mLastY;

    public Crop(Context context) {
        mContext = context;
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 2);
        mTouchSlop = context.getResources().getDimension(R.dimen.crop_icon_touchable_padding) * 3;
        mAspectRatio = AspectRatio.FREE;
    }

    /** The ratios offered: free, the picture's own, square and the usual photo ratios. */
    public List<AspectRatio> getAvailableRatio() {
        List<AspectRatio> ratios = new ArrayList<>();
        ratios.add(AspectRatio.FREE);
        ratios.add(AspectRatio.ORIGIN);
        ratios.add(new AspectRatio(1, 1, R.string.aspect_ratio_square));
        ratios.add(new AspectRatio(3, 4, 0));
        ratios.add(new AspectRatio(4, 3, 0));
        ratios.add(new AspectRatio(9, 16, 0));
        ratios.add(new AspectRatio(16, 9, 0));
        return ratios;
    }

    @Override
    protected void onStart() {
        mQuarterTurns = 0;
        mMirror = false;
        mDegree = 0;
        mRotating = false;
        mAspectRatio = AspectRatio.FREE;
        mCropArea.set(0, 0, 1, 1);
        invalidate();
    }

    public boolean isModified() {
        // Fine angles under half a degree either way count as unturned.
        return mQuarterTurns != 0 || mMirror || Math.abs(mDegree) >= 0.5f
                || !mCropArea.equals(new RectF(0, 0, 1, 1));
    }

    public void rotate() {
        mQuarterTurns = (mQuarterTurns + 1) % 4;
        // A quarter turn swaps the frame's sides, so the window is reset to the whole frame and
        // then fitted to the ratio again.
        mCropArea.set(0, 0, 1, 1);
        applyRatio();
        invalidate();
    }

    public void mirror() {
        mMirror = !mMirror;
        invalidate();
    }

    public void beginRotate() {
        mRotating = true;
        invalidate();
    }

    public void setRotateDegree(float degree) {
        // Held to -45..45, so setRotateDegree(60) stores 45; larger turns come from quarter turns.
        mDegree = Math.max(-45, Math.min(45, degree));
        invalidate();
    }

    public void finishRotate() {
        mRotating = false;
        invalidate();
    }

    /** The turn in degrees: the quarter turns and the fine angle. */
    public float getRotateDegree() {
        // For example, two quarter turns and 10 degrees give 190.
        return mQuarterTurns * 90 + mDegree;
    }

    public void setFixedAspectRatio(AspectRatio ratio) {
        mAspectRatio = ratio;
        applyRatio();
        invalidate();
    }

    public AspectRatio getAspectRatio() {
        return mAspectRatio;
    }

    /** The frame's size in the picture's pixels (the picture turned by its quarter turns). */
    public RectF getSampleSize() {
        float[] size = frameSize(getImage().getWidth(), getImage().getHeight(), mQuarterTurns);
        return new RectF(0, 0, size[0], size[1]);
    }

    /** The crop window's size in the picture's pixels. */
    public RectF getCroppedSize() {
        RectF sample = getSampleSize();
        return new RectF(0, 0, sample.width() * mCropArea.width(), sample.height() * mCropArea.height());
    }

    @Override
    public DraftManager.Entry export() {
        return new CropEntry(mQuarterTurns, mMirror, mDegree, mCropArea);
    }

    private void applyRatio() {
        // A free ratio leaves the window as dragged; without a picture there are no sides to
        // measure.
        if (getImage() == null || mAspectRatio.isFree()) {
            return;
        }
        float[] frame = frameSize(getImage().getWidth(), getImage().getHeight(), mQuarterTurns);
        // The picture's own ratio is taken from its unturned sides: a 4000x3000 picture with one
        // quarter turn has a 3000x4000 frame, so the window is 3000 wide by 3000/(4/3) = 2250
        // high.
        float ratio = mAspectRatio.isOrigin() ? (float) getImage().getWidth() / getImage().getHeight()
                : mAspectRatio.getRatio();
        // The largest window of the ratio in the frame, centred on the current window.
        float width = frame[0];
        float height = width / ratio;
        if (height > frame[1]) {
            height = frame[1];
            width = height * ratio;
        }
        // In fractions of the frame: a 1:1 ratio in a 4000x3000 frame first gives height 4000,
        // which exceeds 3000, so 3000x3000 and w = 0.75, h = 1.
        float w = width / frame[0];
        float h = height / frame[1];
        // The centre is clamped so that a window of this size stays inside 0..1; with w = 0.75 the
        // centre x lies in 0.375..0.625.
        float cx = Math.max(w / 2, Math.min(1 - w / 2, mCropArea.centerX()));
        float cy = Math.max(h / 2, Math.min(1 - h / 2, mCropArea.centerY()));
        mCropArea.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
    }

    private void updateFrame() {
        float[] size = frameSize(getImage().getWidth(), getImage().getHeight(), mQuarterTurns);
        RectF bounds = getBounds();
        // The smaller scale fits both sides: a 3000x4000 frame in 1080x1920 bounds scales by
        // min(0.36, 0.48) = 0.36, giving 1080x1440.
        float scale = Math.min(bounds.width() / size[0], bounds.height() / size[1]);
        float w = size[0] * scale;
        float h = size[1] * scale;
        mFrame.set(bounds.centerX() - w / 2, bounds.centerY() - h / 2, bounds.centerX() + w / 2,
                bounds.centerY() + h / 2);
    }

    @Override
    protected boolean draw(Canvas canvas) {
        Bitmap image = getImage();
        if (image == null || getBounds().isEmpty()) {
            return false;
        }
        updateFrame();
        // The scale is view pixels per picture pixel. transform leaves the picture centred on (0,
        // 0), so it is then moved to the frame's centre.
        Matrix matrix = transform(image.getWidth(), image.getHeight(), mQuarterTurns, mMirror, mDegree,
                mFrame.width() / frameSize(image.getWidth(), image.getHeight(), mQuarterTurns)[0]);
        matrix.postTranslate(mFrame.centerX(), mFrame.centerY());
        canvas.drawBitmap(image, matrix, mPaint);

        RectF window = toView(mCropArea);
        // Even-odd fill of the bounds plus the window paints the mask only outside the window.
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(getBounds(), Path.Direction.CW);
        outside.addRect(window, Path.Direction.CW);
        mPaint.setColor(mContext.getColor(R.color.crop_view_foreground_mask));
        canvas.drawPath(outside, mPaint);
        // The bitmap draw uses mPaint's alpha, so the mask colour is replaced with an opaque one
        // before the next draw.
        mPaint.setColor(Color.BLACK);
        canvas.drawRect(window, mFramePaint);
        if (mRotating) {
            // The thirds grid helps to level the picture while turning it.
            for (int i = 1; i < 3; i++) {
                float x = window.left + window.width() * i / 3;
                float y = window.top + window.height() * i / 3;
                canvas.drawLine(x, window.top, x, window.bottom, mFramePaint);
                canvas.drawLine(window.left, y, window.right, y, mFramePaint);
            }
        }
        return true;
    }

    private RectF toView(RectF area) {
        return new RectF(mFrame.left + area.left * mFrame.width(), mFrame.top + area.top * mFrame.height(),
                mFrame.left + area.right * mFrame.width(), mFrame.top + area.bottom * mFrame.height());
    }

    @Override
    protected boolean onTouchEvent(MotionEvent event) {
        if (getImage() == null) {
            return false;
        }
        // Refreshed so that touch points are measured against the current bounds and quarter
        // turns.
        updateFrame();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                RectF window = toView(mCropArea);
                // Each touch is tested against the corners in this order, and the first corner in
                // reach is taken.
                float[][] corners = {{window.left, window.top}, {window.right, window.top},
                        {window.right, window.bottom}, {window.left, window.bottom}};
                mDragCorner = -1;
                for (int i = 0; i < corners.length; i++) {
                    if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= mTouchSlop) {
                        mDragCorner = i;
                        break;
                    }
                }
                // A touch inside the window but off its corners moves it; a touch outside is
                // refused.
                mMoving = mDragCorner == -1 && window.contains(x, y);
                mLastX = x;
                mLastY = y;
                return mDragCorner != -1 || mMoving;
            }
            case MotionEvent.ACTION_MOVE: {
                // Deltas are in frame fractions: a 54 px move across a 1080 px wide frame is 0.05.
                float dx = (x - mLastX) / mFrame.width();
                float dy = (y - mLastY) / mFrame.height();
                mLastX = x;
                mLastY = y;
                if (mMoving) {
                    // Clamped so that no edge leaves 0..1: with the window's left at 0.1, a move
                    // of -0.3 becomes -0.1, and the size never changes.
                    dx = Math.max(-mCropArea.left, Math.min(1 - mCropArea.right, dx));
                    dy = Math.max(-mCropArea.top, Math.min(1 - mCropArea.bottom, dy));
                    mCropArea.offset(dx, dy);
                } else if (mDragCorner != -1) {
                    dragCorner(dx, dy);
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragCorner = -1;
                mMoving = false;
                return true;
            default:
                return false;
        }
    }

    private void dragCorner(float dx, float dy) {
        RectF area = mCropArea;
        // Corners 0 and 3 own the left edge; 0 and 1 own the top edge.
        boolean left = mDragCorner == 0 || mDragCorner == 3;
        boolean top = mDragCorner == 0 || mDragCorner == 1;
        if (left) {
            // Each edge stays inside the frame and at least MIN_SIZE from the opposite edge.
            area.left = Math.max(0, Math.min(area.right - MIN_SIZE, area.left + dx));
        } else {
            area.right = Math.min(1, Math.max(area.left + MIN_SIZE, area.right + dx));
        }
        if (top) {
            area.top = Math.max(0, Math.min(area.bottom - MIN_SIZE, area.top + dy));
        } else {
            area.bottom = Math.min(1, Math.max(area.top + MIN_SIZE, area.bottom + dy));
        }
        if (!mAspectRatio.isFree()) {
            // The window's height follows its width, held to the ratio.
            float[] frame = frameSize(getImage().getWidth(), getImage().getHeight(), mQuarterTurns);
            float ratio = mAspectRatio.isOrigin() ? (float) getImage().getWidth() / getImage().getHeight()
                    : mAspectRatio.getRatio();
            // The window's width in pixels over the ratio gives its pixel height, turned back into
            // a fraction: width 0.5 of a 4000 px wide frame at 1:1 in a 3000 px high frame gives
            // 2000/3000 ≈ 0.667.
            float height = area.width() * frame[0] / ratio / frame[1];
            if (top) {
                area.top = area.bottom - height;
            } else {
                area.bottom = area.top + height;
            }
            // If the new height passes the frame, the dragged edge is pulled back by the overshoot
            // and the width shrinks to match. Height 0.667 from a top at 0.5 ends at 1.167, so
            // 0.167 is cut, leaving 0.5 of the height and a width of 0.5 * 3000 * 1 / 4000 =
            // 0.375, both 1500 px.
            if (area.top < 0 || area.bottom > 1) {
                float over = area.top < 0 ? -area.top : area.bottom - 1;
                float width = (height - over) * frame[1] * ratio / frame[0];
                if (top) {
                    area.top = Math.max(0, area.top);
                } else {
                    area.bottom = Math.min(1, area.bottom);
                }
                if (left) {
                    area.left = area.right - width;
                } else {
                    area.right = area.left + width;
                }
            }
        }
    }

    /** The frame's size for a picture of the given size turned by the quarter turns. */
    static float[] frameSize(float width, float height, int quarterTurns) {
        // Odd quarter turns swap the sides: 4000x3000 with one turn gives 3000x4000.
        return quarterTurns % 2 == 0 ? new float[] {width, height} : new float[] {height, width};
    }

    /**
     * The picture's matrix around the frame's centre (0, 0): mirrored, turned, and scaled so that it covers the frame
     * at the fine angle, then by {@code scale}.
     */
    static Matrix transform(float width, float height, int quarterTurns, boolean mirror, float degree, float scale) {
        float[] frame = frameSize(width, height, quarterTurns);
        double radians = Math.toRadians(Math.abs(degree));
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        // The zoom at which the picture still covers the frame. It is the frame's box turned by
        // the fine angle, over the frame's sides, taking the larger of the two; for a square frame
        // at 45 degrees this is cos + sin ≈ 1.414.
        float cover = Math.max((frame[0] * cos + frame[1] * sin) / frame[0],
                (frame[0] * sin + frame[1] * cos) / frame[1]);
        Matrix matrix = new Matrix();
        // The picture's centre is moved to the origin so that the mirror, turn and scale all pivot
        // on it. The mirror comes before the turn, so it flips the picture's own left and right.
        matrix.setTranslate(-width / 2, -height / 2);
        if (mirror) {
            matrix.postScale(-1, 1);
        }
        matrix.postRotate(quarterTurns * 90 + degree);
        matrix.postScale(cover * scale, cover * scale);
        return matrix;
    }

    /** A crop window's ratio of width to height; free and the picture's own are named. */
    public static class AspectRatio {
        static final AspectRatio FREE = new AspectRatio(0, 0, R.string.aspect_ratio_free);
        static final AspectRatio ORIGIN = new AspectRatio(-1, -1, R.string.aspect_ratio_origin);

        private final int mWidth;
        private final int mHeight;
        private final int mName;

        AspectRatio(int width, int height, int name) {
            mWidth = width;
            mHeight = height;
            mName = name;
        }

        boolean isFree() {
            // A width of 0 marks FREE and a negative one ORIGIN; the callers use getRatio only
            // after both checks fail.
            return mWidth == 0;
        }

        boolean isOrigin() {
            return mWidth < 0;
        }

        float getRatio() {
            return (float) mWidth / mHeight;
        }

        public String getName(Resources resources) {
            // Ratios with a name show their string, and the rest show width:height such as 16:9.
            // Locale.US keeps the digits ASCII whatever the device's language.
            return mName != 0 ? resources.getString(mName) : String.format(Locale.US, "%d:%d", mWidth, mHeight);
        }
    }

    private static class CropEntry extends DraftManager.Entry {
        private final int mQuarterTurns;
        private final boolean mMirror;
        private final float mDegree;
        private final RectF mArea;

        CropEntry(int quarterTurns, boolean mirror, float degree, RectF area) {
            mQuarterTurns = quarterTurns;
            mMirror = mirror;
            mDegree = degree;
            // Copied so that later drags of the live window leave a saved entry unchanged.
            mArea = new RectF(area);
        }

        @Override
        protected Bitmap apply(Bitmap origin) {
            // The fractions are measured against the frame of this bitmap's own size, so they cut
            // a preview and a full-size picture alike.
            float[] frame = frameSize(origin.getWidth(), origin.getHeight(), mQuarterTurns);
            int left = Math.round(mArea.left * frame[0]);
            int top = Math.round(mArea.top * frame[1]);
            // At least one pixel each way, as createBitmap needs positive sizes.
            int width = Math.max(1, Math.round(mArea.width() * frame[0]));
            int height = Math.max(1, Math.round(mArea.height() * frame[1]));
            Matrix matrix = transform(origin.getWidth(), origin.getHeight(), mQuarterTurns, mMirror, mDegree, 1);
            // At scale 1, moving the centre to half the frame puts the frame's top-left at (0, 0).
            // Subtracting the window's offset then puts the window's top-left there, so the result
            // holds just the window.
            matrix.postTranslate(frame[0] / 2 - left, frame[1] / 2 - top);
            // ARGB_8888 is used when the source reports no config.
            Bitmap.Config config = origin.getConfig() != null ? origin.getConfig() : Bitmap.Config.ARGB_8888;
            Bitmap result = Bitmap.createBitmap(width, height, config);
            new Canvas(result).drawBitmap(origin, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
            return result;
        }
    }
}
