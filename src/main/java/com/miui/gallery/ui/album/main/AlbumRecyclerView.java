/*
 * RecyclerView for the album list that changes how vertical scrollability is reported.
 * canScrollVertically compares the scroll offset with the scrollable range. Upward checks also ask
 * isRecyclerViewScrolledTop, which treats first visible position 0 or 1 as already being at the
 * top.
 */
package com.miui.gallery.ui.album.main;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.miui.gallery.widget.recyclerview.GalleryRecyclerView;

public class AlbumRecyclerView extends GalleryRecyclerView {

    public AlbumRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * whether RecyclerView can scroll to top or bottom
     *
     * @param direction negative to check scrolling up, positive to check scrolling down.
     * @return true if RecyclerView can scroll in the given direction, false otherwise.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        final int offset = computeVerticalScrollOffset();
        // range is the content height minus the visible height; zero means everything fits, so
        // neither direction can scroll.
        final int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
        if (range == 0) return false;
        if (direction < 0) {
            // Scrolling up needs both a positive offset and a first visible position beyond 1. For
            // example, offset 40 with item 1 first visible still returns false.
            return offset > 0 && !isRecyclerViewScrolledTop(this);
        } else {
            // The -1 absorbs a one-pixel rounding gap: with range 500, an offset of 499 already
            // counts as the bottom.
            return offset < range - 1;
        }
    }

    public boolean isRecyclerViewScrolledTop(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return true;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int firstVisiblePosition = 0;
        // GridLayoutManager extends LinearLayoutManager, so grid managers are handled by this
        // first branch.
        if (layoutManager instanceof LinearLayoutManager) {
            firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof GridLayoutManager) {
            firstVisiblePosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // For staggered grids, only the first span's first visible position is checked.
            firstVisiblePosition = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null)[0];
        }
        // Any other layout manager leaves the position at 0, which counts as the top. NO_POSITION
        // (-1), returned when no item is visible, does not count as the top.
        return firstVisiblePosition == 1 || firstVisiblePosition == 0;
    }
}
