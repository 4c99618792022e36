/*
 * Wraps a bitmap as an uploaded texture, handing it to the base class through onGetBitmap and,
 * when auto recycle is set, recycling it when the base class frees it. draw multiplies the canvas
 * alpha by this texture's alpha.
 */
package com.miui.gallery.ui;

import android.graphics.Bitmap;

import com.miui.gallery.common.Utils;
import com.miui.gallery.util.GalleryUtils;

public class BitmapTexture extends UploadedTexture {

    protected Bitmap mContentBitmap;
    protected boolean mAutoRecycle;

    private float mCanvasAlpha = 1.0f;

    public BitmapTexture(Bitmap bitmap, boolean hasBorder, boolean autoRecycle) {
        super(hasBorder);
        // The bitmap must be valid when the texture is created.
        Utils.assertTrue(GalleryUtils.isValidBitmap(bitmap));
        mContentBitmap = bitmap;
        mAutoRecycle = autoRecycle;
    }

    public BitmapTexture(Bitmap bitmap) {
        this(bitmap, false, false);
    }

    public BitmapTexture(Bitmap bitmap, boolean hasBorder) {
        this(bitmap, hasBorder, false);
    }

    public void setAlpha(float alpha) {
        mCanvasAlpha = alpha;
    }

    @Override
    public void draw(GLCanvas canvas, float x, float y, float w, float h) {
        // At alpha 1 the canvas is drawn without the extra save and restore.
        if (!Utils.floatEquals(mCanvasAlpha, 1.0f)) {
            canvas.save(2);
            canvas.multiplyAlpha(mCanvasAlpha);
            super.draw(canvas, x, y, w, h);
            canvas.restore();
        } else {
            super.draw(canvas, x, y, w, h);
        }
    }

    @Override
    protected void onFreeBitmap(Bitmap bitmap) {
        // With auto recycle the texture owns the bitmap and getContentBitmap returns null
        // afterward; otherwise the caller keeps ownership and the bitmap stays set.
        if (mAutoRecycle) {
            Utils.assertTrue(bitmap == mContentBitmap);
            bitmap.recycle();
            mContentBitmap = null;
        }
    }

    @Override
    protected Bitmap onGetBitmap() {
        return mContentBitmap;
    }

    public Bitmap getContentBitmap() {
        return mContentBitmap;
    }
}
