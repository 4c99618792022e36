package com.miui.gallery.search.navigationpage;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the people of a horizontal list: the first one is set off from the list's start by
 * marginFirst, the others from their neighbour by the spacing; mirrored in a right-to-left
 * layout.
 */
public class PeoplePageHorizontalItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpacing;
    private final int mMarginFirst;

    public PeoplePageHorizontalItemDecoration(int spacing, int marginFirst) {
        mSpacing = spacing;
        mMarginFirst = marginFirst;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int start = position == 0 ? mMarginFirst : mSpacing;
        if (parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            outRect.set(0, 0, start, 0);
        } else {
            outRect.set(start, 0, 0, 0);
        }
    }
}
