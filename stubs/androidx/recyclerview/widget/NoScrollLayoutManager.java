package androidx.recyclerview.widget;

import android.content.Context;

/**
 * Stand-in for the UI SDK's RecyclerView addition: a linear layout manager whose scrolling can be switched off
 * (then the list scrolls neither way and its parent gets the gestures).
 */
public class NoScrollLayoutManager extends LinearLayoutManager {
    private boolean mCanScroll = true;

    public NoScrollLayoutManager(Context context) {
        super(context);
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    @Override
    public boolean canScrollHorizontally() {
        return mCanScroll && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return mCanScroll && super.canScrollVertically();
    }
}
