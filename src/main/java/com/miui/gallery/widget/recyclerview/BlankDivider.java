package com.miui.gallery.widget.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Blank space around the items of a list: before the first item, after the last, between two items, and at the
 * items' top and bottom (the list's orientation decides which side is "before"). Written from its caller (the burst
 * page's preview strip).
 */
public class BlankDivider extends RecyclerView.ItemDecoration {
    private int mStart;
    private int mEnd;
    private int mInterval;
    private final int mTop;
    private final int mBottom;

    public BlankDivider(int start, int end, int interval, int top, int bottom) {
        mStart = start;
        mEnd = end;
        mInterval = interval;
        mTop = top;
        mBottom = bottom;
    }

    public void updateItemDecorationStartEnd(int start, int end) {
        mStart = start;
        mEnd = end;
    }

    public void updateItemDecorationInterval(int interval) {
        mInterval = interval;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        int before = position == 0 ? mStart : mInterval / 2;
        int after = position == count - 1 ? mEnd : mInterval - mInterval / 2;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        boolean vertical = lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).getOrientation() == RecyclerView.VERTICAL;
        if (vertical) {
            outRect.set(mTop, before, mBottom, after);
        } else {
            outRect.set(before, mTop, after, mBottom);
        }
    }
}
