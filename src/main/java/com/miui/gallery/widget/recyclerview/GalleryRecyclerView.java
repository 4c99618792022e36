package com.miui.gallery.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import miuix.recyclerview.widget.RecyclerView;

/**
 * The gallery's list: the UI SDK's RecyclerView with item clicks ({@link ItemClickSupport}), an empty view that shows in
 * its place when there is nothing to list, the overscroll spring (of the UI SDK's list) and a fast scroller ({@link FastScrollerBar},
 * laid over the list in its parent frame).
 */
public class GalleryRecyclerView extends RecyclerView {
    private View mEmptyView;
    private boolean mIsEmpty;
    private boolean mFastScrollEnabled;
    private FastScrollerBar mFastScrollerBar;
    private FastScrollerCapsuleCalculator mScrollingCalculator;
    private OnFastScrollerStateChangedListener mFastScrollerStateChangedListener;
    private int mFastScrollerTopMargin;
    private int mFastScrollerBottomMargin;
    private AdapterPos2ViewPosConverter mAdapterPos2ViewPosConverter;

    private final AdapterDataObserver mEmptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyStatus();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyStatus();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyStatus();
        }
    };

    public GalleryRecyclerView(Context context) {
        this(context, null);
    }

    public GalleryRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter<?> old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(mEmptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mEmptyObserver);
        }
        updateEmptyStatus();
    }

    public void setOnItemClickListener(ItemClickSupport.OnItemClickListener listener) {
        ItemClickSupport.addTo(this).setOnItemClickListener(listener);
    }

    /** The view shown instead of the list while it is empty (see {@link #setIsEmpty}). */
    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        updateEmptyStatus();
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    /** Marks the list empty whatever its adapter holds (e.g. only headers); false: the adapter's count decides. */
    public void setIsEmpty(boolean isEmpty) {
        mIsEmpty = isEmpty;
        updateEmptyStatus();
    }

    public boolean isEmpty() {
        Adapter<?> adapter = getAdapter();
        return mIsEmpty || adapter == null || adapter.getItemCount() == 0;
    }

    private void updateEmptyStatus() {
        if (mEmptyView == null) {
            return;
        }
        boolean empty = isEmpty();
        mEmptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? GONE : VISIBLE);
    }

    /** The item view under (x, y) in the list, for callers outside the list's own touch handling. */
    public View findChildViewUnderForExternal(float x, float y) {
        return findChildViewUnder(x, y);
    }

    public int findFirstVisibleItemPosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            int first = NO_POSITION;
            for (int position : positions) {
                if (position != NO_POSITION && (first == NO_POSITION || position < first)) {
                    first = position;
                }
            }
            return first;
        }
        return getChildCount() > 0 ? getChildAdapterPosition(getChildAt(0)) : NO_POSITION;
    }

    public int findLastVisibleItemPosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        return getChildCount() > 0 ? getChildAdapterPosition(getChildAt(getChildCount() - 1)) : NO_POSITION;
    }

    public int getSpanCount() {
        LayoutManager layoutManager = getLayoutManager();
        return layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
    }

    /** The fast scroller over the list; it shows only while the list is longer than its view. */
    public void setFastScrollEnabled(boolean enabled) {
        mFastScrollEnabled = enabled;
        if (enabled) {
            attachFastScroller();
        } else if (mFastScrollerBar != null) {
            mFastScrollerBar.setVisibility(GONE);
            if (mFastScrollerBar.getParent() instanceof ViewGroup) {
                ((ViewGroup) mFastScrollerBar.getParent()).removeView(mFastScrollerBar);
            }
        }
    }

    public boolean isFastScrollEnabled() {
        return mFastScrollEnabled;
    }

    public FastScrollerBar getFastScrollerBar() {
        return mFastScrollerBar;
    }

    public void setFastScrollerTopMargin(int margin) {
        mFastScrollerTopMargin = margin;
        if (mFastScrollerBar != null) {
            mFastScrollerBar.setTopMargin(margin);
        }
    }

    public void setFastScrollerBottomMargin(int margin) {
        mFastScrollerBottomMargin = margin;
        if (mFastScrollerBar != null) {
            mFastScrollerBar.setPadding(0, 0, 0, margin);
        }
    }

    /** What the fast scroller's drag position and capsule come from (else the adapter, when it is one). */
    public void setScrollingCalculator(FastScrollerCapsuleCalculator calculator) {
        mScrollingCalculator = calculator;
        if (mFastScrollerBar != null) {
            mFastScrollerBar.setCalculator(calculator);
        }
    }

    public FastScrollerCapsuleCalculator getScrollingCalculator() {
        return mScrollingCalculator;
    }

    public void setOnFastScrollerStateChangedListener(OnFastScrollerStateChangedListener listener) {
        mFastScrollerStateChangedListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mFastScrollEnabled) {
            attachFastScroller();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mFastScrollerBar != null && mFastScrollEnabled) {
            post(mFastScrollerBar::updateThumb);
        }
    }

    /** Lays the fast scroller over the list in its parent frame (a list in another parent gets none). */
    private void attachFastScroller() {
        if (!(getParent() instanceof FrameLayout)) {
            return;
        }
        FrameLayout parent = (FrameLayout) getParent();
        if (mFastScrollerBar == null) {
            mFastScrollerBar = new FastScrollerBar(getContext());
            mFastScrollerBar.setCalculator(mScrollingCalculator);
            mFastScrollerBar.setOnStateChangedListener(state -> {
                if (mFastScrollerStateChangedListener != null) {
                    mFastScrollerStateChangedListener.onStateChanged(state);
                }
            });
        }
        if (mFastScrollerBar.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.topMargin = mFastScrollerTopMargin;
            parent.addView(mFastScrollerBar, parent.indexOfChild(this) + 1, params);
            mFastScrollerBar.setPadding(0, 0, 0, mFastScrollerBottomMargin);
            mFastScrollerBar.attachToRecyclerView(this);
        }
    }

    /**
     * Sets how an item's place in the data turns into its position in the list, for a list that
     * shows rows (headers) between its items; null: the two are the same.
     */
    public void setAdapterPos2ViewPosConverter(AdapterPos2ViewPosConverter converter) {
        mAdapterPos2ViewPosConverter = converter;
    }

    /** The list position of the item at this data position. */
    public int convertAdapterPos2ViewPos(int position) {
        return mAdapterPos2ViewPosConverter != null ? mAdapterPos2ViewPosConverter.convert(position) : position;
    }

    /** Turns an item's place in the data into its position in the list. */
    public interface AdapterPos2ViewPosConverter {
        int convert(int position);
    }

    /** Hears the start and end of a drag of the fast scroller's thumb ({@link FastScrollerBar}'s states). */
    public interface OnFastScrollerStateChangedListener {
        void onStateChanged(int state);
    }
}
