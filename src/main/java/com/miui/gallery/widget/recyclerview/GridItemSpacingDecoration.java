package com.miui.gallery.widget.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * Even gaps between the cells of a grid: horizontalSpacing between two columns (shared out so
 * every cell keeps the same width, mirrored right to left) and verticalSpacing between two rows.
 * With verticalFirst the first row has the vertical gap above it too.
 */
public class GridItemSpacingDecoration extends RecyclerView.ItemDecoration {
    protected final WeakReference<RecyclerView> mHost;
    private final boolean mVerticalFirst;
    private int mHorizontalSpacing;
    private int mVerticalSpacing;

    public GridItemSpacingDecoration(RecyclerView host, boolean verticalFirst, int horizontalSpacing, int verticalSpacing) {
        mHost = new WeakReference<>(host);
        mVerticalFirst = verticalFirst;
        mHorizontalSpacing = horizontalSpacing;
        mVerticalSpacing = verticalSpacing;
    }

    public int getHorizontalSpacing() {
        return mHorizontalSpacing;
    }

    public int getVerticalSpacing() {
        return mVerticalSpacing;
    }

    /** Lays the host's cells out again with the current gaps. */
    public void invalidate() {
        RecyclerView host = mHost.get();
        if (host != null) {
            host.invalidateItemDecorations();
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (position == RecyclerView.NO_POSITION || !(layoutManager instanceof GridLayoutManager)) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        GridLayoutManager grid = (GridLayoutManager) layoutManager;
        int spanCount = grid.getSpanCount();
        GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
        int spanSize = lookup.getSpanSize(position);
        int column = lookup.getSpanIndex(position, spanCount);
        int row = lookup.getSpanGroupIndex(position, spanCount);
        // Column c of n gets c * s / n on its leading side and s - (c + 1) * s / n on its trailing
        // side, so each gap between two columns adds up to s and every cell loses the same width.
        int leading = column * mHorizontalSpacing / spanCount;
        int trailing = mHorizontalSpacing - (column + spanSize) * mHorizontalSpacing / spanCount;
        boolean rtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        outRect.left = rtl ? trailing : leading;
        outRect.right = rtl ? leading : trailing;
        outRect.top = row > 0 || mVerticalFirst ? mVerticalSpacing : 0;
        outRect.bottom = 0;
    }
}
