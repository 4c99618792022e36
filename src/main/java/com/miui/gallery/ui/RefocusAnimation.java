/*
 * Plays a focus indicator, a frame and a cross drawn at the focus point, as three chained stages:
 * a pulsing scale stage, a 500 ms hold at full alpha, and a 300 ms fade. After the fade, the whole
 * animation stops itself. Each stage's listener starts the next one. calculate and renderAnimation
 * delegate to whichever stages are active. The scale stage polls the focus state of the UbifocusUi
 * to switch to the focused or failed textures, posts message 0 to the main handler, and plays a
 * sound once. The scale and state fields are written by the scale stage and read by every stage
 * when drawing.
 */
package com.miui.gallery.ui;

import android.app.Activity;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import com.miui.gallery.R;
import com.miui.gallery.anim.AlphaAnimation;
import com.miui.gallery.anim.Animation;
import com.miui.gallery.anim.AnimationUtils;
import com.miui.gallery.util.GalleryUtils;

/**
 * Control refocus animation as the refocus action.
 */
class RefocusAnimation extends Animation {

    private static BasicTexture sFocusFrameFocusing;
    private static BasicTexture sFocusFrameFocused;
    private static BasicTexture sFocusFrameFailed;
    private static BasicTexture sFocusCrossFocusing;
    private static BasicTexture sFocusCrossFocused;
    private static BasicTexture sFocusCrossFailed;
    /**
     * Created once, and only when the ringer mode is normal; on completion it seeks back to 0 so
     * the next start plays from the beginning.
     */
    private static MediaPlayer sPlayer;

    /**
     * Every stage in mAnimations implements this; renderAnimation casts to it without checking.
     */
    interface RenderInterface {
        void renderAnimation(GLCanvas canvas, RectF imageFrame);
    }

    private static int sFocusFrameNormalSize;
    private static int sFocusCrossNormalSize;

    /**
     * Order matters: index 0, the scale stage, is the one that start launches, and listeners chain
     * it to the hold stage and then the fade.
     */
    private Animation mAnimations[];
    private UbifocusUi mUbifocusUi;

    public RefocusAnimation(UbifocusUi ubifocusUi, Activity activity, Handler mainHandler) {
        if (sFocusFrameFocusing == null) {
            sFocusFrameNormalSize = (int) activity.getResources().getDimension(R.dimen.ubifocus_frame_size);
            sFocusCrossNormalSize = (int) activity.getResources().getDimension(R.dimen.ubifocus_cross_size);
            sFocusFrameFocusing = new ResourceTexture(activity, R.drawable.ubifocus_focus_frame_focusing);
            sFocusFrameFocused = new ResourceTexture(activity, R.drawable.ubifocus_focus_frame_focused);
            sFocusFrameFailed = new ResourceTexture(activity, R.drawable.ubifocus_focus_frame_refocus_failed);
            sFocusCrossFocusing = new ResourceTexture(activity, R.drawable.ubifocus_focus_cross_focusing);
            sFocusCrossFocused = new ResourceTexture(activity, R.drawable.ubifocus_focus_cross_focused);
            sFocusCrossFailed = new ResourceTexture(activity, R.drawable.ubifocus_focus_cross_refocus_failed);
        }
        mUbifocusUi = ubifocusUi;

        RefocusScaleAnimation scaleAnimation = new RefocusScaleAnimation(activity, mainHandler);
        RefocusAlphaAnimation holdAnimation = new RefocusAlphaAnimation(1f, 1f);
        RefocusAlphaAnimation alphaAnimation = new RefocusAlphaAnimation(1f, 0f);
        holdAnimation.setDuration(500);
        alphaAnimation.setDuration(300);
        scaleAnimation.addAnimationListener(new SimpleAnimationListener(holdAnimation));
        holdAnimation.addAnimationListener(new SimpleAnimationListener(alphaAnimation));
        // When the fade ends, the outer animation and all stages stop.
        alphaAnimation.addAnimationListener(new AnimationUtils.SimpleAnimationListener() {
            public void onAnimationEnd(Animation animation) {
                RefocusAnimation.this.forceStop();
            }
        });
        mAnimations = new Animation[]{scaleAnimation, holdAnimation, alphaAnimation};
        // The argument is ignored: the override sums the stage durations, 5000 + 500 + 300 = 5800
        // ms. This call must come after mAnimations is assigned, because the override iterates
        // over it.
        setDuration(0);
    }

