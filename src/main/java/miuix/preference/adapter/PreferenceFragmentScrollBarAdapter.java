/*
 * Connects a preference list's RecyclerView, and an optional resizable action bar, to a scroll-bar
 * widget through the ScrollableView contract. Position and range include the action bar's
 * collapsible height on top of the list's own offsets, so collapsing the header counts as part of
 * the scroll. The constructor registers a RecyclerView scroll listener that reports each change to
 * whichever listener was given through setOnScrollListener. scrollTo moves the list by a nested
 * scroll with spring-back switched off around it.
 */
package miuix.preference.adapter;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.internal.app.widget.ActionBarView;
import miuix.miuixbasewidget.widget.ScrollableView;
import miuix.springback.view.SpringBackLayout;

public class PreferenceFragmentScrollBarAdapter implements ScrollableView {

    public RecyclerView mRecyclerView;

    public ActionBar mActionBar;
    public ActionBarView mActionBarView;

    public SpringBackLayout mSpringBackLayout;
    /**
     * Captured once at construction; scrollTo turns spring-back back on only if it was enabled at
     * that moment.
     */
    public boolean mSpringBackEnable;

    public RecyclerView.OnScrollListener recyclerViewScrollListener;
    public OnScrollListener scrollListener;

    public PreferenceFragmentScrollBarAdapter(ActionBar actionBar, RecyclerView recyclerView, SpringBackLayout springBackLayout) {
        mRecyclerView = recyclerView;

        mActionBar = actionBar;
        if (actionBar != null) {
            mActionBarView = (ActionBarView) actionBar.getActionBarView();
        }

        mSpringBackLayout = springBackLayout;
        if (springBackLayout != null) {
            mSpringBackEnable = springBackLayout.springBackEnable();
        }

        initListeners();
    }

    public final void initListeners() {
        recyclerViewScrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Only drag and settle transitions are reported; moving to idle sends nothing.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    if (scrollListener != null) {
                        scrollListener.onScroll(PreferenceFragmentScrollBarAdapter.this.getScrollY(), getScrollRange());
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (scrollListener != null) {
                    scrollListener.onScroll(PreferenceFragmentScrollBarAdapter.this.getScrollY(), getScrollRange());
                }
            }
        };
        // The constructor needs a non-null RecyclerView, since the listener is added to it here.
        mRecyclerView.addOnScrollListener(recyclerViewScrollListener);
    }

    @Override
    public int getScrollY() {
        int scrollY = mRecyclerView.computeVerticalScrollOffset();
        if (mActionBarView != null && mActionBarView.isResizable()) {
            // Adds how far the bar has already collapsed: expanded 300 and current height 200 add
            // 100, so a list offset of 0 reads as 100.
            scrollY += mActionBarView.getExpandedHeight() - mActionBarView.getHeight();
        }
        return scrollY;
    }

    @Override
    public int getScrollRange() {
        int scrollRange = mRecyclerView.computeVerticalScrollRange() - mRecyclerView.computeVerticalScrollExtent();
        if (mActionBarView != null && mActionBarView.isResizable()) {
            // A list shorter than its viewport gives a negative range, which is clamped to 0; with
            // expanded 300, collapsed 150 and list range 1000 the result is 1150.
            scrollRange = mActionBarView.getExpandedHeight() - mActionBarView.getCollapsedHeight() + Math.max(0, scrollRange);
        } else {
            scrollRange = Math.max(0, scrollRange);
        }
        return scrollRange;
    }

    @Override
    public void scrollTo(int y) {
        if (mSpringBackLayout != null && mSpringBackEnable) {
            // Spring-back is disabled for the programmatic scroll and re-enabled afterwards, and
            // both steps happen only when it was enabled at construction.
            mSpringBackLayout.setSpringBackEnable(false);
        }
        // The distance is measured against the combined position from getScrollY, and
        // nestedScrollBy offers it to nested-scroll parents before the list scrolls.
        int scrollDis = y - getScrollY();
        mRecyclerView.nestedScrollBy(0, scrollDis);
        if (mSpringBackLayout != null && mSpringBackEnable) {
            mSpringBackLayout.setSpringBackEnable(true);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void actionDownEventCallBack() {

    }

    @Override
    public void actionUpEventCallBack() {
        if (mRecyclerView != null) {
            // Starting and at once stopping a nested scroll on touch up sends nested-scroll
            // parents a start and stop pair after the gesture ends.
            mRecyclerView.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, 0);
            mRecyclerView.stopNestedScroll(0);
        }
    }
}
