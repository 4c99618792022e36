/*
 * Lays a draggable thumb along the end edge of a RecyclerView and keeps it in step with the list.
 * attachToRecyclerView hooks a scroll listener that calls updateThumb, which turns the list's
 * scroll offset into the thumb's vertical offset and hides the bar when the list fits its view. A
 * touch down in the end strip starts a drag: the listener hears STATE_DRAGGING, the capsule
 * appears, and each dragTo maps the finger's height to a data position and scrolls the list there.
 * Up or cancel hides the capsule, puts the thumb back in line with the list's scroll and reports
 * STATE_IDLE. mDragging is shared by both paths and keeps the scroll listener from moving the
 * thumb during a drag.
 */
package com.miui.gallery.widget.recyclerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The fast scroller of a long grid: a thumb at the end edge that follows the list's scroll and, dragged, moves
 * the list to the position the drag reached. While dragging, the capsule that the adapter makes
 * ({@link FastScrollerCapsuleViewProvider}) shows what lies there ({@link FastScrollerCapsuleCalculator}). The
 * bar shows only when the list is longer than its view.
 */
public class FastScrollerBar extends FrameLayout {
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;

    /** Hears the start ({@link #STATE_DRAGGING}) and the end ({@link #STATE_IDLE}) of a drag of the thumb. */
    public interface OnStateChangedListener {
        void onStateChanged(int state);
    }

