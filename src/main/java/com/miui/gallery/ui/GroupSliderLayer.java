/*
 * Wraps a horizontal RecyclerView of people groups in a frame layout and exposes setters for its
 * adapter, scrolling and spacing. The constructor inflates the layout into this view and wires a
 * PeopleGroupAdapter and a NoScrollLayoutManager. Scrolling is toggled through the manager's flag,
 * and item spacing through a single decoration that can be replaced. Click listeners, long-click
 * listeners and data go to the adapter, and the ignore flag is copied into it on each bindData.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.NoScrollLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.adapter.PeopleDataFactory;
import com.miui.gallery.adapter.PeopleGroupAdapter;
import com.miui.gallery.search.navigationpage.PeoplePageHorizontalItemDecoration;

import java.util.List;

public class GroupSliderLayer extends FrameLayout {
    public RecyclerView mRecyclerView;
    public PeopleGroupAdapter mGroupAdapter;
    public FrameLayout mFlPeopleGroupContent;
    public NoScrollLayoutManager noScrollLayoutManager;
    public PeoplePageHorizontalItemDecoration peoplePageHorizontalItemDecoration;
    /**
     * Reaches the adapter only inside bindData, so a change takes effect on the next bind.
     */
    public boolean mIgnorePeoplePageFragment = false;

    public void setIgnorePeoplePageFragment(boolean ignore) {
        mIgnorePeoplePageFragment = ignore;
    }

    public GroupSliderLayer(Context context, AttributeSet attrs) {
        // Passing 0 as defStyleAttr sends this path through the same initView.
        this(context, attrs, 0);
    }

    public GroupSliderLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        // Inflating with this as the root attaches the layout's children to this view, so v is
        // this layout.
        View v = LayoutInflater.from(context).inflate(R.layout.people_group_content_lyt, this);

        mRecyclerView = v.findViewById(R.id.group_content);
        mFlPeopleGroupContent = v.findViewById(R.id.fl_people_group_content);

        // A null animator turns off item change animations.
        mRecyclerView.setItemAnimator(null);
        mGroupAdapter = new PeopleGroupAdapter();
        noScrollLayoutManager = new NoScrollLayoutManager(context);
        // Scrolling is on until setRecyclerViewCanScroll says otherwise.
        noScrollLayoutManager.setCanScroll(true);
        noScrollLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(noScrollLayoutManager);
        mRecyclerView.setAdapter(mGroupAdapter);
    }

    public void setRecyclerViewCanScroll(Boolean canScroll) {
        if (noScrollLayoutManager != null && mRecyclerView != null) {
            noScrollLayoutManager.setCanScroll(canScroll);
            // The same manager is set again after its flag changes.
            mRecyclerView.setLayoutManager(noScrollLayoutManager);
        }
    }

    /**
     * Does nothing until a decoration exists, so calling this before
     * invalidatePeopleGroupDecorations leaves spacing unset.
     */
    public void invalidatePeopleGroupDecoration(int spacing, int marginFirst) {
        if (mRecyclerView != null && peoplePageHorizontalItemDecoration != null) {
            mRecyclerView.removeItemDecoration(peoplePageHorizontalItemDecoration);
            // For example, spacing 8 and marginFirst 16 are passed to the new decoration.
            // invalidateItemDecorations then makes the RecyclerView recompute the item offsets.
            peoplePageHorizontalItemDecoration = new PeoplePageHorizontalItemDecoration(spacing, marginFirst);
            mRecyclerView.addItemDecoration(peoplePageHorizontalItemDecoration);
            mRecyclerView.invalidateItemDecorations();
        }
    }

    /**
     * Unlike the method above, this adds a decoration even when none exists yet. Removing the old
     * one first keeps only one decoration attached.
     */
    public void invalidatePeopleGroupDecorations(int spacing, int marginFirst) {
        if (mRecyclerView != null) {
            if (peoplePageHorizontalItemDecoration != null) {
                mRecyclerView.removeItemDecoration(peoplePageHorizontalItemDecoration);
            }
            peoplePageHorizontalItemDecoration = new PeoplePageHorizontalItemDecoration(spacing, marginFirst);
            mRecyclerView.addItemDecoration(peoplePageHorizontalItemDecoration);
            mRecyclerView.invalidateItemDecorations();
        }
    }

    /**
     * The adapter is created in the constructor, so listeners can be set right after construction.
     */
    public void setOnItemLongClickListener(IPeopleItemLongClickListener listener) {
        mGroupAdapter.setOnLongClickListener(listener);
    }

    public NoScrollLayoutManager getNoScrollLayoutManager() {
        return noScrollLayoutManager;
    }

    public void setOnItemClickListener(IPeopleItemClickListener listener) {
        mGroupAdapter.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener scrollListener) {
        if (mRecyclerView != null) {
            // Each call adds a listener, so calling twice registers two.
            mRecyclerView.addOnScrollListener(scrollListener);
        }
    }

    public void bindData(List<PeopleDataFactory.PeopleAlbum> peopleAlbums) {
        // The flag is pushed to the adapter before the swap so the new data is bound with it.
        mGroupAdapter.setIgnorePeoplePageFragment(mIgnorePeoplePageFragment);
        mGroupAdapter.swapData(peopleAlbums, mRecyclerView);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Has an empty body; calling it has no effect.
     */
    public void attach(FragmentActivity activity) {
    }
}
