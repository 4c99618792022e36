/*
 * Gives text-drawing code a canvas of its own: a Canvas over a new ARGB_8888 bitmap of the given
 * size. Drawing, state, transform and clip calls are forwarded one for one, so their output lands
 * in that bitmap. Only text, colour and paint draws are exposed, and the deprecated matrix and
 * region calls stay private. Each instance takes an id from a static counter. It also builds a
 * same-sized nexOverlayImage whose bitmap source wraps this instance, so the drawn bitmap can
 * serve as an overlay image.
 */
package com.lanlaza.nexeditorsdk;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * Canvas Draw only character. <br>
 * Wraps a Canvas drawing into its own bitmap.
 */

public final class nexOverlayTextCanvas {
    /**
     * Shared by all instances and incremented before each assignment, so the first instance gets
     * id 2.
     */
    static private int number = 1;

    final Canvas mWrappedCanvas;
    Bitmap mWrappedBitmap;
    final int mId;
    private final nexOverlayImage mOverlayImage;

    public nexOverlayTextCanvas(int width, int height){
        // Bitmap.createBitmap throws IllegalArgumentException when the width or height is zero or
        // negative.
        Bitmap wb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mWrappedCanvas = new Canvas(wb);
        mWrappedBitmap = wb;
        number++;
        mId = number;
        // The source receives this object before the constructor returns. By then the canvas,
        // bitmap and id are already set, so this assignment must stay last.
        mOverlayImage = new nexOverlayImage("nexOverlayTextCanvas", width, height, new TextCanvasBitmapSource(this));
    }

    /**
     * Returns the one image built in the constructor, not a new one per call.
     */
    public nexOverlayImage getmOverlayImage() {
        return mOverlayImage;
    }

    public boolean isHardwareAccelerated() {
        return mWrappedCanvas.isHardwareAccelerated();
    }

    public boolean isOpaque() {
        return mWrappedCanvas.isOpaque();
    }

    public int getWidth() {
        return mWrappedCanvas.getWidth();
    }

    public int getHeight() {
        return mWrappedCanvas.getHeight();
    }

    public int getDensity() {
        return mWrappedCanvas.getDensity();
    }

    public void setDensity(int density) {
        mWrappedCanvas.setDensity(density);
    }

    public int getMaximumBitmapWidth() {
        return mWrappedCanvas.getMaximumBitmapWidth();
    }

    public int getMaximumBitmapHeight() {
        return mWrappedCanvas.getMaximumBitmapHeight();
    }

    /**
     * Returns the save count that restoreToCount expects. Each save should be matched by a
     * restore.
     */
    public int save() {
        return mWrappedCanvas.save();
    }

    public int save(int saveFlags) {
        return mWrappedCanvas.save(saveFlags);
    }

    public int saveLayer(RectF bounds, Paint paint, int saveFlags) {
        return mWrappedCanvas.saveLayer(bounds, paint, saveFlags);
    }

    /**
     * Canvas has this flagless overload only from API 21. The annotation silences lint but adds no
     * runtime guard, so callers must check the version.
     */
    @TargetApi(21)
    public int saveLayer(RectF bounds, Paint paint) {
        return mWrappedCanvas.saveLayer(bounds, paint);
    }

    public int saveLayer(float left, float top, float right, float bottom, Paint paint, int saveFlags) {
        return mWrappedCanvas.saveLayer(left, top, right, bottom, paint, saveFlags);
    }

    @TargetApi(21)
    public int saveLayer(float left, float top, float right, float bottom, Paint paint) {
        return mWrappedCanvas.saveLayer(left, top, right, bottom, paint);
    }

    public int saveLayerAlpha(RectF bounds, int alpha, int saveFlags) {
        return mWrappedCanvas.saveLayerAlpha(bounds, alpha, saveFlags);
    }

    @TargetApi(21)
    public int saveLayerAlpha(RectF bounds, int alpha) {
        return mWrappedCanvas.saveLayerAlpha(bounds, alpha);
    }

    /**
     * Alpha ranges from 0 (transparent) to 255 (opaque) and applies to everything drawn until the
     * matching restore.
     */
    public int saveLayerAlpha(float left, float top, float right, float bottom, int alpha, int saveFlags) {
        return mWrappedCanvas.saveLayerAlpha(left, top, right, bottom, alpha, saveFlags);
    }

    /**
     * Restoring more times than saved makes Canvas throw IllegalStateException.
     */
    public void restore() {
        mWrappedCanvas.restore();
    }

    public int getSaveCount() {
        return mWrappedCanvas.getSaveCount();
    }

    public void restoreToCount(int saveCount) {
        mWrappedCanvas.restoreToCount(saveCount);
    }

    /**
     * Transforms compose with the current matrix and affect only later draws, never pixels already
     * in the bitmap.
     */
    public void translate(float dx, float dy) {
        mWrappedCanvas.translate(dx, dy);
    }

    public void scale(float sx, float sy) {
        mWrappedCanvas.scale(sx, sy);
    }

    /**
     * Scales about the pivot (px, py) instead of the origin.
     */
    public void scale(float sx, float sy, float px, float py) {
        mWrappedCanvas.scale(sx, sy, px, py);
    }

    public void rotate(float degrees) {
        mWrappedCanvas.rotate(degrees);
    }

