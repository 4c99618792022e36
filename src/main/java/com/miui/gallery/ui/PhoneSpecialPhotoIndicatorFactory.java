/*
 * Supplies the phone's special-photo markers, drawn on a GL canvas over the photo view, from one
 * lazily created factory instance. HDR and RAW photos get an icon that follows the top bar: it
 * shows while the bar shows and sits at the photo's top-right corner, clamped into the canvas and
 * below the bar. Ubifocus photos get the same kind of icon, kept on screen for 5000 ms after the
 * bar hides, plus a centred text tip chosen by the photo's ubifocus state. Each indicator asks its
 * PhotoViewProvider to invalidate whenever its visibility changes, so that render runs again.
 */
package com.miui.gallery.ui;

import android.app.Activity;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.Handler;
import android.view.View;

import com.miui.gallery.R;
import com.miui.gallery.data.UbifocusInterface;

public class PhoneSpecialPhotoIndicatorFactory extends SpecialPhotoUiHandler.AbsSpecialPhotoIndicatorFactory {
    private static PhoneSpecialPhotoIndicatorFactory sInstance;

    private static class SimpleSpecialPhotoIndicator extends SpecialPhotoUiHandler.AbsSpecialPhotoIndicatorFactory.SpecialPhotoIndicator {
        protected BasicTexture mIconTexture;
        /**
         * True while the icon should be drawn; render reads it, and top-bar changes and the hide
         * timer set it.
         */
        protected boolean mShowIndicator;
        protected UbifocusUi.PhotoViewProvider mProvider;

        SimpleSpecialPhotoIndicator(Activity context, UbifocusUi.PhotoViewProvider provider, int iconId) {
            this.mProvider = provider;
            this.mIconTexture = new ResourceTexture(context, iconId);
            // The blend for premultiplied alpha.
            this.mIconTexture.setBlendFuncFactor(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }

        @Override
        public void onTopBarStatusChanged(boolean shown) {
            onTopBarStatusChanged(shown, false);
        }

        protected void onTopBarStatusChanged(boolean shown, boolean forceInvalidate) {
            // forceInvalidate redraws even when the flag does not change; the ubifocus subclass
            // uses it to refresh an icon that is already showing.
            if (forceInvalidate || this.mShowIndicator != shown) {
                this.mShowIndicator = shown;
                this.mProvider.invalidate();
            }
        }

        @Override
        public void render(GLCanvas canvas, RectF bounds, int canvasWidth, int canvasHeight, int topBarHeight) {
            if (this.mShowIndicator) {
                this.mIconTexture.draw(canvas, getIconLeft(bounds, canvasWidth), getIconTop(bounds, topBarHeight));
            }
        }

        /**
         * Right-aligns the icon to the visible right edge of the photo, but never left of the
         * photo's left edge. With bounds 100..1200, a canvas 1080 wide and an icon 60 wide:
         * min(1200, 1080) - 60 = 1020, and max(100, 1020) = 1020.
         */
        protected int getIconLeft(RectF bounds, int canvasWidth) {
            return (int) Math.max(bounds.left, Math.min(bounds.right, canvasWidth) - this.mIconTexture.getWidth());
        }

        /**
         * Keeps the icon below the top bar: a photo whose top is at -50, under a bar 120 high,
         * puts the icon at 120.
         */
        protected int getIconTop(RectF bounds, int topBarHeight) {
            return (int) Math.max(bounds.top, topBarHeight);
        }
    }

    private static class UbifocusPhotoIndicator extends SimpleSpecialPhotoIndicator {
        private Activity mActivity;
        /**
         * Posted by onTopBarStatusChanged to turn the icon off once the delay ends.
         */
        private Runnable mHideIconRunnable = new Runnable() {
            @Override
            public void run() {
                UbifocusPhotoIndicator.this.mShowIndicator = false;
                UbifocusPhotoIndicator.this.mProvider.invalidate();
            }
        };
        private Handler mMainHandler;
        private UbifocusInterface mPhoto;
        private Texture mTipTexture;
        private Texture mTipTextureError;
        private Texture mTipTextureMissing;

        UbifocusPhotoIndicator(Activity activity, UbifocusUi.PhotoViewProvider provider, UbifocusInterface photo, int iconId) {
            super(activity, provider, iconId);
            this.mPhoto = photo;
            this.mActivity = activity;
            this.mMainHandler = new Handler();
        }

        @Override
        public void onTopBarStatusChanged(boolean shown) {
            super.onTopBarStatusChanged(true, true);
            this.mMainHandler.removeCallbacks(this.mHideIconRunnable);
            if (!shown) {
                this.mMainHandler.postDelayed(this.mHideIconRunnable, 5000);
            }
        }