    private final View mThumb;
    private FastScrollerCapsule mCapsule;
    private RecyclerView mRecyclerView;
    /**
     * While true, the scroll listener leaves the thumb alone, so the scrolls that dragTo itself
     * causes don't pull the thumb away from the finger.
     */
    private boolean mDragging;
    /**
     * The last data position a drag reached, clamped to 0..count-1; it stays NO_POSITION until the
     * first drag and keeps its value after the drag ends.
     */
    private int mDragPosition = RecyclerView.NO_POSITION;
    private FastScrollerCapsuleCalculator mCalculator;
    private OnStateChangedListener mStateChangedListener;

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (!mDragging) {
                updateThumb();
            }
        }
    };

    public FastScrollerBar(Context context) {
        this(context, null);
    }

    public FastScrollerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumb = new View(context);
        GradientDrawable thumb = new GradientDrawable();
        thumb.setColor(0xFF3482FF);
        thumb.setCornerRadius(dp(4));
        mThumb.setBackground(thumb);
        addView(mThumb, new LayoutParams(dp(8), dp(48), Gravity.END | Gravity.TOP));
        // Hidden until updateThumb finds the list longer than its view.
        setVisibility(GONE);
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        // Unhooks the earlier list so that its scrolls no longer move this thumb.
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
        }
        mRecyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(mScrollListener);
        }
    }

    /** What the drag position and the capsule's content come from; null: the adapter, when it is one. */
    public void setCalculator(FastScrollerCapsuleCalculator calculator) {
        mCalculator = calculator;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mStateChangedListener = listener;
    }

    public View getThumb() {
        return mThumb;
    }

    public FastScrollerCapsule getCapsule() {
        return mCapsule;
    }

    public int getDragPosition() {
        return mDragPosition;
    }

    public boolean isDragging() {
        return mDragging;
    }

    public void setTopMargin(int margin) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof MarginLayoutParams && ((MarginLayoutParams) params).topMargin != margin) {
            ((MarginLayoutParams) params).topMargin = margin;
            setLayoutParams(params);
        }
    }

    /**
     * Places the thumb for the list's scroll, and shows the bar only for a list that scrolls.
     */
    public void updateThumb() {
        if (mRecyclerView == null) {
            return;
        }
        int range = mRecyclerView.computeVerticalScrollRange();
        int extent = mRecyclerView.computeVerticalScrollExtent();
        int offset = mRecyclerView.computeVerticalScrollOffset();
        // extent > 0 skips a list that isn't measured yet, and range > extent keeps the division
        // below from dividing by zero.
        boolean scrollable = range > extent && extent > 0;
        boolean shown = getVisibility() == VISIBLE;
        setVisibility(scrollable ? VISIBLE : GONE);
        if (scrollable && !shown) {
            // Shown from the list's scroll callback, which runs inside a layout pass (in a pager, one that
            // keeps the request to itself): the bar asks again for its size once that pass is over.
            post(this::requestLayout);
        }
        if (!scrollable) {
            return;
        }
        int track = getTrackLength();
        // Example: range 3000, extent 1000, offset 500 and track 400 give 400 * 500 / 2000 = 100
        // px from the top.
        mThumb.setTranslationY(track * (float) offset / (range - extent));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRecyclerView == null || mRecyclerView.getAdapter() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press within 48dp of the end edge starts a drag; other presses return
                // false so the views below can take them. A width of 0 means the bar isn't laid
                // out yet.
                if (getWidth() == 0 || event.getX() < getWidth() - dp(48)) {
                    return false;
                }
                mDragging = true;
                // Stops ancestors from taking the following moves as their own scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
                notifyStateChanged(STATE_DRAGGING);
                showCapsule();
                dragTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    dragTo(event.getY());
                }
                return mDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mCapsule != null) {
                        mCapsule.setVisibility(GONE);
                    }
                    updateThumb();
                    notifyStateChanged(STATE_IDLE);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void showCapsule() {
        RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
        // The capsule is made at most once, and only when the adapter can make one and wants it
        // shown.
        if (mCapsule == null && adapter instanceof FastScrollerCapsuleViewProvider
                && ((FastScrollerCapsuleViewProvider) adapter).isShowCapsule()) {
            mCapsule = ((FastScrollerCapsuleViewProvider) adapter).createFastScrollerCapsule();
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.END | Gravity.TOP);
            params.setMarginEnd(dp(24));
            addView(mCapsule, params);
        }
        if (mCapsule != null) {
            mCapsule.setVisibility(VISIBLE);
        }
    }

    private void dragTo(float y) {
        RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
        int count = adapter.getItemCount();
        if (count == 0) {
            return;
        }
        int track = getTrackLength();
        // Centres the thumb on the finger and keeps it within the track. Example: a 48 px thumb
        // and y = 124 give 100.
        float distance = Math.max(0, Math.min(track, y - mThumb.getHeight() / 2f));
        int position;
        FastScrollerCapsuleCalculator calculator = getCalculator();
        if (calculator != null) {
            position = calculator.getDataPositionByDrag(0, track, distance, count);
        } else {
            // Without a calculator the position grows linearly with distance. Example: track 400,
            // distance 100 and 201 items give round(0.25 * 200) = 50.
            position = track == 0 ? 0 : Math.round(distance / track * (count - 1));
        }
        // Also clamps a calculator's answer that falls outside the adapter's range.
        position = Math.max(0, Math.min(count - 1, position));
        mDragPosition = position;
        mThumb.setTranslationY(distance);
        // Turns the data position into a list position, so rows shown between items (headers) are
        // counted.
        int viewPosition = mRecyclerView instanceof GalleryRecyclerView
                ? ((GalleryRecyclerView) mRecyclerView).convertAdapterPos2ViewPos(position) : position;
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(viewPosition, 0);
        } else {
            mRecyclerView.scrollToPosition(viewPosition);
        }
        // The capsule's text comes only from a calculator, and the capsule moves with the thumb at
        // the same offset.
        if (mCapsule != null && calculator != null) {
            mCapsule.setContent(calculator.getCapsuleContent(position));
            mCapsule.setTranslationY(distance);
        }
    }

    private FastScrollerCapsuleCalculator getCalculator() {
        // A calculator that was set takes precedence over an adapter that is also a calculator.
        if (mCalculator != null) {
            return mCalculator;
        }
        RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
        return adapter instanceof FastScrollerCapsuleCalculator ? (FastScrollerCapsuleCalculator) adapter : null;
    }

    private void notifyStateChanged(int state) {
        if (mStateChangedListener != null) {
            mStateChangedListener.onStateChanged(state);
        }
    }

    private int getTrackLength() {
        // How far the thumb can travel inside the padding (GalleryRecyclerView sets its bottom
        // margin as bottom padding); it is 0 when the bar is no taller than the thumb.
        return Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom() - mThumb.getHeight());
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