    public void rotate(float degrees, float px, float py) {
        mWrappedCanvas.rotate(degrees, px, py);
    }

    public void skew(float sx, float sy) {
        mWrappedCanvas.skew(sx, sy);
    }

    public void concat(Matrix matrix) {
        mWrappedCanvas.concat(matrix);
    }

    /**
     * Replaces the whole current matrix, whereas concat multiplies onto it.
     */
    public void setMatrix(Matrix matrix) {
        mWrappedCanvas.setMatrix(matrix);
    }

    @Deprecated
    private void getMatrix(Matrix matrix) {
        mWrappedCanvas.getMatrix(matrix);
    }

    @Deprecated
    private Matrix getMatrix() {
        return mWrappedCanvas.getMatrix();
    }

    /**
     * From API 28, Canvas throws IllegalArgumentException for any op other than INTERSECT or
     * DIFFERENCE.
     */
    public boolean clipRect(RectF rect, Region.Op op) {
        return mWrappedCanvas.clipRect(rect, op);
    }

    public boolean clipRect(RectF rect) {
        return mWrappedCanvas.clipRect(rect);
    }

    public boolean clipRect(float left, float top, float right, float bottom, Region.Op op) {
        return mWrappedCanvas.clipRect(left, top, right, bottom, op);
    }

    /**
     * Like every clip call here, it returns true when the resulting clip is not empty.
     */
    public boolean clipRect(float left, float top, float right, float bottom) {
        return mWrappedCanvas.clipRect(left, top, right, bottom);
    }

    public boolean clipRect(int left, int top, int right, int bottom) {
        return mWrappedCanvas.clipRect(left, top, right, bottom);
    }

    public boolean clipPath(Path path, Region.Op op) {
        return mWrappedCanvas.clipPath(path, op);
    }

    public boolean clipPath(Path path) {
        return mWrappedCanvas.clipPath(path);
    }

    @Deprecated
    private boolean clipRegion(Region region, Region.Op op) {
        return mWrappedCanvas.clipRegion(region, op);
    }

    @Deprecated
    private boolean clipRegion(Region region) {
        return mWrappedCanvas.clipRegion(region);
    }

    public DrawFilter getDrawFilter() {
        return mWrappedCanvas.getDrawFilter();
    }

    public void setDrawFilter(DrawFilter filter) {
        mWrappedCanvas.setDrawFilter(filter);
    }

    /**
     * Returns true when the shape lies entirely outside the current clip, so the caller can skip
     * drawing it.
     */
    public boolean quickReject(RectF rect, Canvas.EdgeType type) {
        return mWrappedCanvas.quickReject(rect, type);
    }

    public boolean quickReject(Path path, Canvas.EdgeType type) {
        return mWrappedCanvas.quickReject(path, type);
    }

    public boolean quickReject(float left, float top, float right, float bottom, Canvas.EdgeType type) {
        return mWrappedCanvas.quickReject(left, top, right, bottom, type);
    }

    /**
     * Fills bounds with the clip's bounding box and returns false when the clip is empty.
     */
    public boolean getClipBounds(Rect bounds) {
        return mWrappedCanvas.getClipBounds(bounds);
    }

    public Rect getClipBounds() {
        return mWrappedCanvas.getClipBounds();
    }

    public void drawRGB(int r, int g, int b) {
        mWrappedCanvas.drawRGB(r, g, b);
    }

    /**
     * Components range from 0 to 255 and fill the whole clip, blended with SRC_OVER.
     */
    public void drawARGB(int a, int r, int g, int b) {
        mWrappedCanvas.drawARGB(a, r, g, b);
    }

    public void drawColor(int color) {
        mWrappedCanvas.drawColor(color);
    }

    /**
     * With PorterDuff.Mode.CLEAR this erases the bitmap to transparent, so the canvas can be
     * reused for new text.
     */
    public void drawColor(int color, PorterDuff.Mode mode) {
        mWrappedCanvas.drawColor(color, mode);
    }

    public void drawPaint(Paint paint) {
        mWrappedCanvas.drawPaint(paint);
    }

    /**
     * Draws count characters starting at index. For {'a','b','c','d'} with index 1 and count 2, it
     * draws "bc".
     */
    public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
        mWrappedCanvas.drawText(text, index, count, x, y, paint);
    }

    public void drawText(String text, float x, float y, Paint paint) {
        mWrappedCanvas.drawText(text, x, y, paint);
    }

    /**
     * start is inclusive and end is exclusive. For "Hello" with start 1 and end 4, it draws "ell".
     */
    public void drawText(String text, int start, int end, float x, float y, Paint paint) {
        mWrappedCanvas.drawText(text, start, end, x, y, paint);
    }

    public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
        mWrappedCanvas.drawText(text, start, end, x, y, paint);
    }

    /**
     * hOffset moves the text along the path from its start, and vOffset moves it perpendicular to
     * the path.
     */
    public void drawTextOnPath(char[] text, int index, int count, Path path, float hOffset, float vOffset, Paint paint) {
        mWrappedCanvas.drawTextOnPath(text, index, count, path, hOffset, vOffset, paint);
    }

    public void drawTextOnPath(String text, Path path, float hOffset, float vOffset, Paint paint) {
        mWrappedCanvas.drawTextOnPath(text, path, hOffset, vOffset, paint);
    }
}