        private Texture newStringTexture(int id) {
            return StringTexture.newInstance(this.mActivity.getString(id), this.mActivity.getResources().getDimension(R.dimen.photo_tip_text_size), this.mActivity.getResources().getColor(R.color.photo_tip_text_color));
        }

        /**
         * Builds each state's text texture on first use and reuses it afterwards; a state other
         * than 0, 1 or 2 throws IllegalArgumentException.
         */
        private Texture getCurrentTexture() {
            switch (this.mPhoto.getUbifocusState()) {
                case 0:
                    if (this.mTipTexture == null) {
                        this.mTipTexture = newStringTexture(R.string.photo_in_process);
                    }
                    return this.mTipTexture;
                case 1:
                    if (this.mTipTextureMissing == null) {
                        this.mTipTextureMissing = newStringTexture(R.string.lack_for_required_files);
                    }
                    return this.mTipTextureMissing;
                case 2:
                    if (this.mTipTextureError == null) {
                        this.mTipTextureError = newStringTexture(R.string.unprocessable_ubifocus);
                    }
                    return this.mTipTextureError;
                default:
                    throw new IllegalArgumentException("Unknown Ubifocus state: " + this.mPhoto.getUbifocusState());
            }
        }

        @Override
        public void render(GLCanvas canvas, RectF bounds, int canvasWidth, int canvasHeight, int topBarHeight) {
            super.render(canvas, bounds, canvasWidth, canvasHeight, topBarHeight);
            // The tip needs the icon to be showing, a known top bar height, and a photo that
            // allows refocus.
            if (this.mShowIndicator && topBarHeight > 0 && this.mPhoto.isRefocusAllowed()) {
                Texture texture = getCurrentTexture();
                int left = (canvasWidth - texture.getWidth()) / 2;
                // The tip is centred horizontally and drawn only when it ends left of the icon and
                // the photo either overflows both canvas edges or is centred. left + right within
                // 20 of the canvas width puts the photo's centre within 10 pixels of the canvas
                // centre; bounds 0..1080 on a canvas 1080 wide give 0.
                if (texture.getWidth() + left < getIconLeft(bounds, canvasWidth) && ((bounds.left < 0.0f && bounds.right > canvasWidth) || Math.abs((bounds.left + bounds.right) - canvasWidth) < 20.0f)) {
                    // Centres the tip vertically on the icon: a tip 40 high beside an icon 60 high
                    // gives (40 - 60) / 2 = -10, so the tip starts 10 below the icon top.
                    float top = getIconTop(bounds, topBarHeight) - (texture.getHeight() - this.mIconTexture.getHeight()) / 2;
                    texture.draw(canvas, left, top);
                }
            }
        }
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static SpecialPhotoUiHandler.AbsSpecialPhotoIndicatorFactory getPhoneSpecialPhotoIndicatorFactory() {
        if (sInstance == null) {
            sInstance = new PhoneSpecialPhotoIndicatorFactory();
        }
        return sInstance;
    }

    @Override
    public SpecialPhotoUiHandler.AbsSpecialPhotoIndicatorFactory.SpecialPhotoIndicator createHdrSpecialPhotoIndicator(Activity context, UbifocusUi.PhotoViewProvider provider, View bar) {
        return new SimpleSpecialPhotoIndicator(context, provider, R.drawable.ic_special_photo_marker_hdr);
    }

    @Override
    public SpecialPhotoUiHandler.AbsSpecialPhotoIndicatorFactory.SpecialPhotoIndicator createRawSpecialPhotoIndicator(Activity context, UbifocusUi.PhotoViewProvider provider, View bar) {
        return new SimpleSpecialPhotoIndicator(context, provider, R.drawable.ic_special_photo_marker_raw);
    }

    @Override
    public SpecialPhotoUiHandler.AbsSpecialPhotoIndicatorFactory.SpecialPhotoIndicator createUbifocusPhotoIndicator(Activity context, UbifocusUi.PhotoViewProvider provider, View bar, UbifocusInterface photo) {
        return new UbifocusPhotoIndicator(context, provider, photo, R.drawable.ic_special_photo_marker_ubifocus);
    }

    @Override
    public SpecialPhotoUiHandler.AbsSpecialPhotoIndicatorFactory.SpecialPhotoIndicator createNormalPhotoIndicator(Activity context, UbifocusUi.PhotoViewProvider provider, View bar) {
        // Normal photos get the base indicator; no icon texture is given to it here.
        return new SpecialPhotoUiHandler.AbsSpecialPhotoIndicatorFactory.SpecialPhotoIndicator();
    }
}
