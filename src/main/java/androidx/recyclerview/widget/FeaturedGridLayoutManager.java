package androidx.recyclerview.widget;

import android.content.Context;

/**
 * The featured page's grid. While the side navigation slides open or closed on a large screen, the page locks
 * the span width ({@link #openSpanWidthLock}) so that the cards keep their size through the slide, and
 * releases it when the slide ends ({@link #closeSpanWidthLock}). It sits in RecyclerView's package to set
 * the grid's span borders.
 */
public class FeaturedGridLayoutManager extends GridLayoutManager {
    private boolean mSpanWidthLocked;
    private int mLockedSpanWidth;
    private int mLockedSpanCount;
    private int mLockFromWidth;
    private int mLockToWidth;

    /** The featured cards' span sizes (the grid's lookup, named by this class for its callers). */
    public abstract static class SpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    }

    public FeaturedGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * The width of one span when {@code totalWidth} less the padding is split into {@code totalSpanCount}
     * spans, of which the content takes {@code usedSpanCount}.
     */
    public int preCalculateItemBorderWidth(int totalSpanCount, int totalWidth, int usedSpanCount) {
        if (totalSpanCount <= 0 || usedSpanCount <= 0) {
            return 0;
        }
        int space = Math.max(0, totalWidth - getPaddingLeft() - getPaddingRight());
        int[] borders = calculateItemBorders(null, totalSpanCount, space);
        return borders[usedSpanCount] / usedSpanCount;
    }

    /** Every span keeps {@code spanWidth} until the lock is closed (the slide from one width to the other). */
    public void openSpanWidthLock(int spanWidth, int spanCount, int toWidth, int fromWidth) {
        mSpanWidthLocked = spanWidth > 0;
        mLockedSpanWidth = spanWidth;
        mLockedSpanCount = spanCount;
        mLockToWidth = toWidth;
        mLockFromWidth = fromWidth;
    }

    public void closeSpanWidthLock() {
        mSpanWidthLocked = false;
    }

    public boolean isSpanWidthLocked() {
        return mSpanWidthLocked;
    }

    @Override
    void onAnchorReady(RecyclerView.Recycler recycler, RecyclerView.State state, AnchorInfo anchorInfo,
            int itemDirection) {
        super.onAnchorReady(recycler, state, anchorInfo, itemDirection);
        if (mSpanWidthLocked && mCachedBorders != null) {
            for (int i = 0; i < mCachedBorders.length; i++) {
                mCachedBorders[i] = i * mLockedSpanWidth;
            }
        }
    }

    @Override
    public String toString() {
        return "FeaturedGridLayoutManager{locked=" + mSpanWidthLocked + ", spanWidth=" + mLockedSpanWidth
                + ", spanCount=" + mLockedSpanCount + ", " + mLockFromWidth + "->" + mLockToWidth + "}";
    }
}
