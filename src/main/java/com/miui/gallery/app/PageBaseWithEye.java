/*
 * Makes everything on the page draw as if seen from a moving eye point. The constructor installs a
 * root GLView whose render wraps the normal child drawing in a viewpoint matrix built from the
 * view centre, offset by the stored eye coordinates. EyePosition reports new coordinates through
 * onEyePositionChanged. onCreate must run before onResume and onPause, because both use the
 * EyePosition it creates.
 */
package com.miui.gallery.app;

import android.content.Context;
import android.os.Bundle;

import com.miui.gallery.anim.AnimationUtils;
import com.miui.gallery.anim.CanvasAnimation;
import com.miui.gallery.ui.GLCanvas;
import com.miui.gallery.ui.GLView;
import com.miui.gallery.util.GalleryUtils;

public abstract class PageBaseWithEye extends PageBase implements
        EyePosition.EyePositionListener {

    public PageBaseWithEye() {
        mRootPane = new GLView() {

            // A 16-float buffer reused on every frame, so render fills it in place instead of
            // allocating a new one.
            private final float matrix[] = new float[16];

            @Override
            protected void onLayout(boolean changed, int left, int top,
                    int right, int bottom) {
                mStaticBackground.layout(0, 0, right - left, bottom - top);
                mEyePosition.resetPosition();
                mViewController.onRootPaneLayout(changed, left, top, right,
                        bottom);
            }

            @Override
            protected void render(GLCanvas canvas) {
                // save and restore bracket the viewpoint matrix so it applies only to this pane's
                // children. The matrix is rebuilt on every frame, so a new eye position takes
                // effect on the next render.
                canvas.save(4);
                GalleryUtils.setViewPointMatrix(matrix, (getWidth() / 2)
                        + mX, (getHeight() / 2) + mY, mZ);
                canvas.multiplyMatrix(matrix, 0);
                super.render(canvas);
                canvas.restore();
            }
        };

    }

    private EyePosition mEyePosition;
    private float mX, mY, mZ;

    @Override
    public void onEyePositionChanged(float x, float y, float z) {
        // Rendering is locked while the three coordinates change, so no frame mixes old and new
        // values. invalidate then requests the redraw.
        mRootPane.lockRendering();
        mX = x;
        mY = y;
        mZ = z;
        mRootPane.unlockRendering();
        mRootPane.invalidate();
    }

    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        super.onCreate(data, restoreState);
        Context context = mActivity.getAndroidContext();
        mEyePosition = new EyePosition(context, this);
    }

    @Override
    public void onResume() {
        // The right-slide transitions are set only when getResumeReason returns 0, and they must
        // be set before super.onResume runs.
        if (getResumeReason() == 0) {
            CanvasAnimation animOut, animIn;
            {
                animOut = AnimationUtils.pageRightOut(getActivity());
                animIn = AnimationUtils.pageRightIn(getActivity());
            }
            overridePendingTransition(animIn, animOut);
        }
        super.onResume();
        mEyePosition.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mEyePosition.pause();
    }

}
