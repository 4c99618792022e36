package com.miui.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;

/**
 * A page with a large header above its list (a story's, a person's): scrolling the list up first
 * scrolls the header away, down to the action bar's height; pulling the list down at its top
 * first brings the header back and then, when zoom is on, stretches the header. The listener hears
 * how far the header is gone (0 shown whole, 1 gone) and whether that came from a scroll or a pull.
 * The header is the first child, the list the second.
 */
public class GalleryPullZoomLayout extends LinearLayout implements NestedScrollingParent3 {
    /** What moved the header: a scroll of the list, or a pull past its top (zoom). */
    public enum ScrollBy {
        SCROLL,
        PULL
    }

    public interface OnScrollListener {
        void onScrolled(ScrollBy scrollBy, float progress);
    }

    private static final float MAX_ZOOM = 1.5f;

    private final NestedScrollingParentHelper mParentHelper = new NestedScrollingParentHelper(this);
    private OnScrollListener mOnScrollListener;
    private int mOriginalHeight;
    private int mActionBarHeight;
    private boolean mZoomEnabled = true;
    private int mPull;

    public GalleryPullZoomLayout(Context context) {
        this(context, null);
    }

    public GalleryPullZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /** The height of the header when shown whole. */
    public void setOriginalHeight(int height) {
        mOriginalHeight = height;
        requestLayout();
    }

    /** How much of the header stays when it is scrolled away. */
    public void setActionBarHeight(int height) {
        mActionBarHeight = height;
        requestLayout();
    }

    public void setZoomEnabled(boolean enabled) {
        mZoomEnabled = enabled;
        if (!enabled) {
            setPull(0);
        }
    }

    private View getHeader() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private int getHeaderHeight() {
        View header = getHeader();
        return mOriginalHeight > 0 ? mOriginalHeight : header != null ? header.getMeasuredHeight() : 0;
    }

    private int getScrollRange() {
        return Math.max(0, getHeaderHeight() - mActionBarHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The list gets the whole height less what stays of the header, so it fills the page
        // once the header is scrolled away.
        if (getChildCount() > 1 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            View list = getChildAt(1);
            int height = MeasureSpec.getSize(heightMeasureSpec) - mActionBarHeight;
            list.measure(MeasureSpec.makeMeasureSpec(list.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
        }
    }

    private void scrollHeader(int offset) {
        int clamped = Math.max(0, Math.min(getScrollRange(), offset));
        if (clamped != getScrollY()) {
            scrollTo(0, clamped);
            notifyScrolled(ScrollBy.SCROLL);
        }
    }

    private void setPull(int pull) {
        mPull = Math.max(0, pull);
        View header = getHeader();
        int height = getHeaderHeight();
        if (header != null && height > 0) {
            float scale = Math.min(MAX_ZOOM, 1f + (float) mPull / height);
            header.setPivotY(0);
            header.setScaleX(scale);
            header.setScaleY(scale);
        }
        notifyScrolled(ScrollBy.PULL);
    }

    private void notifyScrolled(ScrollBy scrollBy) {
        if (mOnScrollListener != null) {
            int range = getScrollRange();
            mOnScrollListener.onScrolled(scrollBy, range > 0 ? (float) getScrollY() / range : 0f);
        }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        mParentHelper.onNestedScrollAccepted(child, target, axes, type);
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
        mParentHelper.onStopNestedScroll(target, type);
        if (mPull > 0) {
            setPull(0);
        }
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        if (dy > 0 && mPull > 0) {
            // Letting go of a pull comes first.
            int used = Math.min(dy, mPull);
            setPull(mPull - used);
            consumed[1] = used;
        } else if (dy > 0 && getScrollY() < getScrollRange()) {
            int before = getScrollY();
            scrollHeader(before + dy);
            consumed[1] = getScrollY() - before;
        }
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
            int dyUnconsumed, int type, @NonNull int[] consumed) {
        if (dyUnconsumed >= 0) {
            return;
        }
        int before = getScrollY();
        if (before > 0) {
            scrollHeader(before + dyUnconsumed);
            consumed[1] += getScrollY() - before;
        } else if (mZoomEnabled && type == ViewCompat.TYPE_TOUCH) {
            setPull(mPull - dyUnconsumed);
            consumed[1] += dyUnconsumed;
        }
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
            int dyUnconsumed, int type) {
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, new int[2]);
    }

    @Override
    public int getNestedScrollAxes() {
        return mParentHelper.getNestedScrollAxes();
    }
}
