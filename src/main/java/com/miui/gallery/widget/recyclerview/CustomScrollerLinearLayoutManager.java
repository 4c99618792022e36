package com.miui.gallery.widget.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A linear layout manager whose smooth scroll to a position runs the scroller that its list set (for the
 * creation sheet: {@link com.miui.gallery.ui.StartEndSmoothScrollerController}); without one it scrolls as
 * {@link LinearLayoutManager} does.
 */
public class CustomScrollerLinearLayoutManager extends LinearLayoutManager {
    private LinearSmoothScroller mSmoothScroller;

    public CustomScrollerLinearLayoutManager(Context context) {
        super(context);
    }

    public void setSmoothScroller(LinearSmoothScroller smoothScroller) {
        mSmoothScroller = smoothScroller;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (mSmoothScroller == null) {
            super.smoothScrollToPosition(recyclerView, state, position);
            return;
        }
        mSmoothScroller.setTargetPosition(position);
        startSmoothScroll(mSmoothScroller);
    }
}