    class SimpleAnimationListener extends AnimationUtils.SimpleAnimationListener {

        private Animation mNext;

        public SimpleAnimationListener(Animation next) {
            mNext = next;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mNext.start();
        }

        @Override
        public void onAnimationCancel(Animation animation) {
            // A stage cancelled while the outer animation is still active still hands control to
            // the next stage. Once the outer animation is inactive, cancelling ends the chain.
            if (isSuperActive()) {
                mNext.start();
            }
        }
    }

    @Override
    public void setDuration(int durationMillis) {
        int duration = 0;
        for (Animation animation : mAnimations) {
            duration += animation.getDuration();
        }
        super.setDuration(duration);
    }

    @Override
    protected void onCalculate(float progress) {
    }

    @Override
    public boolean calculate(long currentTimeMillis) {
        // True if any active stage wants more frames; inactive stages are skipped.
        boolean more = false;
        for (Animation animation : mAnimations) {
            if (animation.isActive()) {
                more |= animation.calculate(currentTimeMillis);
            }
        }
        return more;
    }

    @Override
    public boolean isActive() {
        // Needs both the outer animation and at least one stage to be active.
        if (isSuperActive()) {
            for (Animation animation : mAnimations) {
                if (animation.isActive()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lets the nested listener read the base active state, bypassing the override that also
     * requires an active stage.
     */
    private boolean isSuperActive() {
        return super.isActive();
    }

    @Override
    public void start() {
        // Clears the flags and scales so that a restart begins with the focusing textures at
        // normal size.
        reset();
        mAnimations[0].start();
        super.start();
    }

    @Override
    public void forceStop() {
        // The outer animation stops first, so any cancel callback from a stage sees isSuperActive
        // false and does not start the next stage.
        super.forceStop();
        for (Animation animation : mAnimations) {
            animation.forceStop();
        }
    }

    /**
     * Written by the scale stage and read by drawing; the failed flag wins over the done flag.
     */
    private boolean mDrawRefocusDone;
    private boolean mDrawRefocusFailed;
    private float mFrameScale;
    private float mCrossScale;

    private void reset() {
        mDrawRefocusDone = false;
        mDrawRefocusFailed = false;
        mFrameScale = 1f;
        mCrossScale = 1f;
    }

    /**
     * Used to render.
     */
    public void renderAnimation(GLCanvas canvas, RectF imageFrame) {
        // All three stages implement RenderInterface, so the cast holds.
        for (Animation animation : mAnimations) {
            if (animation.isActive()) {
                ((RenderInterface) animation).renderAnimation(canvas, imageFrame);
            }
        }
    }

    private void drawFocusIndicator(GLCanvas canvas, RectF imageFrame) {
        if (mDrawRefocusFailed) {
            drawFocusIndicator(canvas, imageFrame, sFocusFrameFailed, sFocusCrossFailed);
        } else if (mDrawRefocusDone) {
            drawFocusIndicator(canvas, imageFrame, sFocusFrameFocused, sFocusCrossFocused);
        } else {
            drawFocusIndicator(canvas, imageFrame, sFocusFrameFocusing, sFocusCrossFocusing);
        }
    }

    private void drawFocusIndicator(GLCanvas canvas, RectF imageFrame, BasicTexture frame, BasicTexture cross) {
        // Each texture is drawn at its base size times its current scale; the cross is drawn after
        // the frame, so it lies on top.
        drawTexture(canvas, imageFrame, frame, sFocusFrameNormalSize * mFrameScale);
        drawTexture(canvas, imageFrame, cross, sFocusCrossNormalSize * mCrossScale);
    }

    class RefocusAlphaAnimation extends AlphaAnimation implements RenderInterface {

        public RefocusAlphaAnimation(float fromAlpha, float toAlpha) {
            super(fromAlpha, toAlpha);
        }

        @Override
        public void renderAnimation(GLCanvas canvas, RectF imageFrame) {
            // save and restore keep this stage's alpha from leaking into other drawing.
            canvas.save(getCanvasSaveFlags());
            apply(canvas);
            drawFocusIndicator(canvas, imageFrame);
            canvas.restore();
        }
    }

    class RefocusScaleAnimation extends Animation implements RenderInterface {

        /**
         * The previous offset within the current cycle, in [0, 4), used to detect when the pulse
         * crosses 1 and 3.
         */
        private float mLastProgress;
        private Activity mActivity;
        /**
         * The sound plays at most once per start, and only in normal ringer mode.
         */
        private boolean mPlayDiDi;
        private Handler mMainHandler;

        public RefocusScaleAnimation(Activity activity, Handler mainHandler) {
            this.mActivity = activity;
            this.mMainHandler = mainHandler;
            // The argument is ignored; the override fixes the duration at 5000 ms.
            setDuration(0);
            initPlayer();
        }

        private void initPlayer() {
            // Checked again on every start, so a change of ringer mode applies to the next run.
            mPlayDiDi = true;
            AudioManager audioManager = (AudioManager) mActivity.getSystemService(Activity.AUDIO_SERVICE);
            if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                mPlayDiDi = false;
            }
            if (mPlayDiDi && sPlayer == null) {
                sPlayer = GalleryUtils.getMediaPlayer(mActivity, R.raw.ubifocus_processing_success, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        sPlayer.seekTo(0);
                    }
                });
            }
        }

        @Override
        public void setDuration(int durationMillis) {
            super.setDuration(5000);
        }

        @Override
        public void start() {
            reset();
            initPlayer();
            super.start();
        }

        private void reset() {
            mLastProgress = 0;
        }

        @Override
        protected void onCalculate(float progress) {
            // Progress runs from 0 to 1 over 5000 ms; times 10 this gives ten pulse cycles of 500
            // ms each.
            progress *= 10;
            // progress * 500 is the elapsed time in ms, so the sound starts once, after 150 ms.
            if (mPlayDiDi && sPlayer != null && (progress * 500) > 150) {
                mPlayDiDi = false;
                sPlayer.start();
            }
            float period = progress % 1;
            float offsetWithin2PI = period * 4;  // one pulse cycle spans [0, 4)
            float scale;
            // positive half-wave on [0, 2), negative half-wave on [2, 4)
            if (offsetWithin2PI < 2) {
                // The parabola rises from 0 at offset 0 to 1 at offset 1 and returns to 0 at 2;
                // the second half dips to -1 at offset 3. For example, offset 0.5 gives 0.75.
                scale = 1 - (float) Math.pow(offsetWithin2PI - 1, 2);
            } else {
                scale = (float) Math.pow(offsetWithin2PI - 3, 2) - 1;
            }
            // Scale in [-1, 1] maps to a frame size between 0.95 and 1.05; offset 0.5 gives
            // 1.0375.
            mFrameScale = scale * 0.05f + 1;

            // The focus state is checked once per cycle, as the pulse passes its trough at offset
            // 3. State 2 selects the focused textures and state 3 the failed textures; either one
            // posts message 0 after 500 ms.
            if (mLastProgress <= 3 && offsetWithin2PI > 3) {
                if (mUbifocusUi.getFocusState() == 2) {
                    mDrawRefocusDone = true;
                } else if (mUbifocusUi.getFocusState() == 3) {
                    mDrawRefocusFailed = true;
                }
                if (mDrawRefocusDone || mDrawRefocusFailed) {
                    mMainHandler.sendEmptyMessageDelayed(0, 500);
                }
            }

            if (mDrawRefocusDone || mDrawRefocusFailed) {
                // cross grows from 1.0 toward 1.4 over each cycle
                scale = (offsetWithin2PI + 1) % 4 / 2 * 0.2f + 1;
                mCrossScale = scale;
                // Crossing offset 1 after a result stops the pulse early, and the hold stage
                // follows. With no result, the pulse runs the full 5000 ms.
                if (mLastProgress <= 1 && offsetWithin2PI > 1) {
                    forceStop();
                }
            }
            mLastProgress = offsetWithin2PI;
        }

        @Override
        public void renderAnimation(GLCanvas canvas, RectF imageFrame) {
            drawFocusIndicator(canvas, imageFrame);
        }
    }

    /**
     * Draws only the part of the texture square that falls inside the image frame.
     */
    private void drawTexture(GLCanvas canvas, RectF imageFrame, BasicTexture texture, float rawSizeOnScreen) {
        RectF source = new RectF();
        RectF target = new RectF();
        if (getTextureBound(imageFrame, texture, source, target, rawSizeOnScreen)) {
            canvas.drawTexture(texture, source, target);
        }
    }

    /**
     * Builds a square of side rawSizeOnScreen centred on the focus point, clipped to the image
     * frame, and maps the clipped part back to texture pixels using the width ratio for both axes.
     * For example, with size 100, texture width 200 and the focus on a frame left edge of 0, raw
     * spans -50 to 50, the target spans 0 to 50, and the source x spans 100 to 200.
     */
    private boolean getTextureBound(RectF imageFrame, Texture texture, RectF source, RectF target, float rawSizeOnScreen) {
        boolean intersectNotNull = true;
        RectF rawBound = new RectF();
        float focusPoint[] = getFocusPointOnScreen(imageFrame);
        rawBound.left = focusPoint[0] - rawSizeOnScreen / 2;
        rawBound.top = focusPoint[1] - rawSizeOnScreen / 2;
        rawBound.right = rawBound.left + rawSizeOnScreen;
        rawBound.bottom = rawBound.top + rawSizeOnScreen;
        target.set(rawBound);
        // intersect shrinks target to the overlap; with no overlap it returns false and nothing is
        // drawn.
        if (target.intersect(imageFrame)) {
            float ratio = texture.getWidth() / rawSizeOnScreen;
            source.set((target.left - rawBound.left) * ratio,
                    (target.top - rawBound.top) * ratio,
                    (target.right - rawBound.left) * ratio,
                    (target.bottom - rawBound.top) * ratio);
        } else {
            intersectNotNull = false;
        }
        return intersectNotNull;
    }

    private float[] getFocusPointOnScreen(RectF imageFrame) {
        float[] focusPointOnImage = mUbifocusUi.getFocusPointOnImage();
        // The focus point is a fraction of the image frame, so 0.5, 0.5 maps to its centre.
        float x = imageFrame.width() * focusPointOnImage[0] + imageFrame.left;
        float y = imageFrame.height() * focusPointOnImage[1] + imageFrame.top;
        return new float[]{x, y};
    }

    /**
     * The static getters return 0 or null until the first instance has been constructed.
     */
    public static int getFocusFrameNormalSize() {
        return sFocusFrameNormalSize;
    }

    public static int getFocusCrossNormalSize() {
        return sFocusCrossNormalSize;
    }

    public static BasicTexture getFocusFrameFocusing() {
        return sFocusFrameFocusing;
    }

    public static BasicTexture getFocusFrameFocused() {
        return sFocusFrameFocused;
    }

    public static BasicTexture getFocusCrossFocusing() {
        return sFocusCrossFocusing;
    }

    public static BasicTexture getFocusCrossFocused() {
        return sFocusCrossFocused;
    }
}
