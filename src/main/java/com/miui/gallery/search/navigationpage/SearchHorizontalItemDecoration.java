package com.miui.gallery.search.navigationpage;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the items of a horizontal list: a gap of the spacing between neighbours (none before
 * the first), mirrored in a right-to-left layout.
 */
public class SearchHorizontalItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpacing;

    public SearchHorizontalItemDecoration(int spacing) {
        mSpacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int start = position > 0 ? mSpacing : 0;
        if (parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            outRect.set(0, 0, start, 0);
        } else {
            outRect.set(start, 0, 0, 0);
        }
    }
}
