/*
 * Groups the HDR display state for the photo page as plain public fields with no logic: window
 * mode flags, screen size, playback and animation flags, a view pager reference, and display and
 * clip rectangles.
 */
package com.miui.gallery.ui.photoPage.hdr;

import android.graphics.RectF;
import android.os.Binder;
import android.util.SparseArray;
import android.view.View;

import java.lang.ref.WeakReference;

public class HdrParameterWrapper {
    public Binder mToken;
    public boolean mIsInMultiWindow;
    public boolean mIsInFreeWindow;
    public boolean mIsSlipped;
    public boolean mIsSlideShow;
    public boolean mIsMotionPlay;
    public float mScreenHeight;
    public float mScreenWidth;
    /**
     * The weak reference keeps this holder from retaining the view, so get() may return null.
     */
    public WeakReference<View> mViewPager;
    public boolean mWholeDisplayEnable = false;
    public boolean mIsAnim = false;
    public boolean mIsTranslateOnly = false;
    public boolean mHasPause = false;
    public boolean mHasChangeWholeDisplay = false;
    /**
     * Both are final, so callers change these same instances in place rather than replacing them.
     */
    public final SparseArray<RectF> mDisplayRectFArray = new SparseArray<>();
    public final RectF mClipRectF = new RectF();
}
