package com.miui.gallery.ui.share.International;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal grid that is read page by page (the share panel's targets): each page holds rows x columns items,
 * filled column by column, and is as wide as the list. PagerSnapHelper2 snaps a fling or a drag to the page's first
 * item through it.
 */
public class PagerLayoutManager extends GridLayoutManager {
    private final int mPageSize;

    public PagerLayoutManager(Context context, int rows, int columns) {
        super(context, rows, RecyclerView.HORIZONTAL, false);
        mPageSize = Math.max(1, rows * columns);
    }

    public int getPageSize() {
        return mPageSize;
    }

    public boolean isRtl() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** How far the list scrolls so that the page of the item at position starts at the list's start. */
    public int[] getSnapOffset(int position) {
        View first = findViewByPosition(position - position % mPageSize);
        if (first == null) {
            return new int[]{0, 0};
        }
        int dx = isRtl() ? getDecoratedRight(first) - (getWidth() - getPaddingRight())
                : getDecoratedLeft(first) - getPaddingLeft();
        return new int[]{dx, 0};
    }

    /** The first item of the page that stands nearest the list's start. */
    public View findSnapView() {
        View snap = null;
        int nearest = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == null || getPosition(child) % mPageSize != 0) {
                continue;
            }
            int distance = Math.abs(getSnapOffset(getPosition(child))[0]);
            if (distance < nearest) {
                nearest = distance;
                snap = child;
            }
        }
        return snap;
    }

    public int findNextPageFirstPos() {
        int page = currentPage();
        return page < 0 ? RecyclerView.NO_POSITION : Math.min((page + 1) * mPageSize, Math.max(0, getItemCount() - 1));
    }

    public int findPrePageFirstPos() {
        int page = currentPage();
        return page < 0 ? RecyclerView.NO_POSITION : Math.max(0, (page - 1) * mPageSize);
    }

    private int currentPage() {
        View snap = findSnapView();
        return snap == null ? -1 : getPosition(snap) / mPageSize;
    }
}
